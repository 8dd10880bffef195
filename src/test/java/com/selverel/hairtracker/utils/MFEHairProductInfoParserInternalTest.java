/*
 * Feeds MFEHairProductInfoParserInternal with JSON built by small string helpers and checks both
 * the parsed products and the rejections. A document holds products keyed by brand, then category,
 * then UPC. Each UPC has a shadeArray of shades whose histogram channels are space-separated
 * integers. The tests show that out-of-range look values are clamped rather than refused and that
 * empty brands are skipped. Bad structure or values end in a ParserException with code DataFormat.
 */
package com.selverel.hairtracker.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverel.hairtracker.api.HairColoringBlendEffect;
import com.selverel.hairtracker.api.HairColoringLook;
import com.selverel.hairtracker.api.MFEHairProductInfo;
import com.selverel.hairtracker.api.MFEHairProductInfoParser;
import com.selverel.hairtracker.api.MFEHairShadeInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MFEHairProductInfoParserInternalTest {

    /**
     * Builds one shade whose red channel is given while the other channels and the pixel total of
     * 3 are fixed; extra must begin with a comma when it adds fields.
     */
    private static String shade(String r, String extra) {
        return "{\"histogram\":{\"r\":\"" + r + "\",\"g\":\"30 40\",\"b\":\"50 60\",\"c\":\"1 2\",\"totalpixels\":3}"
                + extra + "}";
    }

    /**
     * Wraps a products object in a document with a version string.
     */
    private static String doc(String products) {
        return "{\"cmsVersion\":\"v3.5\",\"products\":" + products + "}";
    }

    /**
     * One brand with a single haircolor product, UPC1, holding the given shades.
     */
    private static String brand(String shades) {
        return "{\"haircolor\":{\"UPC1\":{\"shadeArray\":[" + shades + "]}}}";
    }

    /**
     * Passes only if parsing throws a ParserException with DataFormat; any other exception escapes
     * and fails the test.
     */
    private static void assertRejected(String json) {
        try {
            MFEHairProductInfoParserInternal.parse(json);
            fail("accepted " + json);
        } catch (MFEHairProductInfoParser.ParserException e) {
            assertEquals(MFEHairProductInfoParser.ErrorCode.DataFormat, e.errorCode);
        }
    }

    @Test
    public void parsesProductsAndClampsLookValues() throws Exception {
        // Every value here is out of range: intensity 1.7 and shine -0.2 clamp to 1 and 0, effect
        // 12 to 9, and a top offset of 2 to 1.
        String json = doc("{\"BrandA\":" + brand(shade("10 20", ",\"intensity\":1.7,\"shine\":-0.2,\"effect\":12,"
                + "\"blendGradientTopOffset\":2,\"renderingVersion\":2,\"family\":\"red\"")) + "}");

        MFEHairProductInfoParser.Result result = MFEHairProductInfoParserInternal.parse(json);

        assertEquals(1, result.products.size());
        MFEHairProductInfo p = result.products.get(0);
        assertEquals("BrandA", p.brand);
        assertEquals("haircolor", p.category);
        assertEquals("UPC1", p.upc);
        // upc2Info maps the UPC to the same product object, not to a copy.
        assertSame(p, result.upc2Info.get("UPC1"));
        assertEquals(1, p.shades.size());
        assertEquals("red", p.shades.get(0).family);
        HairColoringLook look = p.shades.get(0).look;
        assertEquals(1f, look.hairColorIntensity, 0f);
        assertEquals(0f, look.shineIntensity, 0f);
        assertEquals(HairColoringBlendEffect.getEffect(9), look.blendEffect);
        assertEquals(1f, look.blendEffectParams.blendGradientOffsetTop, 0f);
        assertEquals(2, look.renderingVersion);
        // Forced here, whereas the shade with no extra fields in rulesAndRejections leaves it off.
        assertTrue(look.forceHairColor);
        assertArrayEquals(new int[]{10, 20}, look.swatch.r);
        assertArrayEquals(new int[]{30, 40}, look.swatch.g);
        assertArrayEquals(new int[]{50, 60}, look.swatch.b);
        assertArrayEquals(new int[]{1, 2}, look.swatch.c);
        assertEquals(3, look.swatch.totalpixels);
    }

    @Test
    public void parsesBareShadeArray() throws Exception {
        // The bare-array entry point takes shades directly; effect -3 clamps to 0 and a bottom
        // offset of -4 to -1.
        ArrayList<MFEHairShadeInfo> shades = MFEHairProductInfoParserInternal.parseLookFromJsonArray(new JSONArray(
                "[" + shade("10 20", ",\"effect\":-3,\"blendGradientBottomOffset\":-4,\"enableRootRecoloring\":true") + "]"));

        assertEquals(1, shades.size());
        assertTrue(shades.get(0).enableRootRecoloring);
        HairColoringLook look = shades.get(0).look;
        assertArrayEquals(new int[]{10, 20}, look.swatch.r);
        assertEquals(HairColoringBlendEffect.getEffect(0), look.blendEffect);
        assertEquals(-1f, look.blendEffectParams.blendGradientOffsetBottom, 0f);
    }

    @Test
    public void rulesAndRejections() throws Exception {
        // brands with an empty array or empty object are skipped
        String ok = brand(shade("10 20", ""));
        // E1 and E2 are skipped without error, leaving BrandA as the only product.
        MFEHairProductInfoParser.Result result = MFEHairProductInfoParserInternal.parse(
                doc("{\"E1\":[],\"E2\":{},\"BrandA\":" + ok + "}"));
        assertEquals(1, result.products.size());
        assertEquals("BrandA", result.products.get(0).brand);
        // absent renderingVersion keeps 1, no forced hair colour
        HairColoringLook look = result.products.get(0).shades.get(0).look;
        assertEquals(1, look.renderingVersion);
        assertFalse(look.forceHairColor);

        // exactly 256 values are accepted, 257 are not
        StringBuilder many = new StringBuilder("1");
        for (int i = 1; i < 256; i++) many.append(" 1");
        assertEquals(256, MFEHairProductInfoParserInternal.parse(doc("{\"B\":" + brand(shade(many.toString(), "")) + "}"))
                .products.get(0).shades.get(0).look.swatch.r.length);
        // One more value, 257 in all, is rejected.
        assertRejected(doc("{\"B\":" + brand(shade(many + " 1", "")) + "}"));

        // A document with no products is rejected.
        assertRejected(doc("{}"));
        // A category other than haircolor, here makeup, is rejected rather than skipped.
        assertRejected(doc("{\"B\":{\"makeup\":{\"UPC1\":{\"shadeArray\":[" + shade("1", "") + "]}}}}"));
        // A haircolor category with no UPCs is rejected.
        assertRejected(doc("{\"B\":{\"haircolor\":{}}}"));
        // An empty shadeArray is rejected.
        assertRejected(doc("{\"B\":" + brand("") + "}"));
        // A non-integer histogram value is rejected.
        assertRejected(doc("{\"B\":" + brand(shade("10 12.5", "")) + "}"));

        try {
            // An empty array gets its own message.
            MFEHairProductInfoParserInternal.parseLookFromJsonArray(new JSONArray());
            fail();
        } catch (MFEHairProductInfoParser.ParserException e) {
            assertEquals(MFEHairProductInfoParser.ErrorCode.DataFormat, e.errorCode);
            assertEquals("No values for look products", e.getMessage());
        }
        // a conversion error escapes parseLookFromJsonArray with its own message
        try {
            // 12.5 cannot be read as an integer.
            MFEHairProductInfoParserInternal.parseLookFromJsonArray(new JSONArray("[" + shade("12.5", "") + "]"));
            fail();
        } catch (MFEHairProductInfoParser.ParserException e) {
            assertEquals("Value conversion error.", e.getMessage());
        }
    }
}
