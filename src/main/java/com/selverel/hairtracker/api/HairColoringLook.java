package com.selverel.hairtracker.api;

/**
 * One hair colour look: the target colour as a histogram and how it is applied.
 */
public class HairColoringLook implements Cloneable {

    /**
     * Gradient offsets of the blend effect, as fractions of the hair's height.
     */
    public static class BlendEffectParams {
        public float blendGradientOffsetTop = 0.0f;
        public float blendGradientOffsetBottom = 0.0f;
    }

    public MFEHairColorHistogram swatch;
    public float hairColorIntensity = 1.0f;
    public float shineIntensity = 0.0f;
    public float contrastBoostFactor = 1.0f;
    public HairColoringBlendEffect blendEffect = HairColoringBlendEffect.getEffect(0);
    public BlendEffectParams blendEffectParams = new BlendEffectParams();
    public int renderingVersion = 1;
    public boolean forceHairColor = false;

    public HairColoringLook() {
    }

    public HairColoringLook(MFEHairColorHistogram swatch) {
        this.swatch = swatch;
    }

    /**
     * The copy has its own blend parameters, so later changes to this look do not reach it. The
     * swatch is shared, as nothing changes a histogram once built.
     */
    @Override
    public HairColoringLook clone() {
        try {
            HairColoringLook copy = (HairColoringLook) super.clone();
            copy.blendEffectParams = new BlendEffectParams();
            copy.blendEffectParams.blendGradientOffsetTop = blendEffectParams.blendGradientOffsetTop;
            copy.blendEffectParams.blendGradientOffsetBottom = blendEffectParams.blendGradientOffsetBottom;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
