/*
 * Plain mutable fields read by FilterBuilder.build; each non-zero value adds its own step.
 */
package com.quaretix.photoeditor.filter;

/**
 * The fine adjustments FilterBuilder applies, as the panels set them: brightness, contrast,
 * saturation, hue, shadow, highlight and warmth run -100..100, sharpness, grain, vignette, fade
 * and blur 0..100, tint -100..100. 0 leaves the photo unchanged.
 */
public class FilterOptions {
    public int brightness;
    public int contrast;
    public int saturation;
    public int hue;
    public int sharpness;
    public int shadow;
    public int highlight;
    public int warmth;
    /**
     * Passed unscaled as the white-balance tint, while warmth is turned into a temperature.
     */
    public int tint;
    public int grain;
    public int blur;
    public int vignette;
    public int fade;
    /** Tint colours (ARGB, alpha the strength) over the shadows and the highlights; black none. */
    public int shadowTint;
    /**
     * A tint counts only with non-black RGB and a non-zero alpha.
     */
    public int highlightTint;
}
