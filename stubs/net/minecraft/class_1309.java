/*
 * A plain stand-in for Minecraft's class_1309 (a living entity), which the host game provides: only the
 * members this library calls, and a setter for the state the game would keep.
 */
package net.minecraft;

public class class_1309 extends class_1297 {

    public final WalkAnimation field_42108 = new WalkAnimation();

    /**
     * The entity's walk animation state.
     */
    public static final class WalkAnimation {

        private float speed;

        public float method_48566() {
            return this.speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }
}
