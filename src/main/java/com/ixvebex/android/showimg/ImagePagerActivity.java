/*
 * Shows a list of image urls as swipeable full-screen pages and keeps a position label such as
 * 3/10 in step with the current page. Each page is a ZoomView that loads its image through the
 * shared ImageLoader with App.mOptions. The adapter creates and removes pages as the pager moves,
 * so each page has its own zoom state, which is lost when that page is destroyed.
 */
package com.ixvebex.android.showimg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 大图浏览：左右翻页，双指缩放。extras：image_urls 图片地址，image_index 从 0 起的当前位置
 */
public class ImagePagerActivity extends Activity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView mIndicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// A missing extra becomes an empty list, so the adapter's count and the label never read a
		// null list.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity is the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomView iv = new ZoomView(container.getContext());
				iv.setTag(urls.get(position));
				ImageLoader.getInstance().displayImage(urls.get(position), iv, App.mOptions);
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		mPager.setCurrentItem(index);
		// Set directly, so the label is filled without relying on a page-change callback for the
		// first page.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so page 0 of 5 shows 1/5.
		mIndicator.setText((position + 1) + "/" + urls.size());
	}

	/** 可双指缩放的图片 */
	static class ZoomView extends ImageView {
		private final Matrix matrix = new Matrix();
		private float scale = 1f;
		private final ScaleGestureDetector detector;

		ZoomView(Context context) {
			super(context);
			setScaleType(ScaleType.FIT_CENTER);
			detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector d) {
					// The new scale is clamped to 1 through 4: from 2 with factor 1.5 it becomes
					// 3; from 3.5 with factor 1.5 it is held at 4.
					float s = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
					if (s == 1f) {
						// Back at 1, the matrix is dropped and the view returns to fitting the
						// whole image.
						setScaleType(ScaleType.FIT_CENTER);
					} else {
						setScaleType(ScaleType.MATRIX);
						// The current image matrix is the fit-center one on the first zoom step,
						// so the picture starts from where it was shown.
						matrix.set(getImageMatrix());
						// Only the ratio is applied on top of the current matrix: going from 3.5
						// to 4 scales by about 1.14 around the fingers' focus point.
						matrix.postScale(s / scale, s / scale, d.getFocusX(), d.getFocusY());
						setImageMatrix(matrix);
					}
					scale = s;
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			detector.onTouchEvent(event);
			// Always returns true, so the view keeps getting the rest of a gesture after its first
			// event.
			return true;
		}
	}
}
