/*
 * Shows the pages of one work in a vertical pull-to-refresh list, loaded by a signed GET request
 * whose id comes from the starting intent's "workid" extra. A pull goes through a 3000 ms throttle
 * in the refresh listener, then a delayed message to the handler, and then getrequest. The
 * response fills five parallel lists in matching order, which the adapter and the image pager read
 * by position. Login and reload results from other screens arrive through onActivityResult, and a
 * bottom popup shares a link to the work through the messaging SDK. The back key and both back
 * controls set RESULT_OK before finishing.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.ProductdetailAdapetr;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ProDetailDataInfo;
import com.ixvebex.android.showimg.ImagePagerActivity;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.BitMapUtil;
import com.ixvebex.android.utils.LoadFinishCallBack;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail extends Activity implements View.OnClickListener {
    private String productid;//作品id
    private int commnetnum;//评论数量
    private String islogin;//是否登录

    /**
     * Items in server order; index i here, in listsURL, listID, data and dataCom refers to the
     * same work page.
     */
    private List<ProDetailDataInfo.ProDetail> lists;
    private ArrayList<String> listsURL;//作品list中所有作品的URL
    private ArrayList<String> listID;//作品list中所有作品的ID
    private ProDetailDataInfo.ProDetail mProDetail;
    private ProductdetailAdapetr mProductdetailAdapetr;

    private TextView mBack;
    private AutoLoadRecyclerView mRecyclerView;
    private TextView mTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SharedPreferences mySharedPrefences;

    /**
     * Time in ms of the last refresh the listener accepted; it starts at 0, so the first refresh
     * called from onCreate always passes the 3000 ms check.
     */
    private long time;
    private LoadFinishCallBack mLoadFinisCallBack;

    //作品标题
    String title;

    private PopupWindow mpopupSelectWindow;

    private TextView titlerightbutton;
    private long firstClick;
    private static final int PICTURE_SIZE_30 = 25600;
    private String token;//返回的token
    private static final String WXAPPID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxapi;
    private String coverUrl;

    /**
     * Each loop iteration in getrequest overwrites this, so it holds the tags of the last item
     * parsed. With three items it ends as the third item's tags, or "" if that item has none. It
     * is used as the share description.
     */
    private String tag;

    /**
     * Read again from the intent's "workid" extra on every request, and 0 when the extra is
     * absent; the share link also uses it.
     */
    private int workid;
    private LinearLayout back_linear;

    // 获取后台数据
    private List<Map<Integer, Integer>> data = new ArrayList<Map<Integer, Integer>>();
    /**
     * data maps each item's index to its islike flag and dataCom maps it to its lc count. Each
     * list gets one single-entry map per item, so the item at index 2 adds {2=islike} to data and
     * {2=lc} to dataCom.
     */
    private List<Map<Integer, Integer>> dataCom = new ArrayList<Map<Integer, Integer>>();

    //延迟刷新：停止刷新动画，清空列表并重新请求数据
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; the refresh listener sends it 3000 ms after a pull, so the
            // spinner stays visible for that delay before the list is emptied and reloaded.
            switch (msg.what) {
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The like and comment maps are cleared together with the adapter's list, so
                    // map keys restart at 0 when getrequest refills them.
                    mProductdetailAdapetr.getLists().clear();
                    data.clear();
                    dataCom.clear();
                    mProductdetailAdapetr.notifyDataSetChanged();
                    getrequest();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.productdetail);
        initView();
        // getrequest reads the token from this same preferences file again on each request instead
        // of using the token field.
        mySharedPrefences = this.getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
        token = mySharedPrefences.getString("token", "");
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");

        // Set Font for TextView
        mBack.setTypeface(fontFace);
        titlerightbutton.setTypeface(fontFace);

        //设置是否是绑定固定的高度与宽度？布局大小不改变
        mRecyclerView.setHasFixedSize(true);
        //RecyclerView的Item增加与删除时的默认动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置刷新时动画的颜色
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

        mLoadFinisCallBack = mRecyclerView;
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Throttle: a pull less than 3000 ms after the last accepted one is ignored. For
                // example, a pull 2500 ms later does nothing, while one 3000 ms later schedules a
                // new reload.
                if (System.currentTimeMillis() - time >= 3000) {
                    System.out.println("lists.size()000000000:" + lists.size());
                    if (lists.size() == 0) {
                        lists.clear();
                        mProductdetailAdapetr.notifyDataSetChanged();
                    }
                    // The URL and ID lists are cleared at once, but the item and map lists are
                    // only cleared by the handler when the delayed reload starts.
                    listsURL.clear();
                    listID.clear();;
                    time = System.currentTimeMillis();
                    handler.sendEmptyMessageDelayed(0, 3000);
                    mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
                }
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // Posted so the spinner is set after the layout is attached. setRefreshing(true) does not
        // call the listener, so onRefresh is called directly below to start the first load.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        listener.onRefresh();

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);


        mRecyclerView.setAdapter(mProductdetailAdapetr);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns RESULT_OK with an empty intent, the same as the two back controls
        // set up in initView.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Intent intent1 = new Intent();
            setResult(Activity.RESULT_OK, intent1);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //接收并处理回调
        Bundle bundle;
        // Results other than RESULT_OK are ignored. Request codes 1 and 3 both treat the result as
        // a login and read "islogin" and "token" from the extras, and code 2 reloads the list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Toast.makeText(ProductDetail.this, "登录成功", Toast.LENGTH_SHORT).show();
                    bundle = data.getExtras();
                    islogin = bundle.getString("islogin");
                    token = bundle.getString("token");
                    Log.d("test", "islogin:" + islogin);
                    // Only the activity fields change here; the adapter is just asked to redraw.
                    mProductdetailAdapetr.notifyDataSetChanged();
                    break;
                case 2:
                    //重新加载作品列表
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            lists.clear();
                            listsURL.clear();
                            listID.clear();;
                            ProductDetail.this.data.clear();
                            dataCom.clear();
                            mSwipeRefreshLayout.setRefreshing(false);
                            getrequest();
                            mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(),false,true);
                        }
                    });
                    break;
                case 3:
                    Toast.makeText(ProductDetail.this, "登录成功", Toast.LENGTH_SHORT).show();
                    bundle = data.getExtras();
                    islogin = bundle.getString("islogin");
                    token = bundle.getString("token");
                    SharedPreferences mySharedPrefences = getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
                    mySharedPrefences.edit();
                    // Unlike code 1, code 3 also stores isRelogin "1" in the shared preferences.
                    mySharedPrefences.edit().putString("isRelogin", "1").commit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Queues an asynchronous request and returns lists at once, before the response has added
     * anything. The list is filled later on the main thread by the Volley listener.
     */
    private List<ProDetailDataInfo.ProDetail> getrequest() {
        //GET请求数据，回调ProductDetailAdapter类
        String token = mySharedPrefences.getString("token", "");//获取token值
        if (token.equals("")) {
            // An empty stored token is sent as the text "null", both to the signature and in the
            // URL.
            token = "null";
        }
        workid = this.getIntent().getIntExtra("workid", 0);

        //处理请求的网址URL
        String str = "https://m.worksite.example/work/";
        String url2 = Utils.append2(str, workid);

        // SignPassUtil is used only through static calls. init comes first, then the token,
        // timestamp and workId param are set before the signature is computed from getParams. The
        // same timestamp and token strings also go into the URL.
        SignPassUtil.init();
        String timestamp = String.valueOf(new Date().getTime());
        SignPassUtil.setToken(token);
        SignPassUtil.setTimestamp(timestamp);
        SignPassUtil.addParam("workId", workid);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        url2 = Utils.append5("https://m.worksite.example/rest/work/show", String.valueOf(workid), timestamp, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url2:" + url2);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url2, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("jsonObject" + jsonObject);
                        try {
                            // Any other errorCode leaves the lists unchanged and shows nothing.
                            // The items are read from the path data, data, list.
                            if (jsonObject.getString("errorCode").equals("0")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONObject innerData = dataObject.getJSONObject("data");
                                JSONArray jsonArray = innerData.getJSONArray("list");

                                System.out.println("jsonArray" + jsonArray);
                                //处理json格式的数据
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                                    Map<Integer, Integer> mapCom = new HashMap<Integer, Integer>();
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    mProDetail = new ProDetailDataInfo.ProDetail();
                                    // getString throws JSONException when url, id, height or width
                                    // is missing, which ends the loop. Items parsed before that
                                    // stay in the lists, but in that case the adapter is not
                                    // notified and the click listener is not set.
                                    String url = object.getString("url");
                                    //作品ID
                                    String id = object.getString("id");

                                    mProDetail.setUrl(object.getString("url"));
                                    mProDetail.setId(object.getString("id"));
                                    mProDetail.setHeigth(object.getString("height"));
                                    mProDetail.setWidth(object.getString("width"));
                                    // optInt gives 0 when islike, cc or lc is missing.
                                    mProDetail.setIslike(object.optInt("islike"));
                                    mProDetail.setCc(object.optInt("cc"));
                                    mProDetail.setLc(object.optInt("lc"));

                                    tag = object.optString("tags", "");
                                    map.put(i, object.optInt("islike"));
                                    mapCom.put(i, object.optInt("lc"));

                                    data.add(map);
                                    dataCom.add(mapCom);
                                    listsURL.add(url);
                                    listID.add(id);
                                    // All five lists get exactly one entry per item, in the same
                                    // order, so a position means the same item in each.
                                    lists.add(mProDetail);
                                }

                                System.out.println("lists.size():" + lists.size());
                                mProductdetailAdapetr.notifyDataSetChanged();
                                //点击图片进入大图浏览
                                mProductdetailAdapetr.setOnItemClickLitener(new ProductdetailAdapetr.OnItemClickLitener() {
                                    @Override
                                    public void onItemclick(View view, int postion) {
                                        //进入大图浏览
                                        Intent intent = new Intent(ProductDetail.this, ImagePagerActivity.class);
                                        intent.putExtra("image_urls", listsURL);
                                        intent.putExtra("list.size", lists.size());
                                        intent.putExtra("image_index", postion);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown for network or server errors; the lists keep whatever they already held.
                Toast.makeText(ProductDetail.this, "加载失败，请下拉刷新重试", Toast.LENGTH_SHORT).show();
            }
        });
        App.getHttpQueues().add(jsonObjectRequest);
        return lists;
    }

    private void initView() {
        title = this.getIntent().getStringExtra("workTitle");
        listID = new ArrayList<String>();
        listsURL = new ArrayList<String>();
        lists = new ArrayList<ProDetailDataInfo.ProDetail>();


        mTitle = (TextView) findViewById(R.id.title_textView);
        mBack = (TextView) findViewById(R.id.title_image);
        // Must run after lists is assigned above. The adapter gets that list, the two map lists
        // from the field initializers, and the current values of productid, commnetnum, islogin
        // and token.
        mProductdetailAdapetr = new ProductdetailAdapetr(this,lists,data,dataCom,productid,commnetnum,islogin,token);
        mRecyclerView = (AutoLoadRecyclerView)findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.detail_swiperefresh);

        // Limits the title width to about 10 ems.
        mTitle.setMaxEms(10);
        mTitle.setText(title);
        // Registers the share API once for this activity with the app id; sendReq in the popup
        // uses this instance.
        wxapi = WXAPIFactory.createWXAPI(this,WXAPPID);
        wxapi.registerApp(WXAPPID);
        titlerightbutton = (TextView) findViewById(R.id.title_right_button);

        //按钮的颜色与背景隐藏
        titlerightbutton.setTextColor(getResources().getColor(R.color.background));


        titlerightbutton.setOnClickListener(this);
        //点击作品列表左上角返回到上一界面
        back_linear = (LinearLayout) findViewById(R.id.back_linear);
        // Returns RESULT_OK with an empty intent, like the back key.
        back_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                setResult(Activity.RESULT_OK, intent1);
                finish();
                finish();
            }
        });
        titlerightbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPopMenu();
            }

        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                setResult(Activity.RESULT_OK, intent1);
                finish();
            }
        });

    }


    /**
     * Inflates a new content view on every call but creates the popup window only on the first
     * call, then reuses it. The two share buttons differ only in scene: session sends to a single
     * chat and timeline posts to the feed. Both send a web page link to this work, titled with the
     * work title and described by tag.
     */
    public void showSelectPopMenu() {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(this, R.layout.layout_select_bottom_window, null);
        // 设置按钮的点击事件
        ViewUtils.inject(this, contentView);

        contentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        LinearLayout ll_popup = (LinearLayout) contentView.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        if (mpopupSelectWindow == null) {
            mpopupSelectWindow = new PopupWindow(this);
            // 设置宽高
            mpopupSelectWindow.setWidth(LayoutParams.MATCH_PARENT);
            // 160 dp converted to pixels for the current screen density.
            mpopupSelectWindow.setHeight(BitMapUtil.dip2px(this, 160.0F));
            // 设置透明背景
            mpopupSelectWindow.setBackgroundDrawable(new BitmapDrawable());
            // 不获取焦点
            mpopupSelectWindow.setFocusable(false);
            // 设置弹窗外可点击
            mpopupSelectWindow.setOutsideTouchable(true);
        }

        Button mAlbum = (Button) contentView.findViewById(R.id.btn_album);
        Button mFind = (Button) contentView.findViewById(R.id.btn_find);
        Button mCancle = (Button) contentView.findViewById(R.id.cancel);

        mAlbum.setText("分享给微信好友");
        mFind.setText("分享到微信朋友圈");
        mCancle.setText("取消");
        mAlbum.setOnClickListener(this);
        mFind.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        mAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "m.sharesite.example/work.html?workId=" + workid;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = tag;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The type passed is "img" for both share buttons.
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxapi.sendReq(req);
            }
        });
        mFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "m.sharesite.example/work.html?workId=" + workid;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = tag;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxapi.sendReq(req);
            }
        });
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupSelectWindow.dismiss();
            }
        });
        // 设置好参数之后再show
        mpopupSelectWindow.setContentView(contentView);
        // 弹出输入法时调整布局
        mpopupSelectWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Placed at the bottom of the window; titlerightbutton only supplies the window to attach
        // to, not the position.
        mpopupSelectWindow.showAtLocation(titlerightbutton, Gravity.BOTTOM, 0, 0);
        System.out.println("bt_publish:" + titlerightbutton);
        mpopupSelectWindow.update();
    }

    /**
     * Returns the millis alone when type is null, otherwise type followed by the millis. If
     * System.currentTimeMillis() returns 1234, "img" gives "img1234", so requests sent in
     * different milliseconds get distinct ids.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause pair page start with page end and resume with pause, so the
        // analytics agent can time this screen.
        MobclickAgent.onPageStart("ProductDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductDetail");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed refresh, so the handler does not touch views or start a request
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
