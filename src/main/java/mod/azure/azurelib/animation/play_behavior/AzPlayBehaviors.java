package mod.azure.azurelib.animation.play_behavior;

/**
 * The built-in play behaviours.
 */
public final class AzPlayBehaviors {

    /**
     * The animation starts again from its first frame.
     */
    public static final AzPlayBehavior LOOP = new AzPlayBehavior();

    /**
     * The animation stays on its last frame.
     */
    public static final AzPlayBehavior HOLD_ON_LAST_FRAME = new AzPlayBehavior();

    /**
     * There are no instances; the constants are matched by identity, as the tests do with
     * assertSame.
     */
    private AzPlayBehaviors() {
    }
}
