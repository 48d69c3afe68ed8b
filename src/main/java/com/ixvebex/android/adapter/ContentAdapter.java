/*
 * Pages through a list of photo works in a ViewPager, one page per work plus a trailing footer
 * page, and wires each page's like, follow, comment, share and image actions. setContentItemLst
 * replaces the list on the main thread and notifyDataSetChanged rebuilds every page, because
 * getItemPosition always answers POSITION_NONE. instantiateItem binds a page from its
 * ImageDetailInfo and starts a Volley request for that work's comments, which fills a nested
 * CommentListAdapter when it returns. Like and follow taps update the list entry and the page at
 * once, then send a signed request through SignPassUtil. Share taps open a popup that hands the
 * cached image file to the WeChat API on a background thread.
 */
package com.ixvebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.activity.ActivityAlbum;
import com.ixvebex.android.activity.ActivityCameraman;
import com.ixvebex.android.activity.ActivityComment;
import com.ixvebex.android.activity.LoginActivity;
import com.ixvebex.android.activity.ProductDetail;
import com.ixvebex.android.model.App;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.showimg.ImagePagerActivity;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.BitMapUtil;
import com.ixvebex.android.utils.BitmapUtils;
import com.ixvebex.android.utils.CircleImageView;
import com.ixvebex.android.utils.ListViewForScrollView;
import com.ixvebex.android.utils.ShadowProperty;
import com.ixvebex.android.utils.ShadowViewHelper;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields below are reassigned by every instantiateItem call, so after several pages are
 * built they hold the views of the page built last; callbacks therefore look views up again by
 * their position-suffixed tags.
 */
public class ContentAdapter extends PagerAdapter {
    /**
     * Holds the entry of the page being bound; instantiateItem reads its width and height after
     * the comment request is queued, so it must not be changed in between.
     */
    ImageDetailInfo item;
    private List<Map<String, Object>> mDatas;
    private List<Map<String, Object>> mLists;
    private Map<String, Object> map;
    private int id;
    private ImageView ShareImage, LikeImage, CommentImage;
    private TextView mComment, mNickname, mLike, mLikenum, worktitle, mWeibo, mPengyouquan, mPhotoItem, worknum
            , mCommentnum;
    private TextView mShare;
    private ListViewForScrollView mListview;
    private CommentListAdapter mCommentListAdapter;
    private CircleImageView mHeadimg;
    private LinearLayout mlinrearBottom;
    private PopupWindow popupWindow;
    private LinearLayout mLinearWxin, Pnegyouquan, mLinearLayoutShare, mLinearLayoutLike, mLinearLayoutComment, relativeLayout_comment;
    private boolean isReplay, isFollow;
    private String islogin, replay;
    private String token, url, isCoop;
    private ScrollView mScrollView;
    private SharedPreferences mySharedPrefences;
    private ACache mACache;
    /**
     * Used both to create the IWXAPI instance and to register the app with it on each data page.
     */
    private static final String WXAPPID = "YOUR_WX_APP_ID";
    private IWXAPI wxapi;
    private int i = 1;
    private Handler handler = new Handler();
    /**
     * Bound to the main looper so setContentItemLst can be called from any thread and still change
     * the list on the UI thread.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Backing list of works; page index equals list index, and the index equal to its size is the
     * footer page.
     */
    List<ImageDetailInfo> mContentItemLst = new ArrayList<ImageDetailInfo>();
    Button mFollow;
    private ArrayList<String> imageUrls;

    Context mContext;
    LayoutInflater mLayoutInflater;

    /**
     * islogin and token set here are overwritten from the "Ixvebex" preferences every time a data
     * page is built.
     */
    public ContentAdapter(Context con, String islogin, String token) {
        mContext = con;
        this.islogin = islogin;
        this.token = token;
        Log.d("test", "islogin:" + islogin);

    }

    /**
     * The copy runs later on the main thread, so changes the caller makes to its list before the
     * Runnable runs are still picked up.
     */
    public void setContentItemLst(final List<ImageDetailInfo> mContentItemLst) {
        mUiHandler.post(new Runnable() {
            public void run() {
                ContentAdapter.this.mContentItemLst.clear();
                ContentAdapter.this.mContentItemLst.addAll(mContentItemLst);
                ContentAdapter.this.notifyDataSetChanged();
            }
        });

    }

