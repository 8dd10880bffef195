/*
 * Checks that clone gives the copy its own blend effect parameters: later changes to the original
 * leave the copy's gradient offsets at 0.3 and -0.2.
 */
package com.selverel.hairtracker.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HairColoringLookTest {

    @Test
    public void cloneHasItsOwnBlendEffectParams() {
        HairColoringLook look = new HairColoringLook();
        look.blendEffectParams.blendGradientOffsetTop = 0.3f;
        look.blendEffectParams.blendGradientOffsetBottom = -0.2f;

        // The original's values are changed after this line only to show that the copy does not
        // share the parameter object.
        HairColoringLook copy = look.clone();
        look.blendEffectParams.blendGradientOffsetTop = 0.9f;
        look.blendEffectParams.blendGradientOffsetBottom = 0.5f;

        assertEquals(0.3f, copy.blendEffectParams.blendGradientOffsetTop, 0f);
        assertEquals(-0.2f, copy.blendEffectParams.blendGradientOffsetBottom, 0f);
    }
}
