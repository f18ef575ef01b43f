package mod.azure.azurelib.animation;

/**
 * The configuration of an animatable's animator.
 */
public final class AzAnimatorConfig {

    /**
     * A single shared instance, so callers can compare it by identity, as the tests do.
     */
    private static final AzAnimatorConfig DEFAULT = new AzAnimatorConfig();

    private AzAnimatorConfig() {
    }

    /**
     * {@return the configuration an animator uses unless told otherwise}
     */
    public static AzAnimatorConfig defaultConfig() {
        return DEFAULT;
    }
}
