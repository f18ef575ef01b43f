package mod.azure.azurelib.animation.pose;

/**
 * A procedural change to the pose of a model.
 *
 * @param <T> the animatable the modifier reads
 */
@FunctionalInterface
public interface AzPoseModifier<T> {

    /**
     * Applies this modifier to the model's pose.
     */
    void apply(AzPose<T> pose);
}
