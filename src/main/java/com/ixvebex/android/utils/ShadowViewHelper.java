/*
 * Replaces a view's background with a two-layer drawable and widens its padding to make room for
 * the shadow border.
 */
package com.ixvebex.android.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * 给控件加一圈阴影：阴影色的底层，内缩阴影半径后是原来的背景
 */
public class ShadowViewHelper {

	public static ShadowViewHelper bindShadowHelper(ShadowProperty shadowProperty, View view) {
		int r = shadowProperty.getShadowOffset();
		// When the view has no background, white is used as the inner layer.
		Drawable bg = view.getBackground() != null ? view.getBackground() : new ColorDrawable(0xffffffff);
		LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(shadowProperty.getShadowColor()), bg});
		layers.setLayerInset(1, r, r, r, r);
		view.setBackground(layers);
		// Padding grows by r on every side: r 4 and a left padding of 8 give 12. Calling again
		// adds another layer and more padding.
		view.setPadding(view.getPaddingLeft() + r, view.getPaddingTop() + r, view.getPaddingRight() + r, view.getPaddingBottom() + r);
		return new ShadowViewHelper();
	}
}
