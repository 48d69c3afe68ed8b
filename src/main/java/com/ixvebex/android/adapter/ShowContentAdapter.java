/*
 * Pages through album photos, one page per ImageDetailInfo plus a trailing footer page for loading
 * more. The item list belongs to the adapter and is refilled on the main thread through
 * setContentItemLst, and getItemPosition makes every notify rebuild all pages from it. Each photo
 * page sizes its height to the screen width and the photo's aspect ratio, shows like and comment
 * counts, and opens ImagePagerActivity with that one URL when tapped.
 */
package com.ixvebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.showimg.ImagePagerActivity;
import com.ixvebex.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动相册照片详情的翻页适配器：照片、点赞数、评论数；最后一页是加载更多
 */
public class ShowContentAdapter extends PagerAdapter {

    private final Context mContext;
    private String islogin;
    private String token;
    private final String actid, speid, password;
    /**
     * Items are copied into this final list, so the caller's list is not held; getContentItemLst
     * returns this live list itself.
     */
    private final List<ImageDetailInfo> mContentItemLst = new ArrayList<ImageDetailInfo>();
    private List<Map<String, Object>> mCommentLst = new ArrayList<Map<String, Object>>();
    /**
     * Tied to the main looper, so list changes and the notify run on the UI thread whichever
     * thread calls in.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public ShowContentAdapter(Context con, String islogin, String token, String actid, String speid, String password) {
        mContext = con;
        this.islogin = islogin;
        this.token = token;
        this.actid = actid;
        this.speid = speid;
        this.password = password;
    }

    public void setContentItemLst(final List<ImageDetailInfo> items) {
        // Posted, so the change lands later rather than by the time this returns; a read of
        // getContentItemLst right after may still see the old items.
        mUiHandler.post(new Runnable() {
            public void run() {
                // Skips the copy when the adapter's own list is passed back, e.g. after editing it
                // in place; clearing first would otherwise empty both.
                if (items != mContentItemLst) {
                    mContentItemLst.clear();
                    mContentItemLst.addAll(items);
                }
                notifyDataSetChanged();
            }
        });
    }

    public List<ImageDetailInfo> getContentItemLst() {
        return mContentItemLst;
    }

    /**
     * Unlike setContentItemLst, this keeps the caller's list itself, notifies at once on the
     * calling thread, and returns the same list.
     */
    public List<Map<String, Object>> setCommentLst(List<Map<String, Object>> dataSource) {
        mCommentLst = dataSource;
        notifyDataSetChanged();
        return dataSource;
    }

    @Override
    public int getCount() {
        // One extra page for the footer, so an empty list still shows one page.
        return mContentItemLst.size() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view;
        // The position one past the last item is the footer page.
        if (position == mContentItemLst.size()) {
            view = inflater.inflate(R.layout.footerview1, container, false);
        } else {
            ImageDetailInfo item = mContentItemLst.get(position);
            view = inflater.inflate(R.layout.item_show_photo, container, false);
            ImageView photo = (ImageView) view.findViewById(R.id.find_detail);
            ViewGroup.LayoutParams params = photo.getLayoutParams();
            // Height follows the photo's aspect ratio at screen width in integer math, e.g. a
            // 1080-wide screen and a 4000x3000 photo give 1080*3000/4000 = 810.
            params.height = Utils.getWidth(mContext) * item.height / item.width;
            photo.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(item.imageurl, photo, App.mOptions);
            ((TextView) view.findViewById(R.id.likenum)).setText(String.valueOf(item.like));
            ((TextView) view.findViewById(R.id.commentnum)).setText(String.valueOf(item.comnum));
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urls = new ArrayList<String>();
                    // Looks the item up again at tap time by the captured position, so it reads
                    // whatever the list holds then.
                    urls.add(mContentItemLst.get(position).imageurl);
                    // The context must be an Activity, since it is cast to one to start the
                    // viewer.
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    // A one-element list with index 0 makes the viewer open on just this photo.
                    intent.putExtra("image_index", 0);
                    ((Activity) mContext).startActivity(intent);
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on each notify, so pages pick
        // up changed items and counts.
        return POSITION_NONE;
    }
}
