package mod.azure.azurelib.animation.pose;

/**
 * One bone of an {@link AzPose}.
 */
public final class AzPoseBone {

    private final boolean exists;

    /**
     * Package-private; code outside this package gets its bones from AzPose.bone.
     */
    AzPoseBone(boolean exists) {
        this.exists = exists;
    }

    /**
     * {@return whether the model has this bone}
     */
    public boolean exists() {
        return this.exists;
    }
}
