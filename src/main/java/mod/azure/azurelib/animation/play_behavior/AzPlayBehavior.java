package mod.azure.azurelib.animation.play_behavior;

/**
 * What an animation does once it reaches its end; see {@link AzPlayBehaviors}.
 */
public final class AzPlayBehavior {
}
