/*
 * Binds product photos into a list where each row shows a scaled image, a like toggle with its
 * count, and a comment count, and sends like changes to the server. The caller passes in the items
 * plus two lists of one-entry maps. In data, each map holds liked state (1 or 0) under its own row
 * position; in dataCom, each holds the like count. The like handler writes both, so later rebinds
 * show the toggled state. Login flag and token are reread from the Ixvebex SharedPreferences on
 * every bind, and clearInfo resets those keys when the server rejects the session. Like and
 * comment taps cast mContext to Activity to start screens for a result, so mContext must be an
 * Activity.
 */
package com.ixvebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.activity.ActivityComment;
import com.ixvebex.android.activity.LoginActivity;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ProDetailDataInfo;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductdetailAdapetr extends RecyclerView.Adapter<ProductdetailAdapetr.MyViewHolder> {
    private Context mContext;
    /**
     * Replaced by the constructor argument, so row count and item data come from the caller's
     * list.
     */
    private List<ProDetailDataInfo.ProDetail> lists = new ArrayList<>();
    private ProDetailDataInfo.ProDetail mProDetail = new ProDetailDataInfo.ProDetail();
    private List<Integer> heights;
    private OnItemClickLitener mOnItemClickLitener;
    private boolean islike;
    private String token;
    /**
     * Holds "1" when logged in; both click handlers check for exactly that value.
     */
    private String islogin;
    private SharedPreferences mySharedPrefences;
    /**
     * When nonzero, this is shown as the like count of the row whose id equals productid.
     */
    private int commnetnum;
    private String productid;
    public int s2=0;
    private int flag =-1;
    /**
     * One map per row, each keyed by that row's own position, with value 1 for liked and 0 for not
     * liked.
     */
    private List<Map<Integer, Integer>> data = new ArrayList<>();
    /**
     * Same shape as data, but each value is the like count shown for that row.
     */
    private List<Map<Integer, Integer>> dataCom = new ArrayList<>();

    public List<ProDetailDataInfo.ProDetail> getLists() {
        return lists;
    }

    /**
     * The lists are kept as the same objects, so the like state and counts written during clicks
     * are visible to the caller.
     */
    public ProductdetailAdapetr(Context context, List<ProDetailDataInfo.ProDetail> list, List<Map<Integer, Integer>> data, List<Map<Integer, Integer>> dataCom,
                                String productid, int commnetnum, String islogin, String token) {
        this.productid = productid;
        this.lists = list;
        this.commnetnum = commnetnum;
        this.dataCom = dataCom;
        this.data = data;
        mContext = context;
        this.islogin = islogin;
        this.token = token;
        Log.d("test", "islogin1:" + islogin);
        }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mLike, mComment, mLikenum, mCommentnum;
        public ImageView iv;
        public LinearLayout linearlayout_comment;

        public MyViewHolder(View itemView) {
            super(itemView);
            linearlayout_comment = (LinearLayout) itemView.findViewById(R.id.linearlayout_comment);
            mLike = (TextView) itemView.findViewById(R.id.photo_like);
            mComment = (TextView) itemView.findViewById(R.id.photo_comment);
            iv = (ImageView) itemView.findViewById(R.id.iamge_product);
            mLikenum = (TextView) itemView.findViewById(R.id.likenum);
            mCommentnum = (TextView) itemView.findViewById(R.id.commentnum);
            // Each count view is tagged with itself, so the getTag equality checks in
            // onBindViewHolder pass for every holder built here.
            mLike.setTag(mLike);
            mLikenum.setTag(mLikenum);
            mCommentnum.setTag(mCommentnum);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_productlist, parent, false);

        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    public void setOnItemClickLitener(OnItemClickLitener mListener) {
        this.mOnItemClickLitener = mListener;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Token and login flag are reread on every bind, overriding the constructor values, so a
        // login or clearInfo since creation takes effect on the next rebind.
        mySharedPrefences = mContext.getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);
        token = mySharedPrefences.getString("token", "");
        Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont1/iconfont.ttf");
        holder.mLike.setTypeface(fontFace);
        holder.mComment.setTypeface(fontFace);

        final  ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams
                (holder.iv.getLayoutParams());
        // Only a 10-pixel bottom margin separates one image from the next.
        margin.setMargins(0, 0, 0, 10); // left, top, right, bottom

        final  FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
        //设置宽高
        int s2 = Integer.valueOf(lists.get(position).getHeigth());
        // Height is scaled so the image keeps its aspect ratio at full width; e.g. heigth 600,
        // width 400 and Utils.width 1080 give 600*1080/400 = 1620, with integer division dropping
        // any remainder.
        int s3 = s2*Utils.width;
        layoutParams.height= s3/Integer.valueOf(lists.get(position).getWidth());
        holder.iv.setLayoutParams(layoutParams);
        System.out.println("lists.get(position).getUrl():"+lists.get(position).getUrl());
        // The computed width and height are appended to the image URL after "@" so the loaded
        // image matches the view size.
        ImageLoader.getInstance().displayImage(lists.get(position).getUrl() + "@"+Utils.width+"w_"+layoutParams.height +
                        "h_1e_1c", holder.iv,
                App.mOptions);
        islogin = mySharedPrefences.getString("islogin","");
        if(productid!=null){
            // This count is overwritten further down by the dataCom value, which is what the row
            // finally shows.
            if(commnetnum!=0&&productid.equals(lists.get(position).getId())){
                holder.mLikenum.setText(String.valueOf(commnetnum));
            }
        }
        System.out.println("lists.get(position).getIslike():"+lists.get(position).getIslike());
        System.out.println("position:"+position);
        System.out.println("data:"+data);
        System.out.println("dataCom:"+dataCom);
        System.out.println("lists.get(position).getIslike():"+lists.get(position).getIslike());
        System.out.println("data.get(position).get(position):"+String.valueOf(data.get(position).get(position)));
        // Values other than 1 or 0 leave the icon colour as it was, which a recycled holder may
        // carry over from another row.
        if(data.get(position).get(position)==1){
            holder.mLike.setTextColor(mContext.getResources().getColor(R.color.likecolor));
        }else if(data.get(position).get(position)==0){
            holder.mLike.setTextColor(mContext.getResources().getColor(R.color.background));
        }
        if(holder.mCommentnum.getTag().equals(holder.mCommentnum)){
            holder.mCommentnum.setText(String.valueOf(lists.get(position).getCc()));
        }
        if(holder.mLikenum.getTag().equals(holder.mLikenum)){
            holder.mLikenum.setText(String.valueOf(lists.get(position).getLc()));
        }
        System.out.println("islike000000000000000:"+islike);
       System.out.println("dataCom.get(position).get(position):"+String.valueOf(dataCom.get(position).get(position)));
        // The stored count in dataCom wins over the item's own like count set just above.
        holder.mLikenum.setText(String.valueOf(dataCom.get(position).get(position)));
            holder.mLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("data:"+ String.valueOf(data));
                    // State is read from data at click time, not captured at bind, so repeated
                    // taps keep toggling correctly.
                    if(data.get(position).get(position)==1){
                        holder.mLike.setTextColor(mContext.getResources().getColor(R.color.likecolor));
                        islike = true;
                    }else{
                        holder.mLike.setTextColor(mContext.getResources().getColor(R.color.background));
                        islike = false;
                    }
                    System.out.println("islogin"+mySharedPrefences.getString("islogin",""));
                    // Logged-out users are sent to login instead, and nothing is changed locally.
                    if(islogin.equals("1")) {
                        System.out.println("position:"+position);

                        // "0" asks the server to unlike and "1" to like; the count, colour and
                        // stored maps change at once, before any server reply.
                        if (islike){
                            initLike("0",lists.get(position).getId());
                            holder.mLike.setTextColor(mContext.getResources().getColor(R.color.background));
                            // The new count is parsed from the displayed text, so it starts from
                            // whatever the row currently shows.
                            int s2 = Integer.valueOf(holder.mLikenum.getText().toString());
                            int s1 = s2 - 1;
                            holder.mLikenum.setText(String.valueOf(s1));
                            islike = false;
                            // Writing back into the shared maps lets a rebind of this position
                            // show the same state and count.
                            data.get(position).put(position,0);
                            dataCom.get(position).put(position,s1);
                        }else{
                            initLike("1",lists.get(position).getId());
                            holder.mLike.setTextColor(mContext.getResources().getColor(R.color.likecolor));
                            int s2 = Integer.valueOf(holder.mLikenum.getText().toString());
                            int s1 = s2 + 1;
                            holder.mLikenum.setText(String.valueOf(s1));
                            islike = true;
                            data.get(position).put(position,1);
                            dataCom.get(position).put(position,s1);
                        }
                    }else{
                        // Request code 1 with isOther set opens login from this list; the result
                        // is handled by the host Activity.
                        Intent intent1 =new Intent(mContext,LoginActivity.class);
                        intent1.putExtra("isOther",true);
                        ((Activity)mContext).startActivityForResult(intent1, 1);
                        ((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                    }
                }
            });
        System.out.println("lists.get(position).getIslike():"+lists.get(position).getIslike());
        System.out.println("data.get(position).get(position):"+String.valueOf(data.get(position).get(position)));
        Log.d("test", "islogin2:" + islogin);
        holder.linearlayout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(islogin.equals("1")) {
                    Intent intent = new Intent(mContext,
                            ActivityComment.class);
                    // The product id is sent as an Integer extra, so getId must hold a numeric
                    // string or valueOf throws.
                    intent.putExtra("id", Integer.valueOf(lists.get(position).getId()));
                    ((Activity)mContext).startActivityForResult(intent, 2);
                }else{
                    Intent intent =new Intent(mContext,LoginActivity.class);
                    intent.putExtra("isOther",true);
                    ((Activity)mContext).startActivityForResult(intent, 1);
                    ((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
            }
        });
        if (mOnItemClickLitener != null) {
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read when tapped rather than captured at bind, so it stays
                    // right after items move.
                    int postion = holder.getPosition();
                    mOnItemClickLitener.onItemclick(holder.iv, postion);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }
    /**
     * Sends the like or unlike request for one product; flag is "1" to like, "0" to unlike.
     */
    private void initLike(String flag,String id) {
        // The timestamp is milliseconds since the epoch, used both in the signature and in the
        // URL.
        String date = String.valueOf(new Date().getTime());

        // SignPassUtil is configured in sequence (init, token, timestamp, then the id and like
        // params), and the signature from its params goes into the URL with flag, timestamp and
        // token.
        SignPassUtil.init();
        SignPassUtil.setToken(token);
        SignPassUtil.setTimestamp(date);
        SignPassUtil.addParam("id", id);
        SignPassUtil.addParam("like",flag);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        System.out.println("date"+date);
        System.out.println("id"+id);
        System.out.println("SignPassUtil.getSignature( SignPassUtil.getParams())"+ SignPassUtil.getSignature( SignPassUtil.getParams()));
        SignPassUtil.getParams();
        // 创建请求
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                Utils.append5("https://m.photoapp.example/rest/work/content",id+"/like",flag,date,token, SignPassUtil.getSignature( SignPassUtil.getParams())),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("jsonObject1111111"+jsonObject);
                        try {
                            String errorCode = jsonObject.getString("errorCode");

                            // Error codes 2 and 5 clear the stored login, show a login-expired
                            // toast and open login with request code 3.
                            if (errorCode.equals("2") || errorCode.equals("5")) {
                                clearInfo();
                                Toast.makeText(mContext, "你登陆已过期,请重新登录",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent1 =new Intent(mContext,LoginActivity.class);
                                intent1.putExtra("isOther",true);
                                ((Activity)mContext).startActivityForResult(intent1, 3);
                                ((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                            } else if (errorCode.equals("1601")) {
                                // Code 1601 only shows an already-liked toast; the row keeps the
                                // state already set by the click.
                                Toast.makeText(mContext, "已点过赞",
                                        Toast.LENGTH_SHORT).show();

                            } else if (errorCode.equals("0")) {


                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network failures do nothing, so the row keeps the count and colour already
                    // set by the click.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );
        // Requests go through the app-wide Volley queue and run asynchronously.
        App.getHttpQueues().add(jsonObjectRequest);
    }
    /**
     * 清空程序内登录用户信息
     */
    public void clearInfo() {
        // Resets the in-memory login fields on App first, then the matching persisted keys.
        App.islogin = "0";
        App.userid = 0;
        App.usernick = "";
        App.isCameraman = "0";
        App.token = "";
        App.isCoop="0";
        SharedPreferences mySharedPrefences = mContext
                .getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);
        mySharedPrefences.edit();
        // Each key is committed in its own edit, so every write is synchronous and separate.
        mySharedPrefences.edit().putString("isCoop", "0")
                .commit();
        mySharedPrefences.edit().putString("isCameraman", "0")
                .commit();
        mySharedPrefences.edit().putString("islogin", "0")
                .commit();
        mySharedPrefences.edit().putInt("id", 0)
                .commit();
        mySharedPrefences.edit().putString("usernick", "")
                .commit();
        mySharedPrefences.edit().putString("token", "")
                .commit();
        // Clears the cached user data so no profile is kept after logout.
        App.setUserDataInfo(null);
    }

}
