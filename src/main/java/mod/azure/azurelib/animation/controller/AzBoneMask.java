package mod.azure.azurelib.animation.controller;

import java.util.Arrays;
import java.util.Set;

/**
 * The bones of a model that an animation layer applies to.
 */
public final class AzBoneMask {

    /**
     * The mask that covers every bone.
     */
    public static final AzBoneMask ALL = new AzBoneMask(Set.of(), false);

    private final Set<String> bones;

    private final boolean inclusive;

    /**
     * When inclusive, exactly these bones are covered; otherwise every bone except these is
     * covered.
     */
    private AzBoneMask(Set<String> bones, boolean inclusive) {
        this.bones = bones;
        this.inclusive = inclusive;
    }

    /**
     * {@return the mask that covers just the named bones}
     */
    public static AzBoneMask only(String... bones) {
        // Duplicate names collapse into one, and a null name or a null array throws.
        return new AzBoneMask(Set.copyOf(Arrays.asList(bones)), true);
    }

    /**
     * {@return the mask that covers every bone but the named ones}
     */
    public static AzBoneMask except(String... bones) {
        return new AzBoneMask(Set.copyOf(Arrays.asList(bones)), false);
    }

    /**
     * {@return whether the mask covers the named bone}
     */
    public boolean covers(String bone) {
        // With an empty exclusion set, as in ALL, every bone is covered.
        return this.bones.contains(bone) == this.inclusive;
    }
}
