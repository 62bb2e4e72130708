package com.quaretix.photoeditor.layout2;

import android.graphics.PointF;

import java.util.List;

/**
 * layout detail descriptor
 */
public class LayoutDetail {

    /**
     * Taken from descriptor key "a". pointGroups and partPaths are null when the descriptor has no
     * groups.
     */
    public String name;
    
    /** point groups of layout */
    public List<List<PointF>> pointGroups;
    
    /** part paths of layout */
    public List<String> partPaths;

    /** slot count */
    public int slotCount;
    
    /** width-to-height ratio of the collage */
    public float aspectRatio;
    
    /** gap between cells and outer margin, in percent, and corner radius */
    public float innerBorder, outerBorder, cornerRadius;

}
