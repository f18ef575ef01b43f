package mod.azure.azurelib.animation.pose;

import java.util.Set;

/**
 * The pose of a model for one frame, handed to the {@link AzPoseModifier pose modifiers}.
 *
 * @param <T> the animatable being posed
 */
public final class AzPose<T> {

    private final T animatable;

    private final float partialTick;

    private final Set<String> boneNames;

    public AzPose(T animatable, float partialTick, Set<String> boneNames) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        // Copied, so later changes to the caller's set don't change which bones exist.
        this.boneNames = Set.copyOf(boneNames);
    }

    public T animatable() {
        return this.animatable;
    }

    public float partialTick() {
        return this.partialTick;
    }

    /**
     * {@return the named bone, which {@link AzPoseBone#exists() exists} only if the model has it}
     */
    public AzPoseBone bone(String name) {
        // An unknown name gives a bone that does not exist, never null.
        return new AzPoseBone(this.boneNames.contains(name));
    }
}
