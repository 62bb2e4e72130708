package com.quaretix.photoeditor.text.controller;

import android.graphics.Typeface;

import com.quaretix.photoeditor.contract.EditCallbacks.DecorationListener;
import com.quaretix.photoeditor.contract.EditCallbacks.MarkListener;
import com.quaretix.photoeditor.items.model.ShapeItem;

/**
 * Applies text edits to one ShapeItem and notifies the listener after each change, so the
 * decoration is cleared.
 */
public class TextStyleController implements MarkListener, TextStyleable {
	private ShapeItem element;
	private DecorationListener callback;

	public TextStyleController(ShapeItem window, DecorationListener callback) {
		this.element = window;
		this.callback = callback;
	}

	@Override
	public void setBaseState(int state) {
		this.element = null;
		this.callback.setDecorationEnabled(true);
	}

	@Override
	public void setBaseMode(int mode) {}

	public ShapeItem getElement() {
		return element;
	}

	public void updateText(String text, Typeface typeface) {
		this.element.setFontName(text);
		this.element.setTypeface(typeface);
		notifyChanged();
	}

	public void updateColorAndSize(int color, float size) {
		this.element.setTextColor(color);
		this.element.setColorOffset(size);
		notifyChanged();
	}

	public void setEnabledFlag(boolean bold) {
		this.element.setShadowEnabled(bold);
		notifyChanged();
	}

	public void updateStrokeColorAndWidth(int color, float width) {
		this.element.setShadowColor(color);
		this.element.setShadowColorOffset(width);
		notifyChanged();
	}

	public void setScale(float scale) {
		// Values outside [-10, 10] leave the element unchanged and send no notification; one value
		// is used for both axes.
		if (scale < -10 || scale > 10) return;
		this.element.setShadowSpace(scale);
		notifyChanged();
	}

	public void setRotation(float angle) {
		if (angle < 0 || angle > 5) return;
		this.element.setShadowRadius(angle);
		notifyChanged();
	}

	public void setBackgroundColor(int color) {
		this.element.setBgColor(color);
		notifyChanged();
	}

	public void updateAlphaAndOpacity(int alpha, float opacity) {
		this.element.setAlpha(alpha);
		this.element.setOpacity(opacity);
		notifyChanged();
	}

	public float getCenterX() {
		return this.element.getColorOffset();
	}

	public float getCenterY() {
		return this.element.getOpacity();
	}

	public float getAngle() {
		return this.element.getShadowColorOffset();
	}

	/**
	 * Every update ends here, so the listener clears the decoration on each change to the element.
	 */
	private void notifyChanged() {
		this.callback.clearDecoration();
	}
}
