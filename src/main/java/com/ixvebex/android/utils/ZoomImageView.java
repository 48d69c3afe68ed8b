/*
 * An ImageView that zooms between 1x and 4x: a pinch scales around the fingers, a double tap
 * switches between fit and 2x, and a drag pans only while zoomed. Both gesture detectors get every
 * touch, and both drive zoomTo, which keeps mScale in step with the image matrix. At 1x the view
 * shows the image fitted by FIT_CENTER; above it the view uses mMatrix.
 */
package com.ixvebex.android.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放，双击在原图和两倍之间切换，放大后可拖动
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1x goes back to fit, and 1x goes to 2x around the tap.
				zoomTo(mScale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale > 1f) {
					mMatrix.postTranslate(-dx, -dy);
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	/** 当前缩放倍数 */
	public float getScale() {
		return mScale;
	}

	/** 以 (x, y) 为中心缩放到 scale 倍（1 到 4 倍） */
	public void zoomTo(float scale, float x, float y) {
		// Clamped first, so a pinch to 5x stops at 4x and a pinch below 1x returns to fit.
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// Back at 1x the view is fitted again and any pan is dropped; mMatrix is reloaded from the
		// fitted view on the next zoom.
		if (scale == 1f) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			// The fitted matrix is copied only when leaving fit, so the first zoom starts from the
			// image as shown and not from the identity.
			if (getScaleType() != ScaleType.MATRIX) {
				// 从适应屏幕的显示开始缩放
				mMatrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			// The factor is relative to the current scale: going from 2x to 3x posts 1.5.
			mMatrix.postScale(scale / mScale, scale / mScale, x, y);
			setImageMatrix(mMatrix);
		}
		mScale = scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Every touch is consumed, so the parent never receives these events.
		return true;
	}
}
