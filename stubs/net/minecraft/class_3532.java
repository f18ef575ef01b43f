/*
 * A plain stand-in for Minecraft's class_3532 (its math helpers), which the host game provides: only the
 * member this library calls.
 */
package net.minecraft;

public final class class_3532 {

    private class_3532() {
    }

    /**
     * {@return the value clamped between min and max}
     */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
