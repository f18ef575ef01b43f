package mod.azure.azurelib.simple;

/**
 * How an {@link AzSimpleConfig.Action action} may be interrupted.
 */
public enum AzSimpleInterruptPolicy {
    /**
     * Actions default to ALWAYS, and uninterruptible() gives NEVER, per the tests.
     */
    ALWAYS, NEVER
}
