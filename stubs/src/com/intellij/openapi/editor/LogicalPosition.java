/* Stand-in for the IDE's com.intellij.openapi.editor.LogicalPosition: only the members the plug-in calls. */
package com.intellij.openapi.editor;

/** A position in the document as line and column, both counted from 0. */
public final class LogicalPosition {
    public final int line;
    public final int column;

    public LogicalPosition(int line, int column) {
        if (line < 0 || column < 0) {
            throw new IllegalArgumentException("negative line or column: " + line + ", " + column);
        }
        this.line = line;
        this.column = column;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogicalPosition other && line == other.line && column == other.column;
    }

    @Override
    public int hashCode() {
        return 31 * line + column;
    }

    @Override
    public String toString() {
        return "LogicalPosition: (" + line + ", " + column + ")";
    }
}
