/*
 * Maps an editing mode to how many photos it may take: mode 2 allows 15, mode 3 allows 9.
 */
package com.quaretix.photoeditor.filter;

public class PhotoLimits {
    /**
     * Every mode except 2 and 3, including zero and negatives, allows one photo.
     */
    public static final int maxPhotosForMode(int mode) {
        switch (mode) {
            case 2:
                return 15;
            case 3:
                return 9;
            default:
                return 1;
        }
    }
}
