/*
 * Applies text styling to one ShapeItem for the style UI: each setter writes its value into the
 * item and then calls the listener's clearDecoration, and the getters read current values back.
 * revertEdit drops the item and asks the listener to deselect with true. The setters and getters
 * dereference the item, so they require it to be non-null. commitEdit does nothing.
 */
package com.quaretix.photoeditor.text.controller;

import android.graphics.Typeface;

import com.quaretix.photoeditor.contract.EditCallbacks.DecorationListener;
import com.quaretix.photoeditor.contract.EditCallbacks.MarkListener;
import com.quaretix.photoeditor.items.model.ShapeItem;

public class TextStyleController implements MarkListener, TextStyleable {
	private ShapeItem element;
	private DecorationListener callback;

	public TextStyleController(ShapeItem item, DecorationListener callback) {
		this.element = item;
		this.callback = callback;
	}

	@Override
	public void revertEdit(int state) {
		this.element = null;
		this.callback.deselectItem(true);
	}

	@Override
	public void commitEdit(int mode) {}

	public ShapeItem getElement() {
		return element;
	}

	public void setFont(String fontName, Typeface typeface) {
		this.element.setFontName(fontName);
		this.element.setTypeface(typeface);
		notifyChanged();
	}

	public void setTextColor(int color, float barOffset) {
		this.element.setTextColor(color);
		this.element.setColorOffset(barOffset);
		notifyChanged();
	}

	public void setShadowEnabled(boolean enabled) {
		this.element.setShadowEnabled(enabled);
		notifyChanged();
	}

	public void setShadowColor(int color, float barOffset) {
		this.element.setShadowColor(color);
		this.element.setShadowColorOffset(barOffset);
		notifyChanged();
	}

	public void setShadowSpace(float space) {
		// Values outside -10 to 10 are ignored without notice: no change and no notification.
		if (space < -10 || space > 10) return;
		this.element.setShadowSpace(space);
		notifyChanged();
	}

	public void setShadowRadius(float radius) {
		// The radius is accepted only from 0 to 5 inclusive; any other value is dropped without
		// notifying.
		if (radius < 0 || radius > 5) return;
		this.element.setShadowRadius(radius);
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

	public float getColorOffset() {
		return this.element.getColorOffset();
	}

	public float getOpacity() {
		return this.element.getOpacity();
	}

	public float getShadowColorOffset() {
		return this.element.getShadowColorOffset();
	}

	/**
	 * Each style change that gets applied ends here, so the listener learns of it through
	 * clearDecoration.
	 */
	private void notifyChanged() {
		this.callback.clearDecoration();
	}
}
