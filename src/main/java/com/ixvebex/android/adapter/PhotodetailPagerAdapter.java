/*
 * Shows one zoomable photo per URL in a ViewPager. Each page is a new ZoomImageView created when
 * the pager asks for it, tagged with the id at the same index, loaded through the shared image
 * loader with App.mOptions and removed when the pager destroys it. The view itself serves as the
 * page key.
 */
package com.ixvebex.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 作品照片详情的翻页适配器：每页一张可缩放的照片
 */
public class PhotodetailPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mUrls;
    private ArrayList<String> mIds;
    private String mWorkId;

    public PhotodetailPagerAdapter(Context context, ArrayList<String> urls, ArrayList<String> ids, String workid) {
        this.mContext = context;
        this.mUrls = urls;
        this.mIds = ids;
        this.mWorkId = workid;
    }

    @Override
    public int getCount() {
        // A null URL list gives no pages.
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView image = new ZoomImageView(mContext);
        // The id at the same index becomes the tag, so the id list must be at least as long as the
        // URL list.
        image.setTag(mIds.get(position));
        ImageLoader.getInstance().displayImage(mUrls.get(position), image, App.mOptions);
        // Added at full size; the returned view is the key isViewFromObject compares against.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
