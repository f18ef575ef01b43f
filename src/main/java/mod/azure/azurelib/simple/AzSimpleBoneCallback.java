package mod.azure.azurelib.simple;

import mod.azure.azurelib.animation.pose.AzPoseBone;

/**
 * A per-bone transform; see {@link AzSimpleConfig.Builder#boneTransform(String, AzSimpleBoneCallback)}.
 *
 * @param <T> the animatable the callback reads
 */
@FunctionalInterface
public interface AzSimpleBoneCallback<T> {

    /**
     * Transforms the bone of the animatable for the current frame.
     */
    void apply(T animatable, AzPoseBone bone, float partialTick);
}
