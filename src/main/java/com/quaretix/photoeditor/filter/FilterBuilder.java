/*
 * build returns one GPUImageFilterGroup whose steps run in the order they are added. look maps a
 * filter id to a fixed chain made with the small helper factories. Three bitmap filters work per
 * pixel or per bitmap: MixFilter lays a filter's result over its input, ToneTintFilter tints the
 * shadows and highlights, and GrainFilter adds noise. tintStrength is shared: build uses it to
 * decide whether a tint step is needed, and ToneTintFilter uses it as the mix weight.
 */
package com.quaretix.photoeditor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Arrays;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Builds the filter for one photo from FilterSettings, in this order: retouch smoothing
 * (strength 0..100), the look filterType mixed with the photo by alpha (the share of the original,
 * 0..1), then the fine adjustments in extras (ranges in FilterOptions). A neutral value adds no
 * step, so ORIGINAL without adjustments leaves the photo unchanged; so does enabled false.
 */
public class FilterBuilder {

    public static GPUImageFilter build(Context context, FilterSettings settings) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // Disabled settings still give a group, an empty one, so callers always receive a filter.
        if (!settings.enabled) return group;
        if (settings.strength > 0) {
            // Strength is capped at 100 and becomes the opacity of the smoothed image over the
            // photo: 40 gives 0.4 and 150 gives 1.0. Zero or below adds no step.
            group.addFilter(new MixFilter(new GPUImageBilateralFilter(4f), Math.min(settings.strength, 100) / 100f));
        }
        GPUImageFilter look = look(settings.filterType);
        // An alpha of 1 or more skips the look, and 0 or below applies it fully with no mix.
        // Between them the look is laid over the photo at 1 - alpha: alpha 0.25 shows it at 0.75.
        if (look != null && settings.alpha < 1f) {
            group.addFilter(settings.alpha > 0f ? new MixFilter(look, 1f - settings.alpha) : look);
        }
        FilterOptions options = settings.extras;
        // Each adjustment is scaled from its panel range; brightness 100 becomes +0.25 and -100
        // becomes -0.25.
        if (options.brightness != 0) group.addFilter(brightness(options.brightness / 400f));
        // Contrast ±100 gives a factor of 1.5 or 0.5; saturation -100 gives 0, all grey, and +100
        // gives 2.
        if (options.contrast != 0) group.addFilter(contrast(1f + options.contrast / 200f));
        if (options.saturation != 0) group.addFilter(saturation(1f + options.saturation / 100f));
        // Hue ±100 turns by ±180 degrees.
        if (options.hue != 0) group.addFilter(new GPUImageHueFilter(options.hue * 1.8f));
        // Warmth moves the temperature by 20 per step around 5000, so -100..100 spans 3000..7000;
        // tint is passed unscaled.
        if (options.warmth != 0 || options.tint != 0) group.addFilter(new GPUImageWhiteBalanceFilter(5000f + options.warmth * 20f, options.tint));
        // Shadow ±100 becomes ±1; highlight becomes 1 + value/100, which spans 0..2 with 1 as no
        // change.
        if (options.shadow != 0 || options.highlight != 0) group.addFilter(highlightShadow(options.shadow / 100f, 1f + options.highlight / 100f));
        // At 100, fade lifts black to 0.25, sharpness gives 2, blur gives a blur size of 4, and
        // vignette and grain give 1.
        if (options.fade != 0) group.addFilter(fade(options.fade / 400f));
        if (options.sharpness != 0) group.addFilter(new GPUImageSharpenFilter(options.sharpness / 50f));
        if (options.blur != 0) group.addFilter(new GPUImageGaussianBlurFilter(options.blur / 25f));
        if (options.vignette != 0) group.addFilter(vignette(options.vignette / 100f));
        if (options.grain != 0) group.addFilter(new GrainFilter(options.grain / 100f));
        // Added when either colour has non-black RGB and a non-zero alpha.
        if (tintStrength(options.shadowTint) > 0f || tintStrength(options.highlightTint) > 0f) group.addFilter(new ToneTintFilter(options.shadowTint, options.highlightTint));
        return group;
    }

    /** The look of a filter id; null for ORIGINAL (also NONE and DEFAULT) and unknown ids. */
    private static GPUImageFilter look(int filterId) {
        // Each case is a fixed chain of the helpers below. The temperatures are measured from
        // 5000, the value that build's warmth 0 corresponds to.
        switch (filterId) {
            case FilterIds.FAIRYTALE: return steps(brightness(0.05f), saturation(0.85f), rgb(1f, 0.95f, 1.05f), fade(0.08f));
            case FilterIds.ALICE: return steps(rgb(1.05f, 0.97f, 1.05f), contrast(1.05f), brightness(0.04f));
            case FilterIds.SIERRA: return steps(whiteBalance(5800f), fade(0.15f), contrast(0.9f), saturation(0.9f));
            case FilterIds.INKWELL: return steps(new GPUImageGrayscaleFilter(), contrast(1.2f));
            case FilterIds.EVA: return steps(whiteBalance(5500f), brightness(0.03f), saturation(1.05f));
            case FilterIds.STORY: return steps(new GPUImageSepiaFilter(0.35f), fade(0.1f));
            case FilterIds.EVERGREEN: return steps(rgb(0.95f, 1.08f, 0.97f), saturation(1.1f));
            case FilterIds.DIAMOND: return steps(contrast(1.15f), saturation(1.15f), brightness(0.02f));
            case FilterIds.VALENCIA: return steps(whiteBalance(6200f), fade(0.1f), brightness(0.03f), contrast(1.05f));
            case FilterIds.ROMANCE: return steps(rgb(1.08f, 0.96f, 1f), fade(0.05f));
            case FilterIds.GLEAM: return steps(new GPUImageHueFilter(-8f), saturation(1.1f), brightness(0.03f));
            case FilterIds.YOUTH: return steps(rgb(0.96f, 1.06f, 1f), contrast(1.05f));
            case FilterIds.PURITY: return steps(rgb(0.95f, 1.05f, 1.03f), brightness(0.04f));
            case FilterIds.ADORE: return steps(brightness(0.06f), contrast(1.08f), whiteBalance(5300f));
            case FilterIds.HEART: return steps(rgb(1.06f, 0.98f, 1.02f), saturation(1.08f));
            case FilterIds.TAMED: return steps(fade(0.06f), saturation(1.12f), brightness(0.02f));
            case FilterIds.PERFUME: return steps(rgb(1.06f, 0.97f, 1.04f), fade(0.08f), brightness(0.03f));
            case FilterIds.SWEET: return steps(whiteBalance(4600f), contrast(1.06f));
            case FilterIds.HAPPY: return steps(brightness(0.08f), saturation(0.8f), fade(0.1f));
            case FilterIds.ALIGHT: return steps(brightness(-0.05f), contrast(1.12f), saturation(0.9f));
            case FilterIds.PLEASURE: return steps(whiteBalance(4400f), saturation(0.85f), contrast(1.1f));
            case FilterIds.MIRACLE: return steps(whiteBalance(5700f), saturation(1.15f), brightness(0.02f));
            case FilterIds.TENDER: return steps(fade(0.12f), saturation(0.9f), rgb(1.03f, 1f, 0.97f));
            case FilterIds.SEI: return steps(new GPUImageHueFilter(10f), saturation(1.05f));
            case FilterIds.SUNRISE: return steps(whiteBalance(6500f), brightness(0.04f));
            case FilterIds.WIND: return steps(whiteBalance(4200f), fade(0.06f), saturation(0.9f));
            case FilterIds.EMERALD: return steps(rgb(0.9f, 1.08f, 1f), contrast(1.1f));
            case FilterIds.CLASSIC: return steps(new GPUImageSepiaFilter(0.2f), contrast(1.1f));
            case FilterIds.FLORAL: return steps(rgb(1.08f, 1f, 0.92f), saturation(1.1f));
            case FilterIds.FRESH: return steps(saturation(1.2f), brightness(0.03f), rgb(0.98f, 1.02f, 1.02f));
            case FilterIds.WALDEN: return steps(whiteBalance(5400f), rgb(1f, 1.03f, 0.92f), fade(0.05f));
            case FilterIds.ONCE: return steps(new GPUImageSepiaFilter(0.15f), fade(0.14f), vignette(0.4f));
            case FilterIds.LOMO: return steps(contrast(1.3f), saturation(1.2f), vignette(0.8f));
            case FilterIds.LIGHT: return steps(brightness(0.1f), contrast(0.95f));
            case FilterIds.PROL: return steps(contrast(1.2f), whiteBalance(5300f), highlightShadow(0.2f, 0.9f));
            case FilterIds.MOMENT: return steps(fade(0.08f), rgb(1f, 0.98f, 1.06f));
            case FilterIds.NASH: return steps(rgb(1.05f, 1f, 0.9f), fade(0.1f), contrast(1.05f));
            case FilterIds.TOAST: return steps(whiteBalance(6800f), contrast(1.1f), vignette(0.5f));
            case FilterIds.UTO: return steps(new GPUImageHueFilter(-10f), fade(0.06f));
            case FilterIds.SUNSHINE: return steps(whiteBalance(6000f), saturation(1.1f), brightness(0.05f));
            case FilterIds.CALM: return steps(saturation(0.75f), fade(0.06f), rgb(0.98f, 1f, 1.04f));
            case FilterIds.SHINE: return steps(highlightShadow(0.3f, 1f), brightness(0.05f), contrast(1.05f));
            case FilterIds.LATTE: return steps(new GPUImageSepiaFilter(0.25f), brightness(0.04f), saturation(0.9f));
            case FilterIds.BLUES: return steps(rgb(0.92f, 0.98f, 1.1f), contrast(1.05f));
            case FilterIds.ECHO: return steps(saturation(0.6f), contrast(1.15f));
            case FilterIds.MOME: return steps(fade(0.16f), rgb(1.02f, 1f, 0.96f));
            case FilterIds.GRASS: return steps(rgb(0.98f, 1.1f, 0.9f), saturation(1.1f));
            case FilterIds.CHERRY: return steps(rgb(1.12f, 0.95f, 0.98f), contrast(1.06f));
            case FilterIds.SUNSET: return steps(whiteBalance(7000f), rgb(1.05f, 0.95f, 0.9f), vignette(0.35f));
            case FilterIds.LORD: return steps(contrast(1.25f), saturation(0.8f), brightness(-0.04f));
            case FilterIds.FRIDAY: return steps(whiteBalance(5200f), contrast(1.08f), saturation(1.06f));
            case FilterIds.TIME: return steps(new GPUImageMonochromeFilter(0.9f, new float[] {0.6f, 0.45f, 0.3f}), fade(0.05f));
            case FilterIds.PT: return steps(contrast(1.4f), saturation(1.5f));
            // The three sketch ids share the sketch filter; two of them add a contrast or
            // brightness step after it.
            case FilterIds.SKETCH1: return steps(new GPUImageSketchFilter());
            case FilterIds.SKETCH2: return steps(new GPUImageSketchFilter(), contrast(1.5f));
            case FilterIds.SKETCH3: return steps(new GPUImageSketchFilter(), brightness(-0.1f));
            // ORIGINAL, NONE, DEFAULT and every unknown id land here, so build adds no look step
            // for them.
            default: return null;
        }
    }

    private static GPUImageFilter steps(GPUImageFilter... filters) {
        // Even a single filter is wrapped in a group, so every look is the same kind of object.
        return new GPUImageFilterGroup(Arrays.asList(filters));
    }

    private static GPUImageFilter brightness(float brightness) {
        return new GPUImageBrightnessFilter(brightness);
    }

    private static GPUImageFilter contrast(float contrast) {
        return new GPUImageContrastFilter(contrast);
    }

    private static GPUImageFilter saturation(float saturation) {
        return new GPUImageSaturationFilter(saturation);
    }

    private static GPUImageFilter rgb(float red, float green, float blue) {
        return new GPUImageRGBFilter(red, green, blue);
    }

    private static GPUImageFilter whiteBalance(float temperature) {
        // Tint is fixed at 0, so the looks change only the temperature.
        return new GPUImageWhiteBalanceFilter(temperature, 0f);
    }

    private static GPUImageFilter highlightShadow(float shadows, float highlights) {
        return new GPUImageHighlightShadowFilter(shadows, highlights);
    }

    /** Lifts the blacks to the given level (0..1). */
    private static GPUImageFilter fade(float lift) {
        GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
        // The input range 0..1 and the midtone 1 are kept, and only the output's lower bound
        // rises: with lift 0.1, black becomes 10% grey and white stays white.
        levels.setMin(0f, 1f, 1f, lift, 1f);
        return levels;
    }

    /** Darkens the corners; amount 0..1. */
    private static GPUImageFilter vignette(float amount) {
        // Centred and black, with the darkening starting at 0.7 - 0.5 × amount and ending at 0.95:
        // amount 0.8 starts it at 0.3, amount 0 at 0.7.
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0f, 0f, 0f}, 0.7f - 0.5f * amount, 0.95f);
    }

    /**
     * How strongly a tint colour goes into its tones: by its alpha. Black is no colour (the tint
     * panel stores it with the bar's alpha before a dot is picked) and adds nothing.
     */
    private static float tintStrength(int color) {
        // Strength is the alpha scaled to at most 0.6, so alpha 128 gives 128/255 × 0.6 ≈ 0.30.
        // The unsigned shift keeps alpha 255 positive.
        return (color & 0xffffff) == 0 ? 0f : (color >>> 24) / 255f * 0.6f;
    }

    /** Draws what filter makes of the image over the image itself at the given opacity (0..1). */
    private static class MixFilter extends GPUImageFilter {
        private final GPUImageFilter filter;
        private final float amount;

        MixFilter(GPUImageFilter filter, float amount) {
            this.filter = filter;
            this.amount = amount;
        }

        @Override
        public Bitmap filterBitmap(Bitmap source) {
            // The wrapped filter makes its own bitmap, and a mutable ARGB copy of the source
            // serves as the background.
            Bitmap done = filter.filterBitmap(source);
            Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            // Amount 0.75 becomes alpha 191, so the filtered result covers about three quarters.
            paint.setAlpha(Math.round(amount * 255));
            new Canvas(out).drawBitmap(done, 0, 0, paint);
            // The filtered bitmap is recycled unless the filter returned its input; source itself
            // is never recycled here.
            if (done != source) done.recycle();
            return out;
        }
    }

    /** Mixes one colour into the dark tones and another into the light ones, by their alpha. */
    private static class ToneTintFilter extends GPUImageFilter {
        private final int shadowColor;
        private final int highlightColor;

        ToneTintFilter(int shadowColor, int highlightColor) {
            this.shadowColor = shadowColor;
            this.highlightColor = highlightColor;
        }

        @Override
        public Bitmap filterBitmap(Bitmap source) {
            int w = source.getWidth(), h = source.getHeight();
            int[] px = new int[w * h];
            source.getPixels(px, 0, w, 0, 0, w, h);
            float sa = tintStrength(shadowColor), ha = tintStrength(highlightColor);
            for (int i = 0; i < px.length; i++) {
                int c = px[i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // BT.601 luma weights give a brightness of 0..1.
                float lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
                // Squared weights keep each tint at its own end of the range. A black pixel takes
                // the full shadow strength and no highlight, and mid-grey takes a quarter of each.
                float ks = sa * (1f - lum) * (1f - lum), kh = ha * lum * lum;
                // The shadow tint is mixed in first, then the highlight tint into that result.
                // With weights of at most 0.6, each channel stays between its inputs, so no clamp
                // is needed.
                r = mix(mix(r, (shadowColor >> 16) & 0xff, ks), (highlightColor >> 16) & 0xff, kh);
                g = mix(mix(g, (shadowColor >> 8) & 0xff, ks), (highlightColor >> 8) & 0xff, kh);
                b = mix(mix(b, shadowColor & 0xff, ks), highlightColor & 0xff, kh);
                // The source alpha is kept.
                px[i] = (c & 0xff000000) | r << 16 | g << 8 | b;
            }
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        }

        private static int mix(int from, int to, float k) {
            // A linear step from from toward to by k, rounded; k 0 keeps from.
            return Math.round(from + (to - from) * k);
        }
    }

    /** Film grain of the given amount (0..1); the same grain on every render of one size. */
    private static class GrainFilter extends GPUImageFilter {
        private final float amount;

        GrainFilter(float amount) {
            this.amount = amount;
        }

        @Override
        public Bitmap filterBitmap(Bitmap source) {
            int w = source.getWidth(), h = source.getHeight();
            int[] px = new int[w * h];
            source.getPixels(px, 0, w, 0, 0, w, h);
            // The seed depends only on width and height; 1080 × 1920 gives 35400.
            Random random = new Random(w * 31L + h);
            for (int i = 0; i < px.length; i++) {
                // Gaussian noise with a spread of amount × 32 levels, for example 16 at amount
                // 0.5.
                int n = (int) Math.round(random.nextGaussian() * amount * 32);
                int c = px[i];
                // The same offset on all three channels makes the grain colourless; each channel
                // is clamped to 0..255 and alpha is kept.
                px[i] = (c & 0xff000000) | clamp(((c >> 16) & 0xff) + n) << 16 | clamp(((c >> 8) & 0xff) + n) << 8 | clamp((c & 0xff) + n);
            }
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        }

        private static int clamp(int v) {
            return Math.max(0, Math.min(255, v));
        }
    }
}
