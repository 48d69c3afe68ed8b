/*
 * Shows a list of service entries, each with an image, a name and a price. Each image's height
 * follows the entry's stored face width and height. Unlike the grid adapters, this class extends
 * RecyclerView.Adapter directly, and its constructor's list drives both binding and getItemCount.
 * Rows are inflated from item_service, and MyViewHolder caches the name, price, image and
 * enclosing LinearLayout. A listener registered before a row is bound is attached to that row's
 * LinearLayout and receives the ImageView and the row position.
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
import com.ixvebex.android.model.ServiceDataInfo;
import com.ixvebex.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecylerViewAdapterService extends RecyclerView.Adapter<RecylerViewAdapterService.MyViewHolder> {
    private List<ServiceDataInfo.Service> lists = new ArrayList<>();
    private ServiceDataInfo.Service mService = new ServiceDataInfo.Service();
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;


    /**
     * Stores the caller's list object itself, so getLists returns that same object. Any change
     * made to it changes what getItemCount and binding read.
     */
    public RecylerViewAdapterService(List<ServiceDataInfo.Service> lists) {
        this.lists = lists;
    }

    public List<ServiceDataInfo.Service> getLists() {
        return lists;
    }


    public void setOnItemClickLitener(OnItemClickLitener mListener) {
        this.mOnItemClickLitener = mListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_service, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //设置FrameLayout中LinearLayout的margin，可以拿到LinearLayout的layoutParams
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(holder.ll.getLayoutParams());
        //设置下间距为6
        marginLayoutParams.setMargins(0, 0, 0, 6);
        // The LinearLayout keeps its copied width and height and gets only a 6-pixel bottom
        // margin.
        FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(marginLayoutParams);
        (holder.ll).setLayoutParams(framelayoutParams);

        //设置FrameLayout中LinearLayout中ImageView的margin，可以拿到ImageView的layoutParams
        ViewGroup.MarginLayoutParams mlayoutParams = new ViewGroup.MarginLayoutParams(holder.ll.getLayoutParams());
        // The image params copy the LinearLayout's updated params and then replace the margins
        // with a 2-pixel bottom gap.
        mlayoutParams.setMargins(0, 0, 0, 2);

        // Height is Utils.width times faceH divided by faceW, with the multiplication done first
        // so integer division loses little. For example, width 1080, faceH 600 and faceW 800 give
        // 810. When faceW is 0 this step is skipped, which avoids dividing by zero and leaves the
        // height copied from the LinearLayout.
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(mlayoutParams);
        // 按原图宽高比计算图片高度
        if (lists.get(position).getFaceW() != 0) {
            int faceH = lists.get(position).getFaceH();
            linearlayoutParams.height = Utils.width * faceH / lists.get(position).getFaceW();
        }


        (holder.iv).setLayoutParams(linearlayoutParams);

        System.out.println("lists.get(position).getUrl():" + lists.get(position).getUrl());
        ImageLoader.getInstance().displayImage(lists.get(position).getUrl(), (holder.iv), App.mOptions);

        (holder.textname).setText(lists.get(position).getName());
        (holder.textpirce).setText("￥" + lists.get(position).getPrice());


        // A listener is attached only if one was registered before this bind. It is set on the
        // LinearLayout, and it reports the ImageView rather than the tapped layout.
        if (mOnItemClickLitener != null) {
            (holder.ll).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The position is read at tap time, so it follows any moves of the row since
                    // it was bound.
                    int postion = holder.getPosition();
                    mOnItemClickLitener.onItemclick(holder.iv, postion);

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the stored list, with no extra header or footer rows.
        return lists.size();
    }

    /**
     * Caches the name text, price text, image and enclosing LinearLayout, each found by id in
     * item_service.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textname;
        TextView textpirce;
        ImageView iv;
        LinearLayout ll;


        public MyViewHolder(View itemView) {
            super(itemView);
            textname = (TextView) itemView.findViewById(R.id.service_name);
            textpirce = (TextView) itemView.findViewById(R.id.service_pirce);
            iv = (ImageView) itemView.findViewById(R.id.image);
            ll = (LinearLayout) itemView.findViewById(R.id.show_linearlayout);


        }
    }


    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }
}
