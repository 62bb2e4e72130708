package com.quaretix.photoeditor.filter;

public class FilterColumns {
    /**
     * Every mode except 2 and 3, including zero and negatives, gets one column.
     */
    public static final int columnsForMode(int mode) {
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
