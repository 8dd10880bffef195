package com.selverel.hairtracker.api;

/**
 * The ten ways a look's colour can be blended along the hair, numbered 0 to 9 as the product data
 * and the app name them.
 */
public enum HairColoringBlendEffect {
    EFFECT_0, EFFECT_1, EFFECT_2, EFFECT_3, EFFECT_4, EFFECT_5, EFFECT_6, EFFECT_7, EFFECT_8, EFFECT_9;

    /**
     * Throws ArrayIndexOutOfBoundsException outside 0 to 9; callers clamp first.
     */
    public static HairColoringBlendEffect getEffect(int index) {
        return values()[index];
    }
}
