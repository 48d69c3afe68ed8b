/*
 * Shows the detail page for one service: it loads the service and its provider over signed GET
 * requests, fills the views and lets the user star, book, call, share or complain. onCreate reads
 * serviceid, proid and the cover size from the Intent, binds views in initView, then starts
 * getdata and initData1, so every callback finds its views and lists ready. Each request builder
 * resets the static SignPassUtil with init, feeds it a millisecond timestamp, token and its own
 * params, then builds the URL with Utils.append5. The fields phone, coverUrl, isStare and lists
 * are shared state: getdata's response fills them, and the call button, share actions, star toggle
 * and MyListAdapter read them afterwards.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ServiceDetailInfo;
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
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as a ViewPager.OnPageChangeListener, but its three callbacks are empty; all real
 * work goes through onClick and the anonymous listeners set in initView, showSelectPopMenu and
 * showComplainDialog.
 */
public class ActivityServicedetail extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ScrollView mScrollView;
    private TextView mTitleCenter, mTag, mMoney, mName, mContent, mNick, mdesc, address, mCollect, mTittlLeft, third, topTitle, noMoney, getQua, titlerightbutton,mPirce;
    private LinearLayout mbtn_calling, linearsafe, mDate;
    private ImageView mSlideShowView;
    private CircleImageView mCircleImageView;
    private ListViewForScrollView mListView;
    private List<String> mDatas;
    private ImageView[] mImageViews;
    private TextView addressIcon, contact, date;
    private SharedPreferences mySharedPrefences;
    private Button mOrder;
    /**
     * phone and coverUrl stay null until getdata's response arrives; token and islogin come from
     * SharedPreferences and are replaced after a login result.
     */
    private String pgid, phone, coverUrl, serviceid, token, islogin;
    private int[] mImageId;
    private LinearLayout mLinearCollect;
    private List<ServiceDetailInfo.ServiceDetail> lists;
    private ServiceDetailInfo.ServiceDetail mServiceDetail;
    private LinearLayout linearbottom;
    private PopupWindow mpopupSelectWindow;
    private static final String WXAPPID = "WX_APP_ID_PLACEHOLDER";
    private IWXAPI wxapi;
    private ACache mACache;
    /**
     * Current starred state: set from the server's isStared flag, then flipped on each star tap
     * before the request is sent.
     */
    private boolean isStare;
    /**
     * 160 * 160 = 25600, the limit handed to BitmapUtils.compressBmpBelow for share thumbnails.
     */
    private static final int PICTURE_SIZE_30 = 160 * 160;
    private long firstClick;
    private MyListAdapter mMyListAdapter;
    private int width, height;
    private List<String> imageUris;
    /**
     * Kept as a field so the complaint response handler can cancel the dialog that
     * showComplainDialog opened.
     */
    private AlertDialog builder;
    /**
     * Built up by the complaint dialog's checkboxes and read when the confirm button is tapped.
     */
    StringBuilder complainReasons;

    /** Called when the activity is first created. */
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail);
        Intent intent = getIntent();
        // The service id and provider id drive the two requests started below; both are null if
        // the caller did not supply these extras.
        serviceid = intent.getStringExtra("serviceid");
        pgid = intent.getStringExtra("proid");
        // Cover width and height in the caller's units, used only for their ratio; 0 means
        // unknown.
        width = intent.getIntExtra("width", 0);
        height = intent.getIntExtra("height", 0);
        // Must run before getdata and initData1, because their response callbacks write into the
        // views and lists that initView creates.
        initView();
        mScrollView.scrollTo(0, 0);
        getdata(serviceid);
        initData1(pgid);
        // Icon-font typeface: the title, star, address and other labels hold glyph codes that only
        // render as icons in this font.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(iconfont);
        mCollect.setTypeface(iconfont);
        addressIcon.setTypeface(iconfont);
        titlerightbutton.setTypeface(iconfont);
        third.setTypeface(iconfont);
        noMoney.setTypeface(iconfont);
        getQua.setTypeface(iconfont);
        contact.setTypeface(iconfont);
        date.setTypeface(iconfont);
        ViewGroup.LayoutParams para = mSlideShowView.getLayoutParams();
        // Scales the cover to screen width while keeping its aspect ratio, with integer division:
        // height 500, width 750 and Utils.width 1080 give 500 * 1080 / 750 = 720. With width 0 the
        // layout height is left as it is.
        if (width != 0) {
            int hi = height * Utils.width / width;
            para.height = hi;
        }
        mSlideShowView.setLayoutParams(para);
        // Lets the top title reappear when the user drags while the page is scrolled to the top.
        mScrollView.setOnTouchListener(new TouchListenerImp());
    }

    private void initView() {
        topTitle = (TextView) findViewById(R.id.toptitle);
        // Creates and registers the share API client once per activity; showSelectPopMenu later
        // sends requests through it.
        wxapi = WXAPIFactory.createWXAPI(this, WXAPPID);
        wxapi.registerApp(WXAPPID);
        lists = new ArrayList<ServiceDetailInfo.ServiceDetail>();
        mySharedPrefences = getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
        // islogin is compared with "1" when starring; an empty string means not logged in.
        islogin = mySharedPrefences.getString("islogin", "");
        token = mySharedPrefences.getString("token", "");
        mACache = ACache.get(ActivityServicedetail.this);
        imageUris = new ArrayList<String>();
        linearbottom = (LinearLayout) findViewById(R.id.linear_bottom);
        // Draws a shadow around the bottom bar, then sets negative margins equal to the shadow
        // offset so the shadow extends past the screen edges and the bar's content stays in place.
        ShadowProperty sp = new ShadowProperty().setShadowColor(0x77000000).setShadowRadius(BitMapUtil.dip2px(this, 1));
        ShadowViewHelper.bindShadowHelper(sp, linearbottom);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearbottom.getLayoutParams();
        lp.leftMargin = -sp.getShadowOffset();
        lp.rightMargin = -sp.getShadowOffset();
        lp.bottomMargin = -sp.getShadowOffset();
        linearbottom.setLayoutParams(lp);
        mSlideShowView = (ImageView) findViewById(R.id.slideshowview);
        mbtn_calling = (LinearLayout) findViewById(R.id.btn_calling);
        linearsafe = (LinearLayout) findViewById(R.id.linear_safe);
        mDate = (LinearLayout) findViewById(R.id.linear_date);
        mOrder = (Button) findViewById(R.id.order_server);
        mLinearCollect = (LinearLayout) findViewById(R.id.linear_collect);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mCollect = (TextView) findViewById(R.id.collect);
        mMoney = (TextView) findViewById(R.id.money);
        mName = (TextView) findViewById(R.id.name);
        mTag = (TextView) findViewById(R.id.tag);
        mContent = (TextView) findViewById(R.id.content);
        mCircleImageView = (CircleImageView) findViewById(R.id.cameraman_headimg);
        mNick = (TextView) findViewById(R.id.cameraman_nick);
        mdesc = (TextView) findViewById(R.id.desc);
        noMoney = (TextView) findViewById(R.id.no_money);
        getQua = (TextView) findViewById(R.id.get_qua);
        third = (TextView) findViewById(R.id.third);
        contact = (TextView) findViewById(R.id.phone);
        date = (TextView) findViewById(R.id.date);
        mDatas = new ArrayList<String>();

        mListView = (ListViewForScrollView) findViewById(R.id.listview);
        // Only attached to mListView once getdata has filled lists, so the list stays empty until
        // then.
        mMyListAdapter = new MyListAdapter();
        mImageId = new int[] { R.drawable.example, R.drawable.example1, R.drawable.background, R.drawable.icon };
        //************************ 地址 *******************************//
        address = (TextView) findViewById(R.id.address);
        addressIcon = (TextView) findViewById(R.id.address_icon);
        //************************ title *******************************//
        mTitleCenter = (TextView) findViewById(R.id.title_textView);
        mTittlLeft = (TextView) findViewById(R.id.title_image);
        titlerightbutton = (TextView) findViewById(R.id.title_right_button);
        mTittlLeft.setTextColor(getResources().getColor(R.color.main_font));
        mTittlLeft.setOnClickListener(this);
        mOrder.setOnClickListener(this);
        mLinearCollect.setOnClickListener(this);
        linearsafe.setOnClickListener(this);
        mDate.setOnClickListener(this);
        // A view keeps only its latest click listener, so the anonymous listener set just below
        // replaces this one and opens the share/complain menu.
        titlerightbutton.setOnClickListener(this);
        mTitleCenter.setText("服务详情");
        titlerightbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPopMenu();

            }

        });
        mbtn_calling.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dials directly with ACTION_CALL, which needs the CALL_PHONE permission; phone
                // comes from getdata's response, so before that the URI is "tel:null".
                Uri uri = Uri.parse("tel:" + phone);
                Intent it = new Intent();
                it.setAction("android.intent.action.CALL");
                it.setData(uri);
                startActivity(it);
            }
        });
    };

    /**
     * Handles the result of LoginActivity, started with request code 1 from the star button and
     * from a complaint reply.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    Bundle bundle = data.getExtras();
                    // Only the fields change here; getdata and Stare read the token again from
                    // SharedPreferences, while Complain uses this field.
                    islogin = bundle.getString("islogin");
                    token = bundle.getString("token");
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_image:
                this.finish();
                break;
            case R.id.linear_safe:
                Intent intent2 = new Intent(ActivityServicedetail.this, ActivityServiceSafe.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Opens the time picker exactly as the order button does, with the ids passed both as
            // extras and in ACache.
            case R.id.linear_date:
                Intent intent = new Intent(ActivityServicedetail.this, ActivityChoosetime.class);
                intent.putExtra("pgid", pgid);
                intent.putExtra("serverid", serviceid);
                // The ids are also stored in ACache under "ServicePgid" and "serverid", so other
                // screens can read them without the Intent.
                mACache.put("ServicePgid", pgid);
                mACache.put("serverid", serviceid);
                Log.d("test", "pgid1:" + pgid);
                Log.d("test", "serverid1:" + serviceid);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.linear_collect:
                // Starring requires islogin "1"; otherwise the login screen opens for request code
                // 1 and the state is unchanged.
                if (islogin.equals("1")) {
                    if (isStare) {
                        // The flag and colour switch at once; Stare's response is only printed, so
                        // a failed request is not reflected in the UI.
                        Stare(0);
                        isStare = false;
                        mCollect.setTextColor(getResources().getColor(R.color.nocollect));
                    } else {
                        Stare(1);
                        mCollect.setTextColor(getResources().getColor(R.color.collect));
                        isStare = true;
                    }
                } else {
                    Intent intentCollect = new Intent(ActivityServicedetail.this, LoginActivity.class);
                    intentCollect.putExtra("isOther", true);
                    startActivityForResult(intentCollect, 1);
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                break;
            // Same flow as the date row: passes pgid and serviceid to ActivityChoosetime and
            // caches them.
            case R.id.order_server:
                Intent intent1 = new Intent(ActivityServicedetail.this, ActivityChoosetime.class);
                intent1.putExtra("pgid", pgid);
                intent1.putExtra("serverid", serviceid);
                mACache.put("ServicePgid", pgid);
                mACache.put("serverid", serviceid);
                Log.d("test", "pgid1:" + pgid);
                Log.d("test", "serverid1:" + serviceid);
                startActivity(intent1);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Fetches the service itself; on errorCode "0" it fills name, price, texts, phone, cover, star
     * state and the image list. Any other code leaves the views as they are, and a missing key
     * throws JSONException, which stops filling partway.
     */
    public void getdata(String id) {
        // An empty token is replaced with the literal "null" before signing; this local copy
        // leaves the field untouched.
        String token = mySharedPrefences.getString("token", "");
        if (token.equals("")) {
            token = "null";
        }
        String time = String.valueOf(new Date().getTime());
        // init resets the shared static signer before this request's timestamp, token and "id" are
        // added; the same signature is then computed into the URL.
        SignPassUtil.init();

        SignPassUtil.setTimestamp(time);
        SignPassUtil.setToken(token);
        SignPassUtil.addParam("id", id);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        // The path is "pd" followed by the id; time, token and signature go along so the server
        // can check the request.
        String url = Utils.append5("https://api.service.example/rest/serve/", "pd" + id, time, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url:" + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println(jsonObject);
                try {
                    String errorCode = jsonObject.getString("errorCode");
                    if (errorCode.equals("0")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data").getJSONObject("obj");
                        System.out.println("jsonObject1" + jsonObject1);
                        mName.setText(jsonObject1.getString("name"));
                        mMoney.setText("\uffe5" + jsonObject1.getString("price"));
                        // Server texts use "<br>" as a line break; replaceAll turns each into a
                        // newline for the TextView.
                        String remark = jsonObject1.getString("remark").replaceAll("<br>", "\n");
                        mTag.setText(remark);
                        String dsc = jsonObject1.getString("dsc").replaceAll("<br>", "\n");
                        mContent.setText(dsc);
                        String explain = jsonObject1.getString("explain").replaceAll("<br>", "\n");
                        mdesc.setText(explain);
                        phone = jsonObject1.getString("tel");
                        coverUrl = jsonObject1.getString("coverUrl");
                        // The cover URL is kept both in coverUrl, which the share actions use to
                        // find the cached file, and in imageUris.
                        imageUris.add(jsonObject1.getString("coverUrl"));
                        ImageLoader.getInstance().displayImage(jsonObject1.getString("coverUrl") , mSlideShowView , App.mOptions);
                        isStare = jsonObject1.getBoolean("isStared");
                        // Only the starred case sets a colour; otherwise the colour from the
                        // layout remains.
                        if (isStare) {
                            mCollect.setTextColor(getResources().getColor(R.color.collect));
                        }
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("list");
                        // One ServiceDetail per entry in "list"; width and height default to 0
                        // when absent, which tells MyListAdapter not to resize that row.
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            mServiceDetail = new ServiceDetailInfo.ServiceDetail();
                            JSONObject jsonObject3 = jsonArray1.getJSONObject(i);
                            mServiceDetail.setUrl(jsonObject3.getString("url"));
                            mServiceDetail.setWidth(jsonObject3.optInt("width", 0));
                            mServiceDetail.setHeight(jsonObject3.optInt("height", 0));
                            lists.add(mServiceDetail);
                        }
                        // Attaching the adapter after the loop makes the list read the complete
                        // lists at once.
                        mListView.setAdapter(mMyListAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityServicedetail.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        App.getHttpQueues().add(jsonObjectRequest);
    }
    /**
     * Restores the provider's nick and avatar from the "pg" array in ACache; each element
     * overwrites the previous, so the last one is what stays shown.
     */
    private void getCache() {
        JSONArray jsonArray = mACache.getAsJSONArray("pg");
        if (jsonArray != null) {
            for (int k = 0; k < jsonArray.length(); k++) {
                try {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                    mNick.setText(jsonObject1.getString("name"));
                    String url = jsonObject1.getString("url");
                    ImageLoader.getInstance().displayImage(url, mCircleImageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fetches the provider named by pgid and shows its name and avatar.
     */
    private void initData1(String pgid) {
        // Unlike getdata, this rewrites the token field itself, so with no login Complain later
        // signs with "null" as well.
        if (token.equals("")) {
            token = "null";
        }
        SignPassUtil.init();
        String time = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(time);
        SignPassUtil.setToken(token);
        SignPassUtil.addParam("id", pgid);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String url2 = Utils.append5("https://api.service.example/rest/", "pg" + pgid, time, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url2:" + url2);
        JsonObjectRequest request2 = new JsonObjectRequest(Request.Method.GET, url2, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject" + jsonObject);
                try {
                    // The errorCode is read, but the name and url are taken from "data" either
                    // way; a missing key throws and is printed.
                    String error = jsonObject.getString("errorCode");
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    System.out.println("jsonObject1.getString(\"name\"):" + jsonObject1.getString("name"));
                    mNick.setText(jsonObject1.getString("name"));
                    String url = jsonObject1.getString("url");
                    ImageLoader.getInstance().displayImage(url, mCircleImageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityServicedetail.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // The "pg" tag lets the Volley queue find this request by tag, for example through
        // cancelAll.
        request2.setTag("pg");
        App.getHttpQueues().add(request2);
    }

    @Override
    protected void onDestroy() {
        // Frees this page's cached images from the image loader's memory cache on exit; its disk
        // cache is not cleared here.
        mDatas.clear();
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume(); //should in onResume
        // Page start and end, and resume and pause, are reported in pairs under the same page
        // name, so onPause must mirror this.
        MobclickAgent.onPageStart("ActivityServicedetail"); //统计页面
        MobclickAgent.onResume(this);       //统计时长
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityServicedetail"); //统计页面
        MobclickAgent.onPause(this);                      //统计时长
    }

    /**
     * Opens the bottom menu with two share buttons and a complaint button; a new content view is
     * inflated on each call while the PopupWindow is created once and reused.
     */
    public void showSelectPopMenu() {
        View view = View.inflate(this, R.layout.layout_select_bottom_window, null);
        // xUtils injection of annotated views for this activity from the inflated menu.
        ViewUtils.inject(this, view);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        if (mpopupSelectWindow == null) {
            mpopupSelectWindow = new PopupWindow(this);
            mpopupSelectWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupSelectWindow.setHeight(BitMapUtil.dip2px(this, 160));
            // A background drawable lets the PopupWindow process outside touches, so with
            // setOutsideTouchable a tap outside closes the menu.
            mpopupSelectWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupSelectWindow.setFocusable(false);
            mpopupSelectWindow.setOutsideTouchable(true);
        }
        Button mAlbum = (Button) view.findViewById(R.id.btn_album);
        Button mFind = (Button) view.findViewById(R.id.btn_find);
        Button mCancle = (Button) view.findViewById(R.id.cancel);
        mAlbum.setText("分享给微信好友");
        mFind.setText("分享到微信朋友圈");
        mCancle.setText("投诉");
        // These assignments of this are replaced right away by the anonymous listeners below,
        // since a view keeps only its last click listener.
        mAlbum.setOnClickListener(this);
        mFind.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        // Shares to a chat session: a web page for this serviceid, titled with the provider's
        // nick, with the cover as thumbnail.
        mAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 初始化一个WXWebpageObject，填写url
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "m.share.example/service.html?serviceId=" + serviceid;
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = mNick.getText().toString() + "的服务主页";
                // Needs coverUrl from getdata and the cover file already in the image loader's
                // disk cache.
                String fileName = ImageLoader.getInstance().getDiskCache().get(coverUrl).getPath();
                Bitmap bmp = BitmapFactory.decodeFile(fileName);
                // 设置缩略图
                msg.thumbData = BitmapUtils.compressBmpBelow(bmp, Bitmap.CompressFormat.JPEG, PICTURE_SIZE_30);
                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Builds a unique transaction id: "img" followed by the current millisecond time.
                req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // 调用api接口发送数据到微信
                wxapi.sendReq(req);
            }
        });
        // Same as the session share but sent to the timeline scene, with the service tags added as
        // description.
        mFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 初始化一个WXWebpageObject，填写url
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "m.share.example/service.html?serviceId=" + serviceid;
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = mNick.getText().toString() + "的服务主页";
                msg.description = mTag.getText().toString();
                String fileName = ImageLoader.getInstance().getDiskCache().get(coverUrl).getPath();
                Bitmap bmp = BitmapFactory.decodeFile(fileName);
                // 设置缩略图
                msg.thumbData = BitmapUtils.compressBmpBelow(bmp, Bitmap.CompressFormat.JPEG, PICTURE_SIZE_30);
                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                // 调用api接口发送数据到微信
                wxapi.sendReq(req);
            }
        });
        // The third button, labelled as a complaint, opens the complaint dialog instead of
        // cancelling the menu.
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComplainDialog();
            }
        });
        mpopupSelectWindow.setContentView(view);
        mpopupSelectWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored on the title button only to get a window token; Gravity.BOTTOM places the menu
        // at the screen bottom.
        mpopupSelectWindow.showAtLocation(titlerightbutton, Gravity.BOTTOM, 0, 0);
        System.out.println("bt_publish:" + titlerightbutton);
        mpopupSelectWindow.update();
    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond time; otherwise the type is prefixed, e.g. "img"
        // plus the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Builds the complaint dialog: three checkboxes append preset reasons to complainReasons, free
     * text and a phone number are entered, and confirm calls Complain.
     */
    private void showComplainDialog() {
        builder = new AlertDialog.Builder(ActivityServicedetail.this).create();
        View view = LayoutInflater.from(ActivityServicedetail.this).inflate(R.layout.dialog_complain, null);
        final TextView mPhone = (TextView) view.findViewById(R.id.order_phone);
        CheckBox checkBox1 = (CheckBox) view.findViewById(R.id.checkbox1);
        CheckBox checkBox2 = (CheckBox) view.findViewById(R.id.checkbox2);
        CheckBox checkBox3 = (CheckBox) view.findViewById(R.id.checkbox3);
        Button mBtnSure = (Button) view.findViewById(R.id.sure);
        final EditText mComplainText = (EditText) view.findViewById(R.id.complain_text);
        // A new builder per dialog, so reasons from an earlier dialog are not carried over.
        complainReasons = new StringBuilder();
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    complainReasons.append("摄影师要求交定金;");
                } else {
                    complainReasons.append("");
                }
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    complainReasons.append("摄影师要求直接转账;");
                } else {
                    complainReasons.append("");
                }
            }
        });
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    complainReasons.append("摄影师服务态度不好;");
                } else {
                    complainReasons.append("");
                }
            }
        });
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At this line phone still means the field, the service's tel from getdata,
                // because the local of the same name is declared after it.
                Log.d("test", "phone:" + phone);
                String phone = mPhone.getText().toString();
                // The entered number must pass Utils.isMobileNO before anything is sent; 0 is
                // Toast.LENGTH_SHORT.
                if (!Utils.isMobileNO(phone)) {
                    Toast.makeText(ActivityServicedetail.this, "输入格式正确的电话号码", 0).show();
                } else {
                    // content goes into the URL path and so is URL-encoded; config is the same
                    // text unencoded and is what gets signed.
                    String content = URLEncoder.encode(complainReasons.toString()) + URLEncoder.encode(mComplainText.getText().toString());
                    String config = complainReasons + mComplainText.getText().toString();
                    Complain(content, config, phone);
                }
            }
        });
        builder.setView(view);
        builder.show();
    }

    /**
     * Sends a complaint about this service; errorCode "0" confirms and closes the dialog, while
     * "2" or "5" means the user is not logged in and opens the login screen.
     */
    private void Complain(String content, String config, String phone) {
        // Letters are pattern letters and "%20" is copied literally, so this gives the date and
        // time joined by an encoded space for the URL path; the format below gives the same text
        // with a real space for signing.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentdate = sDateFormat.format(new java.util.Date());
        String currentdate1 = sDateFormat1.format(new java.util.Date());
        String date = String.valueOf(new Date().getTime());
        SignPassUtil.init();
        SignPassUtil.setTimestamp(date);
        SignPassUtil.setToken(token);
        SignPassUtil.addParam("proId", pgid);
        // typeId is always 0, both in the signed params and in the "/typeId" path segment.
        SignPassUtil.addParam("typeId", 0);
        SignPassUtil.addParam("content", config);
        SignPassUtil.addParam("date", currentdate1);
        SignPassUtil.addParam("serve", serviceid);
        SignPassUtil.addParam("phone", phone);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        // The path carries pg, phone, typeId, content, date and serve in turn, while the signature
        // covers the unencoded values added above.
        String url = Utils.append5("https://api.service.example/rest/serve/complaint/pg" + pgid + "/phone" + phone + "/typeId" + 0, "/content" + content + "/date" + currentdate + "/serve" + serviceid, date, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url:" + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject:" + jsonObject);
                try {
                    String errord = jsonObject.getString("errorCode");
                    if (errord.equals("0")) {
                        Toast.makeText(ActivityServicedetail.this, "投诉成功", 0).show();
                        // Closes the dialog by posting to the main looper after the toast.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                builder.cancel();
                            }
                        });

                    }
                    // Both codes are treated as not logged in; the login result returns to
                    // onActivityResult with request code 1.
                    if (errord.equals("2")||errord.equals("5")) {
                        Toast.makeText(ActivityServicedetail.this, "未登录", 0).show();
                        Intent intentCollect = new Intent(ActivityServicedetail.this, LoginActivity.class);
                        intentCollect.putExtra("isOther", true);
                        startActivityForResult(intentCollect, 1);
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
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

    /**
     * Sends the star state for this service: 1 stars it and 0 removes it. The token is read fresh
     * from SharedPreferences with no "null" substitution, and the reply is only printed.
     */
    private void Stare(int i) {
        String token = mySharedPrefences.getString("token", "");
        String date = String.valueOf(new Date().getTime());
        SignPassUtil.init();
        SignPassUtil.setTimestamp(date);
        SignPassUtil.setToken(token);
        SignPassUtil.addParam("id", serviceid);
        SignPassUtil.addParam("star", i);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        // Path "update/pd" + serviceid + "/star" + i, e.g. "update/pd12/star1" to star service 12.
        String url = Utils.append5("https://api.service.example/rest/serve/", "update/pd" + serviceid + "/star" + i, date, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url:" + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject:" + jsonObject);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        App.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * Feeds the detail images from lists to mListView, one scaled image per row.
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            // No range check; the ListView asks only for positions below getCount.
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Reuses a recycled row and its ViewHolder when one is given, inflating only when none
            // is available.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActivityServicedetail.this).inflate(R.layout.item_service_detail, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.image_service_detail);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            ViewGroup.LayoutParams para = mViewHolder.mImageView.getLayoutParams();
            // Scales the row to screen width: an 800x1200 image with Utils.width 1080 gets 1200 *
            // 1080 / 800 = 1620. With width 0 the height is left as is, so a recycled row keeps
            // the height of its previous item.
            if (lists.get(position).getWidth() != 0) {
                int mheight = lists.get(position).getHeight();
                int mheight1 = mheight * Utils.width / lists.get(position).getWidth();
                para.height = mheight1;
            }
            mViewHolder.mImageView.setLayoutParams(para);
            //请求网络图片
            ImageLoader.getInstance().displayImage(lists.get(position).getUrl(), mViewHolder.mImageView, App.mOptions);
            return convertView;
        }
    }

    /**
     * Caches the row's ImageView in the view's tag so getView skips findViewById on reuse.
     */
    public static class ViewHolder {
        ImageView mImageView;
    }

    /**
     * Shows topTitle when a drag happens while the scroll view is at its top; returning false
     * leaves the event to the ScrollView so it still scrolls.
     */
    private class TouchListenerImp implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Read from v, the view the listener is attached to, which is mScrollView.
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    if (scrollY == 0) {
                        topTitle.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return false;
        }

    }
}
