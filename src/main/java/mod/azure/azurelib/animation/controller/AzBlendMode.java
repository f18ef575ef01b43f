package mod.azure.azurelib.animation.controller;

/**
 * How an animation layer composes onto the layers below it.
 */
public enum AzBlendMode {
    OVERRIDE, ADDITIVE
}
