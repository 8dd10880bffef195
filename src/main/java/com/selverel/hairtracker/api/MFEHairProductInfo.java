package com.selverel.hairtracker.api;

import java.util.ArrayList;

/**
 * One product (a UPC of a brand's category) with its shades.
 */
public class MFEHairProductInfo {
    public final String brand;
    public final String category;
    public final String upc;
    public final ArrayList<MFEHairShadeInfo> shades;

    public MFEHairProductInfo(String brand, String category, String upc, ArrayList<MFEHairShadeInfo> shades) {
        this.brand = brand;
        this.category = category;
        this.upc = upc;
        this.shades = shades;
    }
}
