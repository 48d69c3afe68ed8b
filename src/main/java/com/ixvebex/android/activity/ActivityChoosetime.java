/*
 * Shows the "shooting time" title bar and closes when either the back row or the title icon is
 * tapped. It also keeps the pgid and serverid string extras and an ACache handle in fields.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvebex.android.R;
import com.ixvebex.android.utils.ACache;

public class ActivityChoosetime extends Activity implements View.OnClickListener {
	private LinearLayout backlinear;

	private String pgid, serverid;
	private ACache mACache;
	private TextView mTitleCenter;
	private TextView mTittlLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_time);
		initView();
		mACache = ACache.get(this);
		// getStringExtra returns null when the extra is missing or was put with another type.
		pgid = getIntent().getStringExtra("pgid");
		serverid = getIntent().getStringExtra("serverid");
		// The title icon is drawn with the icon font from assets.
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
		mTittlLeft.setTypeface(iconfont);
	}

	private void initView() {
		backlinear = (LinearLayout) findViewById(R.id.back_linear);
		mTitleCenter = (TextView) findViewById(R.id.title_textView);
		mTittlLeft = (TextView) findViewById(R.id.title_image);
		mTittlLeft.setOnClickListener(this);
		backlinear.setOnClickListener(this);
		mTitleCenter.setText("拍摄时间");
	}

	/**
	 * Both the back row and the title icon simply finish the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_linear:
				finish();
				break;
			case R.id.title_image:
				finish();
				break;
			default:
				break;
		}
	}

}
