/*
 * Three constant tables of packed int colour values, exposed as public shared arrays for other
 * code to index.
 */
package com.quaretix.photoeditor.filter;

public class ColorPalettes {
    /**
     * Holds 23 entries, so a valid index runs from 0 to 22.
     */
    public static final int[] swatchColors = new int[]{
            -1,
            -7368817,
            -16777216,
            -42134,
            -376239,
            -965755,
            -2081124,
            -4367916,
            -9087518,
            -11129398,
            -15444032,
            -13865259,
            -12133895,
            -9637686,
            -14297972,
            -4005292,
            -73647,
            -24521,
            -8372437,
            -4830165,
            -1095643,
            -32000,
            -24064
    };

    public static final int[] toneColors = new int[]{
            -1,
            -65536,
            -256,
            -16711936,
            -16776961,
            -65281,
            -16777216
    };

    /**
     * Same seven values in the same order as toneColors, but a separate array, so writing into one
     * leaves the other unchanged.
     */
    public static final int[] toneColorsCopy = new int[]{
            -1,
            -65536,
            -256,
            -16711936,
            -16776961,
            -65281,
            -16777216
    };
}
