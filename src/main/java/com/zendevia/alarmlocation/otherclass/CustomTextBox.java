/*
 * A TextView with a one-pixel text shadow, offset one pixel down, that is white normally and dark
 * green while the view is pressed or focused. The colour is recomputed on every drawable-state
 * change. The two colours are static, so every instance shares them.
 */
package com.zendevia.alarmlocation.otherclass;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextBox extends TextView {
	protected static int mColorHover = Color.rgb(57, 77, 21);
	protected static int mColor = Color.rgb(255, 255, 255);

	protected static int getColor() {
		return mColor;
	}

	protected static int getColorHover() {
		return mColorHover;
	}

	public CustomTextBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor applies the shadow at once, so the view does not wait for its first
		// state change.
		drawableStateChanged();
	}

	public CustomTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawableStateChanged();
	}

	public CustomTextBox(Context context) {
		super(context);
		drawableStateChanged();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] states = getDrawableState();
		int currentColorShadow = getColor();
		// Any pressed or focused entry among the current states selects the hover colour; with
		// neither, the default stays.
		for (int state : states) {

			switch (state) {
			case android.R.attr.state_pressed:
				currentColorShadow = getColorHover();
				break;
			case android.R.attr.state_focused:
				currentColorShadow = getColorHover();
				break;
			}
		}
		this.setShadowLayer(1, 0, 1, currentColorShadow);
	}

}
