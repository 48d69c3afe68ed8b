/*
 * Binds cloud entries into two-column grid cells, each showing a cover image and a title.
 * onCreateHolder inflates item_colud, and MyViewHolder caches the title TextView, the ImageView
 * and the enclosing LinearLayout. During binding the LinearLayout gets a 5-pixel margin and the
 * image is sized to a square of half Utils.getWidth. The cover is fetched through the shared
 * ImageLoader by joining a fixed host prefix with the item's cover URL. Taps on the LinearLayout
 * go to the registered listener along with the ImageView and the row position.
 */
package com.ixvebex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ColudDataInfo;
import com.ixvebex.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecylerViewAdapterColud extends GridLayoutAdapter<ColudDataInfo.Could> {
    private List<ColudDataInfo.Could> lists = new ArrayList<>();
    private ColudDataInfo.Could mCould = new ColudDataInfo.Could();
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;


    public RecylerViewAdapterColud(List items) {
        super(items);
    }

    public RecylerViewAdapterColud(List items, int headerViewRes) {
        super(items, headerViewRes);
    }

    public RecylerViewAdapterColud(List items, int headerViewRes, int footerViewRes) {
        super(items, headerViewRes, footerViewRes);
    }

    /**
     * Returns this adapter's own list field. It starts empty and is a separate object from the
     * items passed to the constructors.
     */
    public List<ColudDataInfo.Could> getLists() {
        return lists;
    }


    public void setOnItemClickLitener(OnItemClickLitener mListener) {
        this.mOnItemClickLitener = mListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_colud, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindHeaderView(View headerView) {

    }

    @Override
    protected void onBindFooterView(View footerView) {

    }

    @Override
    protected void onBindItemView(final RecyclerView.ViewHolder holder, final ColudDataInfo.Could item, final int position) {
        //设置FrameLayout中LinearLayout的margin，可以拿到LinearLayout的layoutParams
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(((MyViewHolder) holder).ll.getLayoutParams());
        //设置间距
        marginLayoutParams.setMargins(5, 5, 5, 5);
        // The params set on the LinearLayout are FrameLayout params. They carry the LinearLayout's
        // copied width and height plus the new 5-pixel margins.
        FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(marginLayoutParams);
        ((MyViewHolder) holder).ll.setLayoutParams(framelayoutParams);

        //设置FrameLayout中LinearLayout中ImageView的margin，可以拿到ImageView的layoutParams
        ViewGroup.MarginLayoutParams mlayoutParams = new ViewGroup.MarginLayoutParams(((MyViewHolder) holder).ll.getLayoutParams());
        //设置间距
        mlayoutParams.setMargins(0, 0, 0, 0);
        // The ImageView's params start from the LinearLayout's just-updated params with the
        // margins cleared, and then width and height are overwritten. If Utils.getWidth returns
        // 1080, the image is 540 by 540.
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(mlayoutParams);
        linearlayoutParams.width = Utils.getWidth(mContext) / 2;
        linearlayoutParams.height = Utils.getWidth(mContext) / 2;
        ((MyViewHolder) holder).iv.setLayoutParams(linearlayoutParams);

        ((MyViewHolder) holder).textcolud.setText(item.getTitle());


        // item.getCoverUrl() is appended exactly as it is to the fixed host prefix, and the shared
        // ImageLoader loads the result with App.mOptions.
        ImageLoader.getInstance().displayImage("http://img.photo-cloud.example/" + item.getCoverUrl(), ((MyViewHolder) holder).iv, App.mOptions);

        // A listener is attached only if one was registered before this bind. It is set on the
        // LinearLayout rather than the whole itemView, so taps outside that layout are not
        // reported.
        if (mOnItemClickLitener != null) {
            (((MyViewHolder) holder).ll).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The position is read when the tap happens, so it reflects any moves of the
                    // row since it was bound.
                    int postion = holder.getPosition();
                    mOnItemClickLitener.onItemclick(((MyViewHolder) holder).iv, postion);

                }
            });

        }
    }


    /**
     * Caches the title text, the cover image and the enclosing LinearLayout, each found by id in
     * item_colud.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textcolud;
        ImageView iv;
        LinearLayout ll;


        public MyViewHolder(View itemView) {
            super(itemView);

            textcolud = (TextView) itemView.findViewById(R.id.colud_text);
            iv = (ImageView) itemView.findViewById(R.id.image);
            ll = (LinearLayout) itemView.findViewById(R.id.show_linearlayout);


        }
    }


    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }
}
