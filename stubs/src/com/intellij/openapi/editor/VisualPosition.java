/* Stand-in for the IDE's com.intellij.openapi.editor.VisualPosition: only the members the plug-in calls. */
package com.intellij.openapi.editor;

/** A position on screen as visual line and column, both from 0; folding and soft wraps make it differ from the logical one. */
public final class VisualPosition {
    public final int line;
    public final int column;

    public VisualPosition(int line, int column) {
        if (line < 0 || column < 0) {
            throw new IllegalArgumentException("negative line or column: " + line + ", " + column);
        }
        this.line = line;
        this.column = column;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VisualPosition other && line == other.line && column == other.column;
    }

    @Override
    public int hashCode() {
        return 31 * line + column;
    }

    @Override
    public String toString() {
        return "VisualPosition: (" + line + ", " + column + ")";
    }
}
