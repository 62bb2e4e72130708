/*
 * Clamps value into min..max, e.g. 120 with 0..100 gives 100.
 */
package com.quaretix.photoeditor.tools;

public class MathUtils {

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
