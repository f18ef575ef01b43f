/*
 * A plain stand-in for Minecraft's class_2960 (a resource id), which the host game provides: only the
 * members this library calls, so that it builds and runs outside the game.
 */
package net.minecraft;

public final class class_2960 {

    private final String namespace;

    private final String path;

    /**
     * Minecraft rejects invalid characters; this doesn't.
     */
    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String method_12836() {
        return this.namespace;
    }

    public String method_12832() {
        return this.path;
    }

    @Override
    public String toString() {
        return this.namespace + ':' + this.path;
    }
}
