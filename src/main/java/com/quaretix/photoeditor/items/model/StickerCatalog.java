/*
 * Lists the sticker packs as parallel arrays indexed by tab position: drawable ids per pack, one
 * icon per pack, and one access record per pack built over that pack's ids. stickerSets and
 * defaultStickerIds are the same array objects as accessRecords and stickers[0], so a change
 * through one is seen through the other. indexOf maps a record back to its tab position.
 */
package com.quaretix.photoeditor.items.model;

import com.quaretix.photoeditor.R;

/**
 * The sticker packs shown as tabs in the sticker panel: each pack's drawable ids, its tab icon
 * and its access record. The first two packs are free; the others lock again a while after their
 * last unlock (see StickerAccessRecord.refreshLock).
 */
public class StickerCatalog {

    /**
     * Nine stickers in the first pack and six in each of the others; the row order fixes the order
     * of the tabs.
     */
    public static final int[][] stickers = new int[][]{
            {R.drawable.sticker_smile_1, R.drawable.sticker_smile_2, R.drawable.sticker_smile_3,
                    R.drawable.sticker_smile_4, R.drawable.sticker_smile_5, R.drawable.sticker_smile_6,
                    R.drawable.sticker_smile_7, R.drawable.sticker_smile_8, R.drawable.sticker_smile_9},
            {R.drawable.sticker_heart_1, R.drawable.sticker_heart_2, R.drawable.sticker_heart_3,
                    R.drawable.sticker_heart_4, R.drawable.sticker_heart_5, R.drawable.sticker_heart_6},
            {R.drawable.sticker_star_1, R.drawable.sticker_star_2, R.drawable.sticker_star_3,
                    R.drawable.sticker_star_4, R.drawable.sticker_star_5, R.drawable.sticker_star_6},
            {R.drawable.sticker_party_1, R.drawable.sticker_party_2, R.drawable.sticker_party_3,
                    R.drawable.sticker_party_4, R.drawable.sticker_party_5, R.drawable.sticker_party_6}
    };

    /** Tab icon of each pack, in the order of stickers. */
    public static final int[] iconResIds = new int[]{
            R.drawable.sticker_smile_1, R.drawable.sticker_heart_1,
            R.drawable.sticker_star_1, R.drawable.sticker_party_1
    };

    /** Lock state of each pack, in the order of stickers. */
    public static final StickerAccessRecord[] accessRecords = new StickerAccessRecord[]{
            new StickerAccessRecord(stickers[0], false, "sticker_smile"),
            new StickerAccessRecord(stickers[1], false, "sticker_heart"),
            new StickerAccessRecord(stickers[2], true, "sticker_star", true),
            new StickerAccessRecord(stickers[3], true, "sticker_party", true)
    };

    /** The same records as accessRecords. */
    public static final StickerAccessRecord[] stickerSets = accessRecords;

    /** The first pack's stickers. */
    public static final int[] defaultStickerIds = stickers[0];

    /** Position of the record among the packs, or -1. */
    public static int indexOf(StickerAccessRecord record) {
        // Records are compared by identity, so only the objects held in this array are found; a
        // separate but equal record gives -1.
        for (int i = 0; i < accessRecords.length; i++) {
            if (accessRecords[i] == record) {
                return i;
            }
        }
        return -1;
    }
}
