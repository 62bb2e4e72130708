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
 * (strength 0..100), the look startX mixed with the photo by alpha (the share of the original,
 * 0..1), then the fine adjustments in extras (ranges in FilterOptions). A neutral value adds no
 * step, so ORIGINAL without adjustments leaves the photo unchanged; so does enabled false.
 */
public class FilterBuilder {

    public static GPUImageFilter build(Context context, FilterSettings settings) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (!settings.enabled) return group;
        if (settings.strength > 0) {
            group.addFilter(new MixFilter(new GPUImageBilateralFilter(4f), Math.min(settings.strength, 100) / 100f));
        }
        GPUImageFilter look = look(settings.startX);
        if (look != null && settings.alpha < 1f) {
            group.addFilter(settings.alpha > 0f ? new MixFilter(look, 1f - settings.alpha) : look);
        }
        FilterOptions o = settings.extras;
        if (o.brightness != 0) group.addFilter(bri(o.brightness / 400f));
        if (o.contrast != 0) group.addFilter(con(1f + o.contrast / 200f));
        if (o.saturation != 0) group.addFilter(sat(1f + o.saturation / 100f));
        if (o.hue != 0) group.addFilter(new GPUImageHueFilter(o.hue * 1.8f));
        if (o.warmth != 0 || o.tint != 0) group.addFilter(new GPUImageWhiteBalanceFilter(5000f + o.warmth * 20f, o.tint));
        if (o.shadow != 0 || o.highlight != 0) group.addFilter(hs(o.shadow / 100f, 1f + o.highlight / 100f));
        if (o.fade != 0) group.addFilter(fade(o.fade / 400f));
        if (o.sharpness != 0) group.addFilter(new GPUImageSharpenFilter(o.sharpness / 50f));
        if (o.blur != 0) group.addFilter(new GPUImageGaussianBlurFilter(o.blur / 25f));
        if (o.vignette != 0) group.addFilter(vig(o.vignette / 100f));
        if (o.grain != 0) group.addFilter(new GrainFilter(o.grain / 100f));
        if (tone(o.shadowTint) > 0f || tone(o.highlightTint) > 0f) group.addFilter(new ToneTintFilter(o.shadowTint, o.highlightTint));
        return group;
    }

    /** The look of a filter id; null for ORIGINAL (also NONE and DEFAULT) and unknown ids. */
    private static GPUImageFilter look(int filterId) {
        switch (filterId) {
            case FilterIds.FAIRYTALE: return steps(bri(0.05f), sat(0.85f), rgb(1f, 0.95f, 1.05f), fade(0.08f));
            case FilterIds.ALICE: return steps(rgb(1.05f, 0.97f, 1.05f), con(1.05f), bri(0.04f));
            case FilterIds.SIERRA: return steps(warm(5800f), fade(0.15f), con(0.9f), sat(0.9f));
            case FilterIds.INKWELL: return steps(new GPUImageGrayscaleFilter(), con(1.2f));
            case FilterIds.EVA: return steps(warm(5500f), bri(0.03f), sat(1.05f));
            case FilterIds.STORY: return steps(new GPUImageSepiaFilter(0.35f), fade(0.1f));
            case FilterIds.EVERGREEN: return steps(rgb(0.95f, 1.08f, 0.97f), sat(1.1f));
            case FilterIds.DIAMOND: return steps(con(1.15f), sat(1.15f), bri(0.02f));
            case FilterIds.VALENCIA: return steps(warm(6200f), fade(0.1f), bri(0.03f), con(1.05f));
            case FilterIds.ROMANCE: return steps(rgb(1.08f, 0.96f, 1f), fade(0.05f));
            case FilterIds.GLEAM: return steps(new GPUImageHueFilter(-8f), sat(1.1f), bri(0.03f));
            case FilterIds.YOUTH: return steps(rgb(0.96f, 1.06f, 1f), con(1.05f));
            case FilterIds.PURITY: return steps(rgb(0.95f, 1.05f, 1.03f), bri(0.04f));
            case FilterIds.ADORE: return steps(bri(0.06f), con(1.08f), warm(5300f));
            case FilterIds.HEART: return steps(rgb(1.06f, 0.98f, 1.02f), sat(1.08f));
            case FilterIds.TAMED: return steps(fade(0.06f), sat(1.12f), bri(0.02f));
            case FilterIds.PERFUME: return steps(rgb(1.06f, 0.97f, 1.04f), fade(0.08f), bri(0.03f));
            case FilterIds.SWEET: return steps(warm(4600f), con(1.06f));
            case FilterIds.HAPPY: return steps(bri(0.08f), sat(0.8f), fade(0.1f));
            case FilterIds.ALIGHT: return steps(bri(-0.05f), con(1.12f), sat(0.9f));
            case FilterIds.PLEASURE: return steps(warm(4400f), sat(0.85f), con(1.1f));
            case FilterIds.MIRACLE: return steps(warm(5700f), sat(1.15f), bri(0.02f));
            case FilterIds.TENDER: return steps(fade(0.12f), sat(0.9f), rgb(1.03f, 1f, 0.97f));
            case FilterIds.SEI: return steps(new GPUImageHueFilter(10f), sat(1.05f));
            case FilterIds.SUNRISE: return steps(warm(6500f), bri(0.04f));
            case FilterIds.WIND: return steps(warm(4200f), fade(0.06f), sat(0.9f));
            case FilterIds.EMERALD: return steps(rgb(0.9f, 1.08f, 1f), con(1.1f));
            case FilterIds.CLASSIC: return steps(new GPUImageSepiaFilter(0.2f), con(1.1f));
            case FilterIds.FLORAL: return steps(rgb(1.08f, 1f, 0.92f), sat(1.1f));
            case FilterIds.FRESH: return steps(sat(1.2f), bri(0.03f), rgb(0.98f, 1.02f, 1.02f));
            case FilterIds.WALDEN: return steps(warm(5400f), rgb(1f, 1.03f, 0.92f), fade(0.05f));
            case FilterIds.ONCE: return steps(new GPUImageSepiaFilter(0.15f), fade(0.14f), vig(0.4f));
            case FilterIds.LOMO: return steps(con(1.3f), sat(1.2f), vig(0.8f));
            case FilterIds.LIGHT: return steps(bri(0.1f), con(0.95f));
            case FilterIds.PROL: return steps(con(1.2f), warm(5300f), hs(0.2f, 0.9f));
            case FilterIds.MOMENT: return steps(fade(0.08f), rgb(1f, 0.98f, 1.06f));
            case FilterIds.NASH: return steps(rgb(1.05f, 1f, 0.9f), fade(0.1f), con(1.05f));
            case FilterIds.TOAST: return steps(warm(6800f), con(1.1f), vig(0.5f));
            case FilterIds.UTO: return steps(new GPUImageHueFilter(-10f), fade(0.06f));
            case FilterIds.SUNSHINE: return steps(warm(6000f), sat(1.1f), bri(0.05f));
            case FilterIds.CALM: return steps(sat(0.75f), fade(0.06f), rgb(0.98f, 1f, 1.04f));
            case FilterIds.SHINE: return steps(hs(0.3f, 1f), bri(0.05f), con(1.05f));
            case FilterIds.LATTE: return steps(new GPUImageSepiaFilter(0.25f), bri(0.04f), sat(0.9f));
            case FilterIds.BLUES: return steps(rgb(0.92f, 0.98f, 1.1f), con(1.05f));
            case FilterIds.ECHO: return steps(sat(0.6f), con(1.15f));
            case FilterIds.MOME: return steps(fade(0.16f), rgb(1.02f, 1f, 0.96f));
            case FilterIds.GRASS: return steps(rgb(0.98f, 1.1f, 0.9f), sat(1.1f));
            case FilterIds.CHERRY: return steps(rgb(1.12f, 0.95f, 0.98f), con(1.06f));
            case FilterIds.SUNSET: return steps(warm(7000f), rgb(1.05f, 0.95f, 0.9f), vig(0.35f));
            case FilterIds.LORD: return steps(con(1.25f), sat(0.8f), bri(-0.04f));
            case FilterIds.FRIDAY: return steps(warm(5200f), con(1.08f), sat(1.06f));
            case FilterIds.TIME: return steps(new GPUImageMonochromeFilter(0.9f, new float[] {0.6f, 0.45f, 0.3f}), fade(0.05f));
            case FilterIds.PT: return steps(con(1.4f), sat(1.5f));
            case FilterIds.SKETCH1: return steps(new GPUImageSketchFilter());
            case FilterIds.SKETCH2: return steps(new GPUImageSketchFilter(), con(1.5f));
            case FilterIds.SKETCH3: return steps(new GPUImageSketchFilter(), bri(-0.1f));
            default: return null;
        }
    }

    private static GPUImageFilter steps(GPUImageFilter... filters) {
        return new GPUImageFilterGroup(Arrays.asList(filters));
    }

    private static GPUImageFilter bri(float brightness) {
        return new GPUImageBrightnessFilter(brightness);
    }

    private static GPUImageFilter con(float contrast) {
        return new GPUImageContrastFilter(contrast);
    }

    private static GPUImageFilter sat(float saturation) {
        return new GPUImageSaturationFilter(saturation);
    }

    private static GPUImageFilter rgb(float red, float green, float blue) {
        return new GPUImageRGBFilter(red, green, blue);
    }

    private static GPUImageFilter warm(float temperature) {
        return new GPUImageWhiteBalanceFilter(temperature, 0f);
    }

    private static GPUImageFilter hs(float shadows, float highlights) {
        return new GPUImageHighlightShadowFilter(shadows, highlights);
    }

    /** Lifts the blacks to the given level (0..1). */
    private static GPUImageFilter fade(float lift) {
        GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
        levels.setMin(0f, 1f, 1f, lift, 1f);
        return levels;
    }

    /** Darkens the corners; amount 0..1. */
    private static GPUImageFilter vig(float amount) {
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0f, 0f, 0f}, 0.7f - 0.5f * amount, 0.95f);
    }

    /**
     * How strongly a tint colour goes into its tones: by its alpha. Black is no colour (the tint
     * panel stores it with the bar's alpha before a dot is picked) and adds nothing.
     */
    private static float tone(int color) {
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
            Bitmap done = filter.filterBitmap(source);
            Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setAlpha(Math.round(amount * 255));
            new Canvas(out).drawBitmap(done, 0, 0, paint);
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
            float sa = tone(shadowColor), ha = tone(highlightColor);
            for (int i = 0; i < px.length; i++) {
                int c = px[i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                float lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
                float ks = sa * (1f - lum) * (1f - lum), kh = ha * lum * lum;
                r = mix(mix(r, (shadowColor >> 16) & 0xff, ks), (highlightColor >> 16) & 0xff, kh);
                g = mix(mix(g, (shadowColor >> 8) & 0xff, ks), (highlightColor >> 8) & 0xff, kh);
                b = mix(mix(b, shadowColor & 0xff, ks), highlightColor & 0xff, kh);
                px[i] = (c & 0xff000000) | r << 16 | g << 8 | b;
            }
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        }

        private static int mix(int from, int to, float k) {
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
            Random random = new Random(w * 31L + h);
            for (int i = 0; i < px.length; i++) {
                int n = (int) Math.round(random.nextGaussian() * amount * 32);
                int c = px[i];
                px[i] = (c & 0xff000000) | clamp(((c >> 16) & 0xff) + n) << 16 | clamp(((c >> 8) & 0xff) + n) << 8 | clamp((c & 0xff) + n);
            }
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        }

        private static int clamp(int v) {
            return Math.max(0, Math.min(255, v));
        }
    }
}
