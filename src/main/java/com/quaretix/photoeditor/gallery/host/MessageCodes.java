package com.quaretix.photoeditor.gallery.host;

/**
 * Integer mode codes. The values jump from 4 to 17, so they do not form a contiguous range.
 */
public class MessageCodes {
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_THREE = 3;
    public static int MODE_FOUR = 4;
    public static int MODE_SEVENTEEN = 17;
    public static int MODE_EIGHTEEN = 18;
    public static int MODE_NINETEEN = 19;
    public static int MODE_TWENTY = 20;
    public static int MODE_TWENTY_ONE = 21;
    public static int MODE_TWENTY_TWO = 22;
}
