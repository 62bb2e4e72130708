/*
 * Holds the fixed table of 57 filter presets and moves between them: a step forward or back with
 * wraparound, a random jump, and an undo that walks back through a history stack. Lookups by id
 * scan the table and fall back to position 0, Original, so an unknown id behaves like Original.
 * pickRandomFilter records each pick through pushHistory, and undoFilter pops that same stack,
 * making a fresh random pick once it runs dry. All state is static and shared by the whole
 * process.
 */
package com.quaretix.photoeditor.filter;

import com.quaretix.common.util.RandomUtils;
import com.quaretix.photoeditor.AppResources.DrawableIds;
import com.quaretix.photoeditor.model.EditParams;

import java.util.Random;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilterManager {
    /**
     * Flipped by the first pushHistory call that asks for a clear and never reset, so only that
     * first request empties the history.
     */
    private static final AtomicBoolean historyCleared;
    /**
     * Newest entry on top; pushHistory keeps its size at or below filters.length.
     */
    private static final Stack<EditParams> history;
    public static final Random random;
    public static final EditParams[] filters;
    /**
     * Read with groupSizes by RandomUtils.randomIndex; both arrays have seven entries.
     */
    public static final int[] groupWeights = new int[]{1, 8, 0, 4, 3, 2, 0};
    /**
     * These add up to 57, the number of entries in filters.
     */
    public static final int[] groupSizes = new int[]{1, 10, 12, 9, 10, 10, 5};

    static {
        history = new Stack<>();
        random = new Random(System.currentTimeMillis());
        historyCleared = new AtomicBoolean(false);
        // Array position sets the order that nextFilter and previousFilter step through, and
        // position 0 is the fallback for unknown ids, so Original has to stay first; PT and the
        // three sketches sit at 53 to 56.
        filters = new EditParams[]{
                new EditParams(FilterIds.ORIGINAL, DrawableIds.thumb_filter_original, "Original", -6250336),
                new EditParams(FilterIds.FAIRYTALE, DrawableIds.thumb_filter_fairytale, "Fairytale", -11026464),
                new EditParams(FilterIds.ALICE, DrawableIds.thumb_filter_alice, "Alice", -7878107),
                new EditParams(FilterIds.SIERRA, DrawableIds.thumb_filter_sierra, "Sierra", -11026464),
                new EditParams(FilterIds.INKWELL, DrawableIds.thumb_filter_inkwell, "Inkwell", -5666684),
                new EditParams(FilterIds.EVA, DrawableIds.thumb_filter_eva, "Eva", -415158),
                new EditParams(FilterIds.STORY, DrawableIds.thumb_filter_story, "Story", -415158),
                new EditParams(FilterIds.EVERGREEN, DrawableIds.thumb_filter_evergreen, "Evergreen", -7878107),
                new EditParams(FilterIds.DIAMOND, DrawableIds.thumb_filter_diamond, "Diamond", -35467),
                new EditParams(FilterIds.VALENCIA, DrawableIds.thumb_filter_valencia, "Valencia", -11026464),
                new EditParams(FilterIds.ROMANCE, DrawableIds.thumb_filter_romance, "Romance", -2059887),
                new EditParams(FilterIds.GLEAM, DrawableIds.thumb_filter_gleam, "Buds", -11026464),
                new EditParams(FilterIds.YOUTH, DrawableIds.thumb_filter_youth, "Verdant", -11026464),
                new EditParams(FilterIds.PURITY, DrawableIds.thumb_filter_purity, "Minty", -11026464),
                new EditParams(FilterIds.ADORE, DrawableIds.thumb_filter_adore, "Radiance", -11026464),
                new EditParams(FilterIds.HEART, DrawableIds.thumb_filter_heart, "Adore", -11026464),
                new EditParams(FilterIds.TAMED, DrawableIds.thumb_filter_tamed, "Bloom", -11026464),
                new EditParams(FilterIds.PERFUME, DrawableIds.thumb_filter_perfume, "Sakura", -11026464),
                new EditParams(FilterIds.SWEET, DrawableIds.thumb_filter_sweet, "Sapporo", -11026464),
                new EditParams(FilterIds.HAPPY, DrawableIds.thumb_filter_happy, "Ethereal", -11026464),
                new EditParams(FilterIds.ALIGHT, DrawableIds.thumb_filter_alight, "Shady", -11026464),
                new EditParams(FilterIds.PLEASURE, DrawableIds.thumb_filter_pleasure, "Moscow", -11026464),
                new EditParams(FilterIds.MIRACLE, DrawableIds.thumb_filter_miracle, "Sundae", -11026464),
                new EditParams(FilterIds.TENDER, DrawableIds.thumb_filter_tender, "Tender", -415158),
                new EditParams(FilterIds.SEI, DrawableIds.thumb_filter_sei, "Sei", -11026464),
                new EditParams(FilterIds.SUNRISE, DrawableIds.thumb_filter_sunrise, "Sunrise", -35467),
                new EditParams(FilterIds.WIND, DrawableIds.thumb_filter_wind, "Wind", -11026464),
                new EditParams(FilterIds.EMERALD, DrawableIds.thumb_filter_emerald, "Emerald", -7878107),
                new EditParams(FilterIds.CLASSIC, DrawableIds.thumb_filter_classic, "Classic", -7878107),
                new EditParams(FilterIds.FLORAL, DrawableIds.thumb_filter_floral, "Sunset", -7878107),
                new EditParams(FilterIds.FRESH, DrawableIds.thumb_filter_fresh, "Fresh", -7878107),
                new EditParams(FilterIds.WALDEN, DrawableIds.thumb_filter_walden, "Walden", -11026464),
                new EditParams(FilterIds.ONCE, DrawableIds.thumb_filter_once, "Once", -415158),
                new EditParams(FilterIds.LOMO, DrawableIds.thumb_filter_lomo, "LOMO", -35467),
                new EditParams(FilterIds.LIGHT, DrawableIds.thumb_filter_light, "Light", -415158),
                new EditParams(FilterIds.PROL, DrawableIds.thumb_filter_prol, "Prol", -11026464),
                new EditParams(FilterIds.MOMENT, DrawableIds.thumb_filter_moment, "Moment", -11026464),
                new EditParams(FilterIds.NASH, DrawableIds.thumb_filter_nash, "Nash", -11026464),
                new EditParams(FilterIds.TOAST, DrawableIds.thumb_filter_toast, "Toast", -11026464),
                new EditParams(FilterIds.UTO, DrawableIds.thumb_filter_uto, "Uto", -11026464),
                new EditParams(FilterIds.SUNSHINE, DrawableIds.thumb_filter_sunshine, "Sunshine", -7878107),
                new EditParams(FilterIds.CALM, DrawableIds.thumb_filter_calm, "Calm", -2059887),
                new EditParams(FilterIds.SHINE, DrawableIds.thumb_filter_shine, "Shine", -11026464),
                new EditParams(FilterIds.LATTE, DrawableIds.thumb_filter_latte, "Latte", -11026464),
                new EditParams(FilterIds.BLUES, DrawableIds.thumb_filter_blues, "Blues", -11026464),
                new EditParams(FilterIds.ECHO, DrawableIds.thumb_filter_echo, "Echo", -11026464),
                new EditParams(FilterIds.MOME, DrawableIds.thumb_filter_mome, "Mome", -7878107),
                new EditParams(FilterIds.GRASS, DrawableIds.thumb_filter_grass, "Grass", -35467),
                new EditParams(FilterIds.CHERRY, DrawableIds.thumb_filter_cherry, "Cherry", -35467),
                new EditParams(FilterIds.SUNSET, DrawableIds.thumb_filter_sunset, "Sunset", -2059887),
                new EditParams(FilterIds.LORD, DrawableIds.thumb_filter_lord, "Lord", -11026464),
                new EditParams(FilterIds.FRIDAY, DrawableIds.thumb_filter_friday, "Friday", -415158),
                new EditParams(FilterIds.TIME, DrawableIds.thumb_filter_time, "Time", -5666684),
                new EditParams(FilterIds.PT, DrawableIds.thumb_filter_pt, "PT", -2059887),
                new EditParams(FilterIds.SKETCH1, DrawableIds.thumb_filter_sketch1, "Sketch1", -9737365),
                new EditParams(FilterIds.SKETCH2, DrawableIds.thumb_filter_sketch2, "Sketch2", -9737365),
                new EditParams(FilterIds.SKETCH3, DrawableIds.thumb_filter_sketch3, "Sketch3", -9737365)
        };
    }

    /**
     * Returns the position of the first entry whose filterType equals filterId, or 0 when none
     * does, which callers cannot tell apart from a match on Original.
     */
    public static final int indexOfFilterId(int filterId) {
        for (int index = 0; index < filters.length; index++) {
            if ((filters[index]).filterType == filterId) {
                return index;
            }
        }

        return 0;
    }

    /**
     * Same scan but yields the entry itself, falling back to filters[0]; undoFilter compares this
     * shared instance by reference.
     */
    public static final EditParams findFilterById(int filterId) {
        for (EditParams filter : filters) {
            if (filter.filterType == filterId) {
                return filter;
            }
        }

        return filters[0];
    }

    public static int nextRandomIndex() {
        // The result is used directly as an index into filters, so it must lie between 0 and 56.
        return RandomUtils.randomIndex(groupWeights, groupSizes);
    }

    /**
     * Draws positions until one is not PT or a sketch; if that draw is the current filter's own
     * position, the next entry is taken instead, so the pick is never the current entry. Example:
     * for ALICE at position 2, a draw of 2 returns SIERRA at 3. The pick is pushed onto the
     * history before returning.
     */
    public static final EditParams pickRandomFilter(int filterId) {
        int currentIndex = indexOfFilterId(filterId);
        int length = filters.length;

        EditParams filter;
        // PT and sketch filters are never chosen at random
        for (int randomIndex = nextRandomIndex(); ; randomIndex = nextRandomIndex()) {
            if ((filters[randomIndex]).filterType != FilterIds.PT
                    && (filters[randomIndex]).filterType != FilterIds.SKETCH1
                    && (filters[randomIndex]).filterType != FilterIds.SKETCH2
                    && (filters[randomIndex]).filterType != FilterIds.SKETCH3) {
                // Compares positions, so for an unknown filterId, read as position 0, a draw of
                // Original also counts as a repeat.
                if (indexOfFilterId((filters[randomIndex]).filterType) == currentIndex) {
                    filter = nextFilter(filterId);
                } else {
                    filter = filters[randomIndex];
                }
                break;
            }
        }

        // Passes false, so a random pick never uses up the one-time clear.
        pushHistory(filter, false);
        return filter;
    }

    /**
     * Makes filter the newest history entry. The first call with clearHistory true empties the
     * stack before pushing; any other call trims instead, dropping the oldest entry when the stack
     * is full and removing an earlier copy of the same filter, found with equals, so it moves to
     * the top. Example: [A, B, C] plus B gives [A, C, B].
     */
    public static void pushHistory(EditParams filter, boolean clearHistory) {
        if (clearHistory && historyCleared.compareAndSet(false, true)) {
            history.clear();
        } else {
            // Trimming before the push keeps the size at most filters.length; remove(0) takes the
            // bottom, oldest entry.
            if (history.size() == filters.length) {
                history.remove(0);
            }

            int indexOf = history.indexOf(filter);
            if (indexOf > 0) {
                history.remove(indexOf);
            }
        }

        history.push(filter);
    }

    /**
     * If the top is the current filter it is dropped first; the next entry is then popped and
     * returned, leaving the history, and an empty stack falls to pickRandomFilter, which pushes
     * its own pick. Example: history [A, B] with current B returns A and leaves the stack empty.
     */
    public static final EditParams undoFilter(int filterId) {
        // == matches only the exact instance from filters; an unknown id compares against
        // filters[0].
        if (history.size() > 0 && history.peek() == findFilterById(filterId)) {
            history.pop();
        }

        return history.size() > 0 ? history.pop() : pickRandomFilter(filterId);
    }

    /**
     * Steps to the following position, wrapping from the last entry, SKETCH3, to Original; an
     * unknown id counts as position 0 and yields filters[1].
     */
    public static final EditParams nextFilter(int filterId) {
        int currentIndex = indexOfFilterId(filterId);
        if (currentIndex == filters.length - 1) {
            return filters[0];
        }

        // The local name shadows the static field but refers to the same array.
        EditParams[] filters = FilterManager.filters;
        currentIndex = currentIndex + 1;
        return filters[currentIndex];
    }

    /**
     * Mirror of nextFilter: Original wraps back to SKETCH3, and an unknown id, read as position 0,
     * yields SKETCH3 too.
     */
    public static final EditParams previousFilter(int filterId) {
        int currentIndex = indexOfFilterId(filterId);
        int filterCount = filters.length;
        if (currentIndex == 0) {
            EditParams[] filters = FilterManager.filters;
            int length = filterCount - 1;
            return filters[length];
        }

        EditParams[] filters = FilterManager.filters;
        currentIndex = currentIndex - 1;
        return filters[currentIndex];
    }
}
