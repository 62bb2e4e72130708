/*
 * Maps each row to the drawable resource ids of one icon group, as a ragged two-dimensional table.
 * Row r holds the ids named ic_g_{r+1}_1 onward in suffix order, so row 1 holds the ic_g_2 set and
 * the last row, 14, holds the ic_g_15 set, while row 0 is empty. Rows differ in length, from 5 to
 * 13 ids, and hold 96 ids in all. The ids themselves are the int constants of
 * AppResources.DrawableIds.
 */
package com.quaretix.photoeditor.filter;

import com.quaretix.photoeditor.AppResources.DrawableIds;

/**
 * Every member is static, so one table is shared by all callers.
 */
public class IconResourceGroups {
    /**
     * Row lengths in order are 0, 7, 12, 13, 6, 6, 6, 8, 7, 6, 5, 5, 5, 5, 5, so an element index
     * has to be bounded by that row's own length rather than a fixed width. Example:
     * iconGroups[3][12] is ic_g_4_13, the last id of the longest row, while iconGroups[10][5]
     * throws ArrayIndexOutOfBoundsException because row 10 has five entries, and any element index
     * on row 0 throws. iconGroups.length is 15 but only 14 rows have content, so code walking
     * every row must handle an empty one. final fixes only the outer reference; a write into a row
     * is seen by every reader.
     */
    public static final int[][] iconGroups = new int[][]{
            new int[0],
            new int[]{
                    DrawableIds.ic_g_2_1,
                    DrawableIds.ic_g_2_2,
                    DrawableIds.ic_g_2_3,
                    DrawableIds.ic_g_2_4,
                    DrawableIds.ic_g_2_5,
                    DrawableIds.ic_g_2_6,
                    DrawableIds.ic_g_2_7
            },
            new int[]{
                    DrawableIds.ic_g_3_1,
                    DrawableIds.ic_g_3_2,
                    DrawableIds.ic_g_3_3,
                    DrawableIds.ic_g_3_4,
                    DrawableIds.ic_g_3_5,
                    DrawableIds.ic_g_3_6,
                    DrawableIds.ic_g_3_7,
                    DrawableIds.ic_g_3_8,
                    DrawableIds.ic_g_3_9,
                    DrawableIds.ic_g_3_10,
                    DrawableIds.ic_g_3_11,
                    DrawableIds.ic_g_3_12
            },
            new int[]{
                    DrawableIds.ic_g_4_1,
                    DrawableIds.ic_g_4_2,
                    DrawableIds.ic_g_4_3,
                    DrawableIds.ic_g_4_4,
                    DrawableIds.ic_g_4_5,
                    DrawableIds.ic_g_4_6,
                    DrawableIds.ic_g_4_7,
                    DrawableIds.ic_g_4_8,
                    DrawableIds.ic_g_4_9,
                    DrawableIds.ic_g_4_10,
                    DrawableIds.ic_g_4_11,
                    DrawableIds.ic_g_4_12,
                    DrawableIds.ic_g_4_13
            },
            new int[]{
                    DrawableIds.ic_g_5_1,
                    DrawableIds.ic_g_5_2,
                    DrawableIds.ic_g_5_3,
                    DrawableIds.ic_g_5_4,
                    DrawableIds.ic_g_5_5,
                    DrawableIds.ic_g_5_6
            },
            new int[]{
                    DrawableIds.ic_g_6_1,
                    DrawableIds.ic_g_6_2,
                    DrawableIds.ic_g_6_3,
                    DrawableIds.ic_g_6_4,
                    DrawableIds.ic_g_6_5,
                    DrawableIds.ic_g_6_6
            },
            new int[]{
                    DrawableIds.ic_g_7_1,
                    DrawableIds.ic_g_7_2,
                    DrawableIds.ic_g_7_3,
                    DrawableIds.ic_g_7_4,
                    DrawableIds.ic_g_7_5,
                    DrawableIds.ic_g_7_6
            },
            new int[]{
                    DrawableIds.ic_g_8_1,
                    DrawableIds.ic_g_8_2,
                    DrawableIds.ic_g_8_3,
                    DrawableIds.ic_g_8_4,
                    DrawableIds.ic_g_8_5,
                    DrawableIds.ic_g_8_6,
                    DrawableIds.ic_g_8_7,
                    DrawableIds.ic_g_8_8
            },
            new int[]{
                    DrawableIds.ic_g_9_1,
                    DrawableIds.ic_g_9_2,
                    DrawableIds.ic_g_9_3,
                    DrawableIds.ic_g_9_4,
                    DrawableIds.ic_g_9_5,
                    DrawableIds.ic_g_9_6,
                    DrawableIds.ic_g_9_7
            },
            new int[]{
                    DrawableIds.ic_g_10_1,
                    DrawableIds.ic_g_10_2,
                    DrawableIds.ic_g_10_3,
                    DrawableIds.ic_g_10_4,
                    DrawableIds.ic_g_10_5,
                    DrawableIds.ic_g_10_6
            },
            new int[]{
                    DrawableIds.ic_g_11_1,
                    DrawableIds.ic_g_11_2,
                    DrawableIds.ic_g_11_3,
                    DrawableIds.ic_g_11_4,
                    DrawableIds.ic_g_11_5
            },
            new int[]{
                    DrawableIds.ic_g_12_1,
                    DrawableIds.ic_g_12_2,
                    DrawableIds.ic_g_12_3,
                    DrawableIds.ic_g_12_4,
                    DrawableIds.ic_g_12_5
            },
            new int[]{
                    DrawableIds.ic_g_13_1,
                    DrawableIds.ic_g_13_2,
                    DrawableIds.ic_g_13_3,
                    DrawableIds.ic_g_13_4,
                    DrawableIds.ic_g_13_5
            },
            new int[]{
                    DrawableIds.ic_g_14_1,
                    DrawableIds.ic_g_14_2,
                    DrawableIds.ic_g_14_3,
                    DrawableIds.ic_g_14_4,
                    DrawableIds.ic_g_14_5
            },
            new int[]{
                    DrawableIds.ic_g_15_1,
                    DrawableIds.ic_g_15_2,
                    DrawableIds.ic_g_15_3,
                    DrawableIds.ic_g_15_4,
                    DrawableIds.ic_g_15_5
            }
    };
}