    /**
     * Returns the live list, not a copy; edits by the caller change what the pages show on the
     * next rebuild.
     */
    public List<ImageDetailInfo> getContentItemLst() {
        return mContentItemLst;
    }

    /**
     * Shows the comments fetched for one work, one row per map with the keys cmterNick, cmtDate
     * and cmt.
     */
    public class CommentListAdapter extends BaseAdapter {
        private List<Map<String, Object>> mLists;
        private LayoutInflater mInflater = null;

        private CommentListAdapter(Context context, List<Map<String, Object>> mLists) {
            this.mLists = mLists;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        //ListView需要显示的数据数量
        public int getCount() {
            // Counts the list it was given; the list holds the entries of one response, so a
            // second fetch makes a new adapter.
            return mLists.size();
        }

        @Override
        //指定的索引对应的数据项
        public Object getItem(int position) {
            // Returns the index rather than the map, so callers must read mLists themselves.
            return position;
        }

        @Override
        //指定的索引对应的数据项ID
        public long getItemId(int position) {
            return position;
        }

        @Override
        //每个Item需要显示的view
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row keeps its three TextViews in a ViewHolder tag, so recycled rows skip the
            // findViewById lookups.
            ViewHolder holder = null;

            if (convertView == null) {
                //R.layout.item_comment封装了一个Item布局
                convertView = mInflater.inflate(R.layout.item_comment, null);
                holder = new ViewHolder();
                holder.nickname = (TextView) convertView.findViewById(R.id.comment_nick);
                holder.time = (TextView) convertView.findViewById(R.id.comment_time);
                holder.comment = (TextView) convertView.findViewById(R.id.comment_content);

/**将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag*/
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every map must hold cmterNick, cmtDate and cmt; a missing key would make toString
            // throw.
            holder.nickname.setText(mLists.get(position).get("cmterNick").toString());
            holder.time.setText(mLists.get(position).get("cmtDate").toString());
            holder.comment.setText(mLists.get(position).get("cmt").toString());

            return convertView;
        }

    }

    /**
     * Cached child views of one comment row, stored as the row's tag.
     */
    class ViewHolder {
        TextView nickname;
        TextView time;
        TextView comment;
    }

    /**
     * Only triggers a page rebuild and returns its argument unchanged; the list is not stored.
     */
    public List<Map<String, Object>> setCommentLst(List<Map<String, Object>> dataSource) {
        notifyDataSetChanged();
        return dataSource;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The inflater is made once from the first container and reused for all later pages.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(container.getContext());
        }
        final View view;
        Log.d("test", "pos " + position);

