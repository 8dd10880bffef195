package com.selverel.hairtracker.ml.tracking;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * What tracking found in one frame, for the renderer.
 */
public class HairTrackingData {

    /**
     * Where roots show and the colour they are recoloured from.
     */
    public static class RootRecoloringData {
        public Bitmap origMask;
        public Bitmap rootMask;
        public double avgHairColorR;
        public double avgHairColorG;
        public double avgHairColorB;
        public double avgHairColorA;
        public float amount;
        public float triangleAngleWidth;
        public float triangleMidAngle;
        public int cropRectX;
        public int cropRectY;
        public int cropRectW;
        public int cropRectH;
        public float triangleBottomX;
        public float triangleBottomY;
    }

    public Bitmap frame;
    public Bitmap mask;
    public int frameTextureId;
    public long hairHistogramNativeState;
    public PointF leftBrowPt;
    public PointF rightBrowPt;
    public PointF nosePt;
    public boolean isStaticFrame;
    public boolean didDetectHair;
    /**
     * Null when no hair was found.
     */
    public RootRecoloringData rootRecoloringData;

    public boolean isValid() {
        return frame != null && mask != null;
    }
}
