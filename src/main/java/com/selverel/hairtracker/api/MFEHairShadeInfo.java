package com.selverel.hairtracker.api;

/**
 * One shade of a product: its look and the product data that describes it.
 */
public class MFEHairShadeInfo {
    public final HairColoringLook look;
    public boolean enableRootRecoloring;
    public String family;
    public String shazamColorFamily;
    public String placementDisplayName;

    public MFEHairShadeInfo(HairColoringLook look) {
        this.look = look;
    }
}
