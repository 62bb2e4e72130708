/*
 * Plain int constants naming the looks FilterBuilder.look knows: ids 1 to 56 each have a case
 * there, and 0 has none.
 */
package com.quaretix.photoeditor.filter;

/**
 * Ids of the filter looks. They are stored (favourites, Glide cache keys), so each keeps its
 * value. NONE and DEFAULT are ORIGINAL: no look.
 */
public class FilterIds {
    /**
     * No look; build then applies only smoothing and the adjustments.
     */
    public static final int ORIGINAL = 0;
    /**
     * Ids run without gaps from 1. A new look needs the next free value and a case in
     * FilterBuilder.look, or it renders like ORIGINAL.
     */
    public static final int FAIRYTALE = 1;
    public static final int ALICE = 2;
    public static final int SIERRA = 3;
    public static final int INKWELL = 4;
    public static final int EVA = 5;
    public static final int STORY = 6;
    public static final int EVERGREEN = 7;
    public static final int DIAMOND = 8;
    public static final int VALENCIA = 9;
    public static final int ROMANCE = 10;
    public static final int GLEAM = 11;
    public static final int YOUTH = 12;
    public static final int PURITY = 13;
    public static final int ADORE = 14;
    public static final int HEART = 15;
    public static final int TAMED = 16;
    public static final int PERFUME = 17;
    public static final int SWEET = 18;
    public static final int HAPPY = 19;
    public static final int ALIGHT = 20;
    public static final int PLEASURE = 21;
    public static final int MIRACLE = 22;
    public static final int TENDER = 23;
    public static final int SEI = 24;
    public static final int SUNRISE = 25;
    public static final int WIND = 26;
    public static final int EMERALD = 27;
    public static final int CLASSIC = 28;
    public static final int FLORAL = 29;
    public static final int FRESH = 30;
    public static final int WALDEN = 31;
    public static final int ONCE = 32;
    public static final int LOMO = 33;
    public static final int LIGHT = 34;
    public static final int PROL = 35;
    public static final int MOMENT = 36;
    public static final int NASH = 37;
    public static final int TOAST = 38;
    public static final int UTO = 39;
    public static final int SUNSHINE = 40;
    public static final int CALM = 41;
    public static final int SHINE = 42;
    public static final int LATTE = 43;
    public static final int BLUES = 44;
    public static final int ECHO = 45;
    public static final int MOME = 46;
    public static final int GRASS = 47;
    public static final int CHERRY = 48;
    public static final int SUNSET = 49;
    public static final int LORD = 50;
    public static final int FRIDAY = 51;
    public static final int TIME = 52;
    public static final int PT = 53;
    public static final int SKETCH1 = 54;
    public static final int SKETCH2 = 55;
    /**
     * The highest id; any larger value falls to look's default and adds no look.
     */
    public static final int SKETCH3 = 56;

    /**
     * Because these equal ORIGINAL, they cannot be case labels beside it in one switch, since that
     * would be a duplicate label.
     */
    public static final int NONE = ORIGINAL;
    public static final int DEFAULT = ORIGINAL;
}
