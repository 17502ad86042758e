/* Stand-in for the IDE's com.intellij.openapi.editor.CaretVisualAttributes: only the members the plug-in calls. */
package com.intellij.openapi.editor;

import java.awt.Color;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a caret is painted: colour (null for the scheme's), weight, shape and size of the shape. */
public final class CaretVisualAttributes {
    public static final CaretVisualAttributes DEFAULT = new CaretVisualAttributes(null, Weight.NORMAL);

    public enum Weight {
        THIN(-1), NORMAL(0), HEAVY(1);

        private final int delta;

        Weight(int delta) {
            this.delta = delta;
        }

        /** Pixels added to the caret's normal width. */
        public int getDelta() {
            return delta;
        }
    }

    public enum Shape { DEFAULT, BLOCK, BAR, UNDERSCORE, BOX }

    private final Color color;
    private final Weight weight;
    private final Shape shape;
    private final float thickness;

    public CaretVisualAttributes(@Nullable Color color, @NotNull Weight weight) {
        this(color, weight, Shape.DEFAULT, 1f);
    }

    /** thickness is the part of the line (BAR: width, UNDERSCORE: height) the shape takes, 0 to 1. */
    public CaretVisualAttributes(@Nullable Color color, @NotNull Weight weight, @NotNull Shape shape, float thickness) {
        this.color = color;
        this.weight = weight;
        this.shape = shape;
        this.thickness = Math.max(0f, Math.min(1f, thickness));
    }

    public @Nullable Color getColor() {
        return color;
    }

    public @NotNull Weight getWeight() {
        return weight;
    }

    public @NotNull Shape getShape() {
        return shape;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CaretVisualAttributes other && Objects.equals(color, other.color)
                && weight == other.weight && shape == other.shape && thickness == other.thickness;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, weight, shape, thickness);
    }

    @Override
    public String toString() {
        return "CaretVisualAttributes[" + color + ", " + weight + ", " + shape + ", " + thickness + "]";
    }
}
