/*
 * Carries one set of photo filter settings: which filter is used, its level and alpha, and a block
 * of integer adjustments plus two tint colours. duplicate, copy and clone all build a new object
 * through copyFrom. sameAs compares the settings, hasAdjustments tests them against their
 * defaults, and resetAdjustments zeros most of them.
 */
package com.quaretix.photoeditor.model;

import com.quaretix.photoeditor.filter.FilterIds;

public class EditParams extends BaseState {

    //滤镜分类
    public int filterType = FilterIds.DEFAULT;
    //滤镜ID
    public int resId;
    //滤镜名称
    public String label;
    public int order;
    public int level = 0; //滤镜等级
    public int flags = 0;

    //滤镜透明度
    public float alpha = 1f;
    //是否反转
    public boolean inverted = false;

    //亮度
    public int brightness = 0;
    //对比度
    public int contrast = 0;
    //饱和度
    public int saturation = 0;
    //色调
    public int hue = 0;
    //锐度
    public int sharpness = 0;
    //暖色温
    public int warmth = 0;
    //色调
    public int tint = 0;
    //阴影
    public int shadow;
    //高光
    public int highlight;
    //暗角
    public int vignette = 0;
    //颗粒
    public int grain = 0;
    //褪色
    public int fade = 0;
    //模糊
    public int blur = 0;
    // Tint panel colours (ARGB, alpha the strength) for the shadows and the highlights
    public int shadowTint;
    public int highlightTint;

    public EditParams() {
    }

    /**
     * Leaves alpha at 1 and every adjustment at 0, so a new preset starts unadjusted.
     */
    public EditParams(int filterType, int resId, String label, int order) {
        this.filterType = filterType;
        this.resId = resId;
        this.label = label;
        this.order = order;
        this.level = 0;
    }

    /**
     * Copies the identity fields, then delegates to copyParams. The label String is shared by
     * reference.
     */
    public void copyFrom(EditParams other) {
        this.resId = other.resId;
        this.label = other.label;
        this.order = other.order;
        copyParams(other);
    }

    /**
     * Copies filter type, level, alpha, the thirteen adjustments and both tints, but not resId,
     * label, order, inverted or flags. Applying it to an existing preset therefore keeps that
     * preset's identity.
     */
    public void copyParams(EditParams other) {
        this.filterType = other.filterType;
        this.level = other.level;
        this.alpha = other.alpha;
        this.brightness = other.brightness;
        this.contrast = other.contrast;
        this.saturation = other.saturation;
        this.hue = other.hue;
        this.sharpness = other.sharpness;
        this.warmth = other.warmth;
        this.tint = other.tint;
        this.shadow = other.shadow;
        this.highlight = other.highlight;
        this.vignette = other.vignette;
        this.grain = other.grain;
        this.fade = other.fade;
        this.blur = other.blur;
        this.shadowTint = other.shadowTint;
        this.highlightTint = other.highlightTint;
    }

    /**
     * Since neither copy method carries inverted or flags, the result always has inverted false
     * and flags 0, whatever this object holds.
     */
    public EditParams duplicate() {
        EditParams cloned = new EditParams();
        cloned.copyFrom(this);
        return cloned;
    }

    /**
     * copy and clone both return duplicate, so all three give the same result.
     */
    @Override
    public BaseState copy() {
        return duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    /**
     * Compares the same fields that copyParams copies and ignores resId, label, order, inverted
     * and flags. alpha is matched by exact float equality, so 0.5f and a computed 0.50000006f
     * count as different.
     */
    public boolean sameAs(EditParams o) {
        return this.filterType == o.filterType &&
                this.level == o.level &&
                this.alpha == o.alpha &&
                this.brightness == o.brightness &&
                this.contrast == o.contrast &&
                this.saturation == o.saturation &&
                this.hue == o.hue &&
                this.sharpness == o.sharpness &&
                this.warmth == o.warmth &&
                this.tint == o.tint &&
                this.shadow == o.shadow &&
                this.highlight == o.highlight &&
                this.vignette == o.vignette &&
                this.grain == o.grain &&
                this.fade == o.fade &&
                this.blur == o.blur && this.shadowTint == o.shadowTint && this.highlightTint == o.highlightTint;
    }

    /**
     * alpha and inverted are not checked: a default object with alpha set to 0.5 still returns
     * false, while level 1 alone returns true.
     */
    public boolean hasAdjustments() {
        return filterType != FilterIds.DEFAULT ||
                level > 0 ||
                brightness != 0 ||
                contrast != 0 ||
                saturation != 0 ||
                hue != 0 ||
                sharpness != 0 ||
                warmth != 0 ||
                tint != 0 ||
                shadow != 0 ||
                highlight != 0 ||
                vignette != 0 ||
                grain != 0 ||
                fade != 0 ||
                blur != 0 || shadowTint != 0 || highlightTint != 0;
    }

    /**
     * shadowTint and highlightTint are not cleared, so hasAdjustments can still return true
     * afterwards if either one is non-zero.
     */
    public void resetAdjustments() {
        // 保持 filterType/level/alpha/inverted 不变，只清零细项调节
        brightness = 0;
        contrast = 0;
        saturation = 0;
        hue = 0;
        sharpness = 0;
        warmth = 0;
        tint = 0;
        shadow = 0;
        highlight = 0;
        vignette = 0;
        grain = 0;
        fade = 0;
        blur = 0;
    }
}
