/*
 * Shows one image in a zoomable view, loaded by URL through the shared image loader. The view's
 * height is set from the "width" and "height" extras so the picture keeps its proportions.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.Utils;
import com.ixvebex.android.utils.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示大图页面
 */
public class ShowBIgImage extends Activity {

    private ZoomImageView mTouchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_image);
        mTouchImageView = (ZoomImageView) findViewById(R.id.touchimage);
        Intent intent=getIntent();
        // URL of the image to load; both size extras default to 0 when missing.
        String url=intent.getStringExtra("url");
        int width=intent.getIntExtra("width",0);
        int height=intent.getIntExtra("height",0);
        ViewGroup.LayoutParams params = mTouchImageView.getLayoutParams();
        // Keeps the aspect ratio by scaling to Utils.getWidth. For example, 1080 * 600 / 800 =
        // 810. Without a "width" extra the layout's height stays.
        if (width != 0) {
            int  height1=com.ixvebex.android.utils.Utils.getWidth(this)*height/width;
            params.height=height1;
            mTouchImageView.setLayoutParams(params);
        }
        // Loads asynchronously into the resized view with the app-wide display options in
        // App.mOptions.
        ImageLoader.getInstance().displayImage(url,mTouchImageView, App.mOptions);
    }


}
