/*
 * Turns a JSON product catalogue into per-shade hair colouring settings. parse walks the nesting
 * products → brand → category → UPC → shadeArray and builds one MFEHairProductInfo per UPC. It
 * puts each one both in a list and in a map keyed by UPC, and returns both in a Result.
 * parseLookFromJsonArray handles a bare array of shade objects instead. Both pass every shade
 * object to parseLook, which reads the histogram channels through convertToIntArray and clamps the
 * optional look settings into fixed ranges; malformed input surfaces as a ParserException with the
 * DataFormat code.
 */
package com.selverel.hairtracker.utils;

import com.selverel.hairtracker.api.HairColoringBlendEffect;
import com.selverel.hairtracker.api.HairColoringLook;
import com.selverel.hairtracker.api.MFEHairColorHistogram;
import com.selverel.hairtracker.api.MFEHairProductInfo;
import com.selverel.hairtracker.api.MFEHairProductInfoParser;
import com.selverel.hairtracker.api.MFEHairShadeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFEHairProductInfoParserInternal
{
    // keys
    private static final String kKeyCmsVersion      = "cmsVersion";
    /**
     * The next three keys are the nesting levels below the root: the products object, the only
     * accepted category name under each brand, and the array of shade objects under each UPC.
     */
    private static final String kKeyProducts        = "products";
    private static final String kKeyHaircolor       = "haircolor";
    private static final String kKeyShadeArray      = "shadeArray";

    /**
     * Keys inside a shade's histogram object: four channel strings, a pixel count, then the
     * optional per-shade look settings read from the shade object itself.
     */
    private static final String kKeyHistogram        = "histogram";
    private static final String kKeyR               = "r";
    private static final String kKeyG               = "g";
    private static final String kKeyB               = "b";
    private static final String kKeyC               = "c";
    private static final String kKeyTotalpixels     = "totalpixels";
    private static final String kKeyIntensity       = "intensity";
    private static final String kKeyShine           = "shine";
    // blend effect keys
    private static final String kKeyEffect = "effect";
    private static final String kKeyBlendGradientTopOffset = "blendGradientTopOffset";
    private static final String kKeyBlendGradientBottomOffset = "blendGradientBottomOffset";


    private static final String kKeyEnableRootRecoloring = "enableRootRecoloring";
    private static final String kKeyShazamColorFamily    = "shazamColorFamily";
    private static final String kKeyPlacementDisplayName = "placementDisplayName";
    private static final String kKeyFamily = "family";
    private static final String kKeyRenderingVersion = "renderingVersion";

    private static final String kCmsVersion = "v3.5"; // the version of this code


    /**
     * Builds the list and map in one pass, so both hold the same MFEHairProductInfo instances. Any
     * structural problem aborts the whole parse rather than skipping the offending entry.
     */
    public static MFEHairProductInfoParser.Result parse(String jsonPayload)
            throws MFEHairProductInfoParser.ParserException {

        ArrayList<MFEHairProductInfo> products = new ArrayList<>();
        HashMap<String, MFEHairProductInfo> upc2Info = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonPayload);
            // the cmsVersion key is required, its value is not compared
            jsonObject.getString(kKeyCmsVersion);

            JSONObject productsJson = jsonObject.getJSONObject(kKeyProducts);
            // An empty products object is an error, whereas an empty brand below is silently
            // skipped.
            if (productsJson.length() == 0) {
                throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "No values for brands");
            }

            Iterator<String> brandIterator = productsJson.keys();
            while (brandIterator.hasNext()) {
                String brandKey = brandIterator.next();
                // optJSONArray gives null when the brand value is not an array. An empty array is
                // skipped, but a non-empty array reaches getJSONObject below, which throws a
                // JSONException that becomes a ParserException.
                JSONArray brandValues = productsJson.optJSONArray(brandKey); //"optJSONArray" allows null, unlike "getJSONArray"
                if (brandValues != null && brandValues.length() == 0) {
                    // Expect jsonobject for all brands-> Skip if an empty array
                    continue;
                }
                JSONObject brandJson = productsJson.getJSONObject(brandKey);
                if (brandJson.length() == 0) // Output has brand key but no information? Skip.
                    continue;
                Iterator<String> categoryIterator = brandJson.keys();
                while (categoryIterator.hasNext()) {
                    String category = categoryIterator.next();
                    // One category other than "haircolor" anywhere rejects the whole payload, not
                    // just that brand.
                    if (!category.equals(kKeyHaircolor)) {
                        //if the category is not hair color, this tool is not supported.
                        throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "Undefined category");
                    }
                    JSONObject categoryJson = brandJson.getJSONObject(category);
                    if (categoryJson.length() == 0) {
                        throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "No values for UPCs");
                    }
                    Iterator<String> upcIterator = categoryJson.keys();
                    while (upcIterator.hasNext()) {
                        String upc = upcIterator.next();
                        // Each UPC value must be an object holding a shadeArray key; a missing key
                        // or a wrong type throws a JSONException.
                        JSONArray shadeArrayJson = categoryJson.getJSONObject(upc).getJSONArray(kKeyShadeArray);
                        if (shadeArrayJson.length() == 0) {
                            throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "No values for shades");
                        }

                        ArrayList<MFEHairShadeInfo> shades = new ArrayList<>();
                        // Shades for which parseLook yields null are left out, so the shade list
                        // can be shorter than shadeArray.
                        for (int i = 0; i < shadeArrayJson.length(); ++i) {
                            JSONObject shadeJsonObj = shadeArrayJson.getJSONObject(i);
                            HairColoringLook look = parseLook(shadeJsonObj);
                            if (look != null) {
                                MFEHairShadeInfo shadeInfo = new MFEHairShadeInfo(look);
                                // Optional shade attributes default to false or the empty string
                                // when absent or of an unusable type.
                                shadeInfo.enableRootRecoloring = shadeJsonObj.optBoolean(kKeyEnableRootRecoloring, false);
                                shadeInfo.family = shadeJsonObj.optString(kKeyFamily, "");
                                shadeInfo.shazamColorFamily = shadeJsonObj.optString(kKeyShazamColorFamily, "");
                                shadeInfo.placementDisplayName = shadeJsonObj.optString(kKeyPlacementDisplayName, "");

                                shades.add(shadeInfo);
                            }
                        }

                        MFEHairProductInfo productInfo = new MFEHairProductInfo(brandKey, category, upc, shades);
                        products.add(productInfo);
                        // If the same UPC appears under two brands, both products stay in the
                        // list, but the map keeps only the one parsed later.
                        upc2Info.put(upc, productInfo);
                    }
                }
            }
        } catch (JSONException|MFEHairProductInfoParser.ParserException e) {
            // The ParserExceptions thrown above are caught here too and rewrapped, so callers
            // always see the message "JSON exception thrown", with the specific message available
            // only through the cause.
            throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "JSON exception thrown", e);
        }

        return new MFEHairProductInfoParser.Result(products, upc2Info);
    }

    public static ArrayList<MFEHairShadeInfo> parseLookFromJsonArray(JSONArray jsonArray) throws MFEHairProductInfoParser.ParserException {
        // This check runs outside the try, so an empty array reaches the caller with its own
        // message and is not rewrapped.
        if (jsonArray.length() == 0) {
            throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "No values for look products");
        }

        ArrayList<MFEHairShadeInfo> shades = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject shadeJsonObj = jsonArray.getJSONObject(i);
                HairColoringLook look = parseLook(shadeJsonObj);
                if (look != null) {
                    MFEHairShadeInfo shadeInfo = new MFEHairShadeInfo(look);
                    shadeInfo.enableRootRecoloring = shadeJsonObj.optBoolean(kKeyEnableRootRecoloring, false);
                    shadeInfo.family = shadeJsonObj.optString(kKeyFamily, "");
                    shadeInfo.shazamColorFamily = shadeJsonObj.optString(kKeyShazamColorFamily, "");
                    shadeInfo.placementDisplayName = shadeJsonObj.optString(kKeyPlacementDisplayName, "");
                    shades.add(shadeInfo);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; ParserExceptions from parseLook propagate
            // unchanged.
            throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "JSON exception thrown", e);
        }
        return shades;
    }

    private static HairColoringLook parseLook(JSONObject shadeJsonObj) throws JSONException, MFEHairProductInfoParser.ParserException {
        // The histogram object is required and must be non-empty; missing channel keys or a
        // non-integer totalpixels throw a JSONException.
        JSONObject hsObj = shadeJsonObj.getJSONObject(kKeyHistogram);
        if (hsObj.length() == 0) {
            throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "No values for color histogram");
        }

        // Each channel is a space-separated string of integers, for example "0 3 12" giving {0, 3,
        // 12}.
        int[] r = convertToIntArray(hsObj.getString(kKeyR));
        int[] g = convertToIntArray(hsObj.getString(kKeyG));
        int[] b = convertToIntArray(hsObj.getString(kKeyB));
        int[] c = convertToIntArray(hsObj.getString(kKeyC));
        int totalpixels =  hsObj.getInt(kKeyTotalpixels);

        HairColoringLook look = null;
        if (r != null && g != null && b != null && c != null) {
            MFEHairColorHistogram histogram = new MFEHairColorHistogram(c, r, g, b, totalpixels);
            look = new HairColoringLook(histogram);
        }

        // Intensity defaults to 1.0 and shine to 0.0, and both are clamped to [0, 1]. For example,
        // intensity 1.7 becomes 1.0 and shine -0.2 becomes 0. The effect index is likewise clamped
        // to 0..9, so 12 becomes 9.
        double clamped = Math.max(0, Math.min(1.0, shadeJsonObj.optDouble(kKeyIntensity, 1.0)));
        look.hairColorIntensity = (float)clamped;
        clamped = Math.max(0, Math.min(1.0, shadeJsonObj.optDouble(kKeyShine, 0.0)));
        look.shineIntensity = (float)clamped;
        // validate blend effect value
        look.blendEffect = HairColoringBlendEffect.getEffect(Math.max(0,
                Math.min(9, shadeJsonObj.optInt(kKeyEffect, 0))));

        // clamp blend offsets
        clamped = Math.max(-1.0, Math.min(1.0, shadeJsonObj.optDouble(kKeyBlendGradientTopOffset, 0)));
        // Gradient offsets are clamped to [-1, 1], so a top offset of 1.5 is stored as 1.0; the
        // casts to float happen after clamping.
        look.blendEffectParams.blendGradientOffsetTop = (float)clamped;
        clamped = Math.max(-1.0, Math.min(1.0, shadeJsonObj.optDouble(kKeyBlendGradientBottomOffset, 0)));
        look.blendEffectParams.blendGradientOffsetBottom = (float)clamped;

        // Without a renderingVersion key, the value already set on the new look is kept;
        // forceHairColor is true only when the resulting version equals 2.
        look.renderingVersion = shadeJsonObj.optInt(kKeyRenderingVersion, look.renderingVersion);
        look.forceHairColor = (look.renderingVersion == 2);

        return look;
    }

    private static int[] convertToIntArray(String input) throws MFEHairProductInfoParser.ParserException
    {
        // Splitting on a single space means "1  2" yields an empty item and "" yields one empty
        // item; both fail in parseInt below.
        String[] items = input.split(" ");

        // reject inputs with more than 256 values
        if(items.length>256){
            // At most 256 values are accepted per channel; fewer, including one, are allowed.
            throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "Invalid length of data.");
        }

        int[] ints = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                // Any parse failure, such as a non-digit or a value outside the int range, becomes
                // a DataFormat ParserException without a cause attached.
                ints[i] = Integer.parseInt(items[i]);
            } catch (Exception x) {
                throw new MFEHairProductInfoParser.ParserException(MFEHairProductInfoParser.ErrorCode.DataFormat, "Value conversion error.");
            }
        }
        return ints;
    }
}