        Log.d("test", "mContentItemLst.size() " + mContentItemLst.size());
        // getCount reports one page more than the list, so the index equal to the size gets the
        // footer layout with no bindings.
        if (mContentItemLst.size() == position) {

            view = mLayoutInflater.inflate(R.layout.footerview1, container, false);
            container.addView(view);

        } else {

            view = mLayoutInflater.inflate(R.layout.photo_detail, container, false);
            container.addView(view);
            // Login state, token and the isCoop flag are read again per page, so a login finished
            // in another screen shows up once pages are rebuilt.
            mySharedPrefences = mContext.getSharedPreferences("Ixvebex",
                    Activity.MODE_PRIVATE);
            mACache = ACache.get(mContext);


            islogin = mySharedPrefences.getString("islogin", "");
            token = mySharedPrefences.getString("token", "");
            isCoop = mySharedPrefences.getString("isCoop", "");

            ShareImage = (ImageView) view.findViewById(R.id.image_share);//分享
            LikeImage = (ImageView) view.findViewById(R.id.image_like);//喜欢
            CommentImage = (ImageView) view.findViewById(R.id.image_comment);//评论
            // Each data page creates and registers a fresh IWXAPI and stores it in the shared
            // field the share threads use.
            wxapi = WXAPIFactory.createWXAPI(container.getContext(), WXAPPID);
            wxapi.registerApp(WXAPPID);
            mFollow = (Button) view.findViewById(R.id.follow);
            // Tags carry the position, e.g. "mFollow3" for page 3, so listeners can find the right
            // view inside their own page.
            final String key = "mFollow" + position;
            mFollow.setTag(key);
            mlinrearBottom = (LinearLayout) view.findViewById(R.id.linear_bottom);

            final String linearBottom = "linearBottom" + position;
            mlinrearBottom.setTag(linearBottom);
            // The shadow helper draws outside the bottom bar, so the negative margins below pull
            // the bar out by the shadow offset on the left, right and bottom.
            ShadowProperty shadowProperty = new ShadowProperty()
                    .setShadowColor(0x77000000)
                    .setShadowRadius(BitMapUtil.dip2px(container.getContext(), 1));
            ShadowViewHelper.bindShadowHelper(shadowProperty, mlinrearBottom);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mlinrearBottom.getLayoutParams();
            lp.leftMargin = -shadowProperty.getShadowOffset();
            lp.rightMargin = -shadowProperty.getShadowOffset();
            lp.bottomMargin = -shadowProperty.getShadowOffset();
            mlinrearBottom.setLayoutParams(lp);
            mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
            worknum = (TextView) view.findViewById(R.id.worknum);
            mNickname = (TextView) view.findViewById(R.id.nickname);
            mHeadimg = (CircleImageView) view.findViewById(R.id.headimg);
            // Kept local and final because the click handler for the image is set further down.
            final ImageView mProductImg = (ImageView) view.findViewById(R.id.find_detail);

            mLinearLayoutLike = (LinearLayout) view.findViewById(R.id.linearlayout_like);
            mLinearLayoutComment = (LinearLayout) view.findViewById(R.id.linearlayout_comment);
            final String linearcomment = "mLinearLayoutComment" + position;
            mLinearLayoutComment.setTag(linearcomment);
            relativeLayout_comment = (LinearLayout) view.findViewById(R.id.relativeLayout_comment);
            final String relativecomment = "relativeLayout_comment" + position;
            relativeLayout_comment.setTag(relativecomment);

            mLike = (TextView) view.findViewById(R.id.photo_like);
            final String like = "mLike" + position;
            mLike.setTag(like);
            mLikenum = (TextView) view.findViewById(R.id.likenum);
            final String likeNum = "mLikenum" + position;
            mLikenum.setTag(likeNum);
            mListview = (ListViewForScrollView) view.findViewById(R.id.listview);
            final String listview = "mListview" + position;
            mListview.setTag(listview);


            worktitle = (TextView) view.findViewById(R.id.title_work);
            final String title = "worktitle" + position;
            worktitle.setTag(title);
            mCommentnum = (TextView) view.findViewById(R.id.commentnum);
            // This tag is built from the TextView object rather than the position; the response
            // handler reads it back through the same final string, so the lookup still matches.
            final String commentnum = "mCommentnum" + mCommentnum;
            mCommentnum.setTag(commentnum);

            mLinearLayoutShare = (LinearLayout) view.findViewById(R.id.linearlayout_share);
            mComment = (TextView) view.findViewById(R.id.photo_comment);
            mShare = (TextView) view.findViewById(R.id.photo_share);

            //设置字体
            Typeface iconfont = Typeface.createFromAsset(container.getContext().getAssets(), "iconfont1/iconfont.ttf");
            mLike.setTypeface(iconfont);
            mShare.setTypeface(iconfont);
            mComment.setTypeface(iconfont);

            // From here on the entry at this position feeds all bindings; listeners read
            // mContentItemLst.get(position) again when clicked, so they see later edits to that
            // entry.
            item = mContentItemLst.get(position);


            mNickname.setText(item.nickName);
            id = mContentItemLst.get(position).id;
            // App.mOptions supplies the shared display options for both the avatar and the main
            // photo.
            ImageLoader.getInstance().displayImage(item.headima, mHeadimg, App.mOptions);

            mHeadimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCoop "1" opens the album screen with pgid as a String extra; otherwise the
                    // cameraman screen gets pgid as an int extra, while both store the String form
                    // in ACache.
                    if (isCoop.equals("1")) {
                        Intent intent = new Intent(mContext, ActivityAlbum.class);
                        intent.putExtra("pgid", String.valueOf(mContentItemLst.get(position).pgId));
                        mACache.put("pgid", String.valueOf(mContentItemLst.get(position).pgId));
                        ((Activity) mContext).startActivity(intent);
                    } else {
                        Intent mCameramanIntent = new Intent(mContext, ActivityCameraman.class);
                        mCameramanIntent.putExtra("pgid", mContentItemLst.get(position).pgId);
                        mACache.put("pgid", String.valueOf(mContentItemLst.get(position).pgId));
                        ((Activity) mContext).startActivity(mCameramanIntent);
                    }

                }
            });
            worktitle.setText(item.workName);
            // Opens the product detail with request code 2, passing the work id, title and
            // nickname of this position's entry.
            worktitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(container.getContext(), ProductDetail.class);
                    intent.putExtra("workid", mContentItemLst.get(position).workId);
                    Log.d("test", "item.workId" + mContentItemLst.get(position).workId);
                    intent.putExtra("workTitle", mContentItemLst.get(position).workName);
                    intent.putExtra("name", mContentItemLst.get(position).nickName);

                    ((Activity) container.getContext()).startActivityForResult(intent, 2);
                }
            });
            // Like count and work count are shown from the list entry; the like handler below
            // later parses this text back to a number.
            mLikenum.setText(String.valueOf(mContentItemLst.get(position).like));


            worknum.setText(String.valueOf(mContentItemLst.get(position).worknum));

            Log.d("test", "mListview:" + mListview + " " + position);

            Log.d("test", "item.isLike:" + mContentItemLst.get(position).isLike);

            // The like icon colour shows the current state; the handler uses nolike rather than
            // backcolor when a like is removed.
            if (mContentItemLst.get(position).isLike) {
                mLike.setTextColor(mContext.getResources().getColor(R.color.likecolor));
            } else {
                mLike.setTextColor(mContext.getResources().getColor(R.color.backcolor));
            }
            Log.d("test", "item.isFollowed:" + mContentItemLst.get(position).isFollowed);
            // Button text comes from isFollowed; the shared isFollow field only holds the state of
            // the page bound last.
            if (mContentItemLst.get(position).isFollowed) {
                Button mFollow = (Button) view.findViewWithTag(key);
                mFollow.setText("已关注");
                isFollow = true;
            } else {
                Button mFollow = (Button) view.findViewWithTag(key);
                mFollow.setText("关注");
                isFollow = false;
            }

            Log.d("test", "mFollow" + mFollow + " " + position);


            // Follow toggling updates text and the list entry right away, before the server
            // answers; a failed request does not undo it.
            mFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // islogin is the value read from preferences when this page was built; any
                    // other value sends the user to login with request code 1.
                    if (islogin.equals("1")) {
                        if (mContentItemLst.get(position).isFollowed) {
                            Log.d("test", "mFollow.getTag():" + mFollow.getTag());
                            Button mFollow = (Button) view.findViewWithTag(key);
                            Log.d("test", "mFollow1" + mFollow + " " + position);
                            mFollow.setText("关注");
                            getFollow(mContentItemLst.get(position).pgId, "0");
                            mContentItemLst.get(position).isFollowed = false;
                            isFollow = false;
                        } else {
                            Log.d("test", "mFollow.getTag():" + mFollow.getTag());
                            Button mFollow = (Button) view.findViewWithTag(key);

                            mFollow.setText("已关注");
                            getFollow(mContentItemLst.get(position).pgId, "1");
                            mContentItemLst.get(position).isFollowed = true;
                            Log.d("test", "mFollow2" + mFollow + " " + position);
                            isFollow = true;
                        }

                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("isOther", true);
                        ((Activity) mContext).startActivityForResult(intent, 1);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }

                }

            });


            // Like toggling sends initLike with "0" to remove or "1" to add, then changes the
            // colour, the displayed count and the entry together.
            mLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("test", "islogin:" + islogin);
                    if (islogin.equals("1")) {
                        if (mContentItemLst.get(position).isLike) {
                            initLike("0", mContentItemLst.get(position).id);


                            TextView mLike = (TextView) view.findViewWithTag(like);
                            TextView mLikenum = (TextView) view.findViewWithTag(likeNum);
                            mLike.setTextColor(mContext.getResources().getColor(R.color.nolike));
                            // The shown number is parsed and stepped by one, e.g. "12" becomes 11
                            // on unlike; the entry's like field is stepped separately so both stay
                            // equal if they started equal.
                            int num = Integer.valueOf(mLikenum.getText().toString()) - 1;
                            mLikenum.setText(String.valueOf(num));
                            mContentItemLst.get(position).isLike = false;
                            mContentItemLst.get(position).like = mContentItemLst.get(position).like - 1;
                        } else {

                            initLike("1", mContentItemLst.get(position).id);
                            TextView mLike = (TextView) view.findViewWithTag(like);
                            TextView mLikenum = (TextView) view.findViewWithTag(likeNum);
                            mLike.setTextColor(mContext.getResources().getColor(R.color.likecolor));
                            int num = Integer.valueOf(mLikenum.getText().toString()) + 1;
                            mLikenum.setText(String.valueOf(num));
                            mContentItemLst.get(position).isLike = true;
                            mContentItemLst.get(position).like = mContentItemLst.get(position).like + 1;
                        }
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("isOther", true);
                        ((Activity) mContext).startActivityForResult(intent, 1);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }
                }

            });


            // The popup is anchored on the bottom bar field, which holds the bar of the page built
            // last, while the image URL comes from this page's entry.
            mLinearLayoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showPopUp(mlinrearBottom, mContentItemLst.get(position).imageurl);

                }
            });
            // Logged-in users get the comment screen with request code 4 and the content id;
            // others go to login.
            mLinearLayoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (islogin.equals("1")) {
                        Intent intent = new Intent(mContext, ActivityComment.class);
                        intent.putExtra("id", mContentItemLst.get(position).id);
                        ((Activity) mContext).startActivityForResult(intent, 4);
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("isOther", true);
                        ((Activity) mContext).startActivityForResult(intent, 1);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }


                }

            });


            // The same millisecond timestamp must go into both the signature and the URL so the
            // server can check them against each other.
            String date = String.valueOf(new Date().getTime());
            // An empty token is turned into null before signing, and the field keeps null
            // afterwards.
            if (token.equals("")) {
                token = null;
            }
            // SignPassUtil keeps its state in static members, so init must come first and the
            // params must be added before getSignature is read.
            SignPassUtil.init();
            SignPassUtil.setToken(token);
            SignPassUtil.setTimestamp(date);
            SignPassUtil.addParam("pag", 1);
            SignPassUtil.addParam("cnt", 12);
            SignPassUtil.addParam("contentId", mContentItemLst.get(position).id);
            SignPassUtil.getSignature(SignPassUtil.getParams());
            // The URL asks for page 1 with 12 comments for this content id; the signature used is
            // the one from this second getSignature call.
            String url = Utils.append5("https://m.photoapp.example/rest/cmtc/pag1/", "cnt12", "/contentId" + mContentItemLst.get(position).id, date, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
            // The response runs on the main thread later, possibly after other pages were built,
            // so it finds the list view and count view by this page's tags.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // Only errorCode "0" fills the list; any other code leaves the list empty,
                        // but the item click listener is still attached.
                        if (jsonObject.getString("errorCode").equals("0")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray mArray = data.getJSONArray("list");
                            System.out.println(mArray);
                            mLists = new ArrayList<Map<String, Object>>();
                            // Each JSON comment becomes a map with cmterNick, cmt, cmtDate and id;
                            // a missing field throws JSONException and skips the rest of this
                            // handler.
                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject job = mArray.getJSONObject(i);
                                map = new HashMap<String, Object>();
                                String cmterNick = job.getString("cmterNick");
                                String cmt = job.getString("cmt");
                                String cmtDate = job.getString("cmtDate");
                                String ccmtId = job.getString("id");

                                map.put("cmterNick", cmterNick);
                                map.put("cmt", cmt);
                                map.put("cmtDate", cmtDate);
                                map.put("id", ccmtId);

                                mLists.add(map);
                            }
                            // A new adapter is created per response and kept in the shared field,
                            // which ends up holding the adapter of the last page answered.
                            mCommentListAdapter = new CommentListAdapter(mContext, mLists);
                            ListViewForScrollView mListview = (ListViewForScrollView) view.findViewWithTag(listview);
                            TextView mCommentnum = (TextView) view.findViewWithTag(commentnum);
                            mListview.setAdapter(mCommentListAdapter);
                            // The comment count is set to the number of comments returned, so at
                            // most one page of results is counted.
                            mContentItemLst.get(position).comnum = mLists.size();
                            mCommentnum.setText(String.valueOf(mContentItemLst.get(position).comnum));


                        }
                        // Tapping any comment row opens the comment screen for the whole work, not
                        // the row tapped.
                        final ListViewForScrollView mListview = (ListViewForScrollView) view.findViewWithTag(listview);
                        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int NO, long id) {

                                if (islogin.equals("1")) {
                                    Intent intent = new Intent(mContext, ActivityComment.class);
                                    intent.putExtra("id", mContentItemLst.get(position).id);
                                    ((Activity) mContext).startActivityForResult(intent, 4);

                                } else {
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    intent.putExtra("isOther", true);
                                    ((Activity) mContext).startActivityForResult(intent, 1);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                                }

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                // Network errors are ignored, leaving the comment list and count as bound.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

            // The request goes on the app's shared Volley queue and is not cancelled when this
            // page is destroyed.
            App.getHttpQueues().add(jsonObjectRequest);
            final String producturl = "mProductImg" + position;
            mProductImg.setTag(producturl);
            // The image height keeps the work's aspect ratio at full screen width, e.g. 1080 wide
            // with an 800x600 work gives 1080*600/800 = 810; item.width must not be zero.
            int width = item.width;
            int height = item.height;
            ViewGroup.LayoutParams params = mProductImg.getLayoutParams();
            int photoHeight = Utils.getWidth(container.getContext()) * height / width;
            params.height = photoHeight;
            mProductImg.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(item.imageurl, mProductImg, App.mOptions);
            // Looks up the same ImageView by tag and makes it open a full-screen viewer starting
            // at index 0 with this work's single image.
            final ImageView mProductImg1 = (ImageView) view.findViewWithTag(producturl);
            mProductImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageUrls = new ArrayList<String>();
                    imageUrls.clear();
                    imageUrls.add(mContentItemLst.get(position).imageurl);
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", imageUrls);  //传过去
                    intent.putExtra("image_index", 0);
                    ((Activity) mContext).overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
                    ((Activity) mContext).startActivity(intent);
                }
            });
        }

        return view;

    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public int getCount() {
        // One page more than the list holds, for the footer, e.g. 5 works give 6 pages with the
        // footer at index 5.
        return mContentItemLst == null ? 0 : mContentItemLst.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == o;

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getItemPosition(Object object) {

        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, which is how new list contents reach existing pages.
        return POSITION_NONE;
    }

    /**
     * Builds a popup with a chat button and a timeline button above the anchor view, sized from
     * the share layout of the page built last.
     */
    private void showPopUp(View v, final String url) {  //分享

        LinearLayout layout = new LinearLayout(v.getContext());
        layout.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.sharepop));
        View view = View.inflate(v.getContext(), R.layout.popwindow, null);
        mLinearWxin = (LinearLayout) view.findViewById(R.id.linear_weixin);
        Pnegyouquan = (LinearLayout) view.findViewById(R.id.linear_pengyouquan);

        TextView share_line = (TextView) view.findViewById(R.id.share_line);
        mWeibo = (TextView) view.findViewById(R.id.weixin);
        mPengyouquan = (TextView) view.findViewById(R.id.pengyouquan);

        Typeface iconfont = Typeface.createFromAsset(v.getContext().getAssets(), "iconfont/iconfont.ttf");
        mWeibo.setTypeface(iconfont);
        mPengyouquan.setTypeface(iconfont);
        android.view.ViewGroup.LayoutParams p = share_line.getLayoutParams();
        // The divider is 20 pixels narrower than the share layout, e.g. 200 wide gives 180.
        p.width = mLinearLayoutShare.getWidth() - 20;
        System.out.println(" mLinearLayoutShare.getWidth():" + mLinearLayoutShare.getWidth());
        System.out.println(" p.width:" + p.width);
        share_line.setLayoutParams(p);
        layout.setGravity(Gravity.CENTER);
        layout.addView(view);
        mLinearWxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the image file from the image loader's disk cache, so the URL must
                // already have been loaded and cached.
                String url1 = ImageLoader.getInstance().getDiskCache().get(url).getPath();
                System.out.println(url1);
                sharewxinFriends(url1);
            }
        });

        Pnegyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url1 = ImageLoader.getInstance().getDiskCache().get(url).getPath();
                System.out.println(url1);
                sharewxin(url1);
            }
        });


        // The popup is as wide as the share layout and twice as tall, e.g. 200x60 gives 200x120.
        popupWindow = new PopupWindow(layout, mLinearLayoutShare.getWidth(), mLinearLayoutShare.getHeight() * 2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);// 这个跟 setBackgroundDrawable 联用可以点击屏幕其他地方消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // x is twice the share layout width and y is the anchor's screen top minus the popup
        // height, placing it just above the bottom bar.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, mLinearLayoutShare.getWidth() * 2, location[1] - popupWindow.getHeight());
    }


    /**
     * Sends the image at the given file path to a WeChat chat; decoding and compressing run on a
     * new thread to keep that work off the UI thread.
     */
    public void sharewxinFriends(final String url) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化一个 WXImageObject 对象
                WXImageObject imgObj = new WXImageObject();
                // 设置文件路径
                imgObj.imagePath = url;
                // 初始化一个 WXMediaMessage 对象
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.title = "www.photoapp.example";
                msg.description = "PhotoApp小帅哥是也";
                // 设置缩略图
                Bitmap bmp = BitmapFactory.decodeFile(url);
                // The thumbnail is decoded from the same file and compressed as JPEG with
                // PICTURE_SIZE_30 as the bound given to compressBmpBelow.
                msg.thumbData = BitmapUtils.compressBmpBelow(bmp, Bitmap.CompressFormat.JPEG, PICTURE_SIZE_30);

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Adds the current time in milliseconds to the type, e.g. "img" plus the millis,
                // so each request gets its own transaction string.
                req.transaction = buildTransaction("img"); // transaction字符串用于唯一标识一个请求
                req.message = msg;
                // WXSceneSession targets a chat; sharewxin differs only in using the timeline
                // scene.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // 调用api接口发送数据到微信
                wxapi.sendReq(req);
            }
        });
        thread.start();


    }

    /**
     * Same as sharewxinFriends, except that the image is posted to the WeChat timeline.
     */
    public void sharewxin(final String url) {

        Thread thread = new Thread(new Runnable() {

            public void run() {
                // 初始化一个 WXImageObject 对象
                WXImageObject imgObj = new WXImageObject();

                // 设置文件路径
                imgObj.imagePath = url;
                // 初始化一个 WXMediaMessage 对象
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.title = "www.photoapp.example";
                msg.description = "PhotoApp小帅哥是也";
                // 设置缩略图
                Bitmap bmp = BitmapFactory.decodeFile(url);
                msg.thumbData = BitmapUtils.compressBmpBelow(bmp, Bitmap.CompressFormat.JPEG, PICTURE_SIZE_30);

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img"); // transaction字符串用于唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                // 调用api接口发送数据到微信
                wxapi.sendReq(req);

            }
        });
        thread.start();
    }

    /**
     * A null type yields the bare millisecond count; otherwise the type is prefixed to it.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The bound both share methods pass to BitmapUtils.compressBmpBelow for the thumbnail.
     */
    private static final int PICTURE_SIZE_30 = 25600;

    /**
     * 清楚所有的登录信息
     */
    public void clearInfo() {
        //清除App的用户信息
        App.islogin = "0";
        // Resets the static login state held in App so other screens see a logged-out user at
        // once.
        App.userid = 0;
        App.usernick = "";
        App.isCameraman = "0";
        App.token = "";
        App.isCoop = "0";

        //清空Preference的用户信息
        SharedPreferences mySharedPrefences = mContext.getSharedPreferences("Ixvebex",
                Activity.MODE_PRIVATE);
        // Each following edit().commit() pair is its own synchronous write, so the keys are
        // cleared one by one; the first edit() alone writes nothing.
        mySharedPrefences.edit();
        mySharedPrefences.edit().putString("isCoop", "0").commit();
        mySharedPrefences.edit().putString("isCameraman", "0").commit();
        mySharedPrefences.edit().putString("islogin", "0").commit();
        mySharedPrefences.edit().putInt("id", 0).commit();
        mySharedPrefences.edit().putString("usernick", "").commit();
        mySharedPrefences.edit().putString("token", "").commit();
        //清空本地用户信息
        App.setUserDataInfo(null);
    }

    /**
     * isfollow "1" follows and "0" unfollows the photographer pgid; the UI was already changed by
     * the caller.
     */
    private void getFollow(int pgid, String isfollow) {
        String date = String.valueOf(new Date().getTime());
        // An empty token skips the request and opens login with request code 1.
        if (token.equals("")) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("isOther", true);
            ((Activity) mContext).startActivityForResult(intent, 1);
            ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        } else {
            // Same signing order as the comment request: init, token, timestamp, params, then the
            // signature passed into the URL.
            SignPassUtil.init();
            SignPassUtil.setToken(token);
            SignPassUtil.setTimestamp(date);
            SignPassUtil.addParam("pg", pgid);
            SignPassUtil.addParam("follow", isfollow);
            SignPassUtil.getSignature(SignPassUtil.getParams());
            String url = Utils.append5("https://m.photoapp.example/rest/", "pg" + pgid + "/", "follow" + isfollow, date, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    System.out.println(jsonObject);
                    try {
                        String errorCode = jsonObject.getString("errorCode");
                        // Codes "2" and "5" are treated as an expired login: stored state is
                        // cleared and login opens with request code 3.
                        if (errorCode.equals("2") || errorCode.equals("5")) {
                            clearInfo();
                            Toast.makeText(mContext, "你登陆已过期,请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("isOther", true);
                            ((Activity) mContext).startActivityForResult(intent, 3);
                            ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            App.getHttpQueues().add(jsonObjectRequest);
        }

    }

    /**
     * flag "1" adds and "0" removes a like on contentid; the caller has already updated the UI and
     * the list entry.
     */
    private void initLike(String flag, int contentid) {
        if (token.equals("")) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("isOther", true);
            ((Activity) mContext).startActivityForResult(intent, 1);
            ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        } else {
            // The timestamp is final so the same value reaches both the signature and the URL
            // built below.
            final String date = String.valueOf(new Date().getTime());
            SignPassUtil.init();
            SignPassUtil.setToken(token);
            SignPassUtil.setTimestamp(date);
            SignPassUtil.addParam("id", contentid);
            SignPassUtil.addParam("like", flag);
            SignPassUtil.getSignature(SignPassUtil.getParams());
            System.out.println("date" + date);
            System.out.println("id" + id);
            SignPassUtil.getParams();
            // The URL is built from the content id with "/like" and the flag, plus timestamp,
            // token and signature.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    Utils.append5("https://m.photoapp.example/rest/work/content", contentid + "/like", flag, date, token, SignPassUtil.getSignature(SignPassUtil.getParams())),
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    System.out.println("jsonObject1111111" + jsonObject);
                    try {
                        String errorCode = jsonObject.getString("errorCode");
                        // Same expiry handling as getFollow, ending in login with request code 3.
                        if (errorCode.equals("2") || errorCode.equals("5")) {
                            clearInfo();
                            Toast.makeText(mContext, "你登陆已过期,请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("isOther", true);
                            ((Activity) mContext).startActivityForResult(intent, 3);
                            ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        }
                        if (errorCode.equals("0")) {

                        }
                        // Code "1601" only shows a toast; the like already shown in the UI stays
                        // as it is.
                        if (errorCode.equals("1601")) {
                            Toast.makeText(mContext, "已点过赞", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            App.getHttpQueues().add(request);
        }

    }
}
