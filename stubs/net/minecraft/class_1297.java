/*
 * A plain stand-in for Minecraft's class_1297 (an entity), which the host game provides: only the
 * members this library calls, and setters for the state the game would keep.
 */
package net.minecraft;

public class class_1297 {

    /**
     * The x at the previous tick.
     */
    public double field_6014;

    /**
     * The z at the previous tick.
     */
    public double field_5969;

    private double x;

    private double z;

    private boolean alive = true;

    public double method_23317() {
        return this.x;
    }

    public double method_23321() {
        return this.z;
    }

    public boolean method_5805() {
        return this.alive;
    }

    public void setPosition(double x, double z) {
        this.x = x;
        this.z = z;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }
}
