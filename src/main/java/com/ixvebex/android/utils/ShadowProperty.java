/*
 * Fluent holder for a shadow color and radius; the setters return this so calls can be chained.
 */
package com.ixvebex.android.utils;

/**
 * 阴影参数：颜色和半径
 */
public class ShadowProperty {

	private int shadowColor;
	private int shadowRadius;

	public ShadowProperty setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		return this;
	}

	public ShadowProperty setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
		return this;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	/** 阴影占去的边距 */
	public int getShadowOffset() {
		// The offset is simply the radius, which is used as both inset and padding.
		return shadowRadius;
	}
}
