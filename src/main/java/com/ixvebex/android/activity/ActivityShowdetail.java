/*
 * Displays the photos of one album in a three-column grid, split into tabs whose list comes from
 * the server, with a strip of photographers above the grid for the selected tab. onCreate reads
 * the album id, password and title from the launching intent, builds the views and calls getdatas.
 * When the tab list arrives, getdatas builds the tab strip, selects tab 0, calls getpgs for the
 * photographer strip and getRequest for page 1 of photos, then wires item clicks, load-more and
 * the refresh flow. The paging state PAG, the selected sepid and the lists mAllItems and lists are
 * shared by the network callbacks, the Handler messages, the tab click handler and
 * onActivityResult. Every request is signed by a fixed sequence of static SignPassUtil calls and
 * added to the shared Volley queue from App.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapterPager;
import com.ixvebex.android.imagechoose.ImagesChooseActivity;
import com.ixvebex.android.model.ActIdDataInfo;
import com.ixvebex.android.model.ActSepDataInfo;
import com.ixvebex.android.model.App;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.BitMapUtil;
import com.ixvebex.android.utils.LoadFinishCallBack;
import com.ixvebex.android.utils.OnRecyclerViewScrollListener;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShowdetail extends Activity implements View.OnClickListener {
    /**
     * Per-activity disk cache; getpgs stores the raw photographer array in it under "actdetail",
     * and a photographer tap stores that photographer's id under "pgid".
     */
    private ACache mACache;
    private LinearLayout mLinearactivity;
    private List<ActSepDataInfo.ActSep> mDatas;
    /**
     * Album id taken from the intent; it is part of every request URL and every signature built in
     * this class.
     */
    private String activityid;
    /**
     * Id of the currently selected tab. It is set from the tab list, and getRequest's callback
     * compares against it to drop responses that belong to a tab the user has already left.
     */
    private String sepid;
    private int index;
    private AutoLoadRecyclerView mRecyclerView;
    private RecylerViewAdapterPager mRecylerViewAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mLinearcameraman;
    /**
     * Photographer avatar URLs. listUrl, listnick, listmanid and listCoop are parallel lists
     * filled together by getpgs, so index i in each describes the same photographer.
     */
    private ArrayList<String> listUrl;
    private ArrayList<String> listnick;
    /**
     * One ActId record per photo, appended by getRequest's callback. The adapter is constructed
     * over this list, and it is cleared on refresh and on tab change.
     */
    private List<ActIdDataInfo.ActId> lists;
    private LoadFinishCallBack mLoadFinisCallBack;
    private ArrayList<String> listName;
    private ActSepDataInfo.ActSep mActSep;
    /**
     * Every photo loaded so far for the current tab, across all pages. getRequest returns this
     * same list instance and its callback appends to it, so an adapter given this list shows new
     * pages once notifyDataSetChanged runs.
     */
    List<ImageDetailInfo> mAllItems = new ArrayList<ImageDetailInfo>();
    private ActIdDataInfo.ActId mActId;
    private int curAllItemSize;
    private PopupWindow mpopupSelectWindow;
    private TextView mTittlLeft;
    private TextView mTitleCenter;
    private TextView mTitleRight;
    private ArrayList<String> listId;
    private String title;
    /**
     * Album password from the intent; when it is null, requests send "0" in its place.
     */
    private String password;
    /**
     * Time in milliseconds of the last tab click that was accepted. It starts at 0, so the first
     * click always passes the 3000 ms throttle.
     */
    private long time;
    private long firstClick;
    private ArrayList<String> listmanid;
    /**
     * Page size: each photo request asks for 24 items.
     */
    private int CNT = 24;
    /**
     * 1-based page number of the last photo request. Refresh and tab change reset it to 1, and
     * addrequest increments it before each load-more request.
     */
    private int PAG = 1;
    /**
     * Together with linearlayoutMap, these let a tab click find the old and new tab views by index
     * and swap their highlight without walking the view tree.
     */
    private Map<Integer, TextView> textViewMap = new HashMap<Integer, TextView>();//按标签位置保存标签文字，用于切换选中颜色
    /**
     * Index of the highlighted tab. Being static, the value outlives a single instance of this
     * activity and carries over into the next one.
     */
    private static int currentTypeIndex = 0;
    private Map<Integer, LinearLayout> linearlayoutMap = new HashMap<Integer, LinearLayout>();//按标签位置保存标签背景，用于切换选中背景
    private HorizontalScrollView mScrollView;
    private LinearLayout back_linear;
    private static final String TAG = ActivityShowdetail.class.getSimpleName();
    /**
     * Photographer type per index, read with a default of 0. A value of 1 opens the album screen
     * on tap, and any other value opens the cameraman screen.
     */
    private ArrayList<Integer> listCoop;
    private int isCoop;
    /**
     * Kept in a field so that a tab change can remove the previous load-more listener before it
     * adds a new one.
     */
    private OnRecyclerViewScrollListener<ImageDetailInfo> mLoadMoreListener;
    /**
     * Created on the thread that constructs the activity, so handleMessage runs on the UI thread.
     * This is how the load-more background thread gets its work back onto that thread. Message 0
     * resets and reloads, 1 loads the next page, and 2 only stops the refresh spinner.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refresh reset. It stops the spinner, sets PAG back to 1 and empties both lists
                // before requesting page 1. The clear is needed because getRequest's callback
                // appends, so without it page 1 would be added after the old items.
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);
                    PAG = 1;
                    mAllItems.clear();
                    lists.clear();
                    mRecylerViewAdapter.setList(getRequest(activityid, sepid, PAG));
                    mRecylerViewAdapter.notifyDataSetChanged();
                    break;
                // Load-more step. addrequest queues the next page, and setFooterView(0) removes
                // the loading footer that onStart added.
                case 1:
                    addrequest();
                    mRecylerViewAdapter.setFooterView(0);
                    break;
                case 2:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up its views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_detail);
        //获取相册id  密码
        Intent intent = getIntent();
        // getdatas reads these same extras again before it builds its request.
        activityid = intent.getStringExtra("activityid");
        password = intent.getStringExtra("password");
        title = intent.getStringExtra("title");
        // initView has to run first, because it creates mTittlLeft, the swipe layout, the recycler
        // view and the adapter that the next lines use.
        initView();
        // Swaps the left title view's font for an icon font from assets, so the glyphs in its text
        // render as icons.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(typeFace);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // getdatas only queues a request, and its callback runs later on the UI thread. So the
        // layout manager and adapter set below are already in place when the tab list comes back.
        getdatas();
        // Three columns, laid out vertically.
        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecylerViewAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled. It comes from the item-click handlers, which start the
        // photo detail screen with startActivityForResult(intent, 1).
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    // "pos" is the position the detail screen ended on; the grid scrolls there so
                    // the user returns to the same photo.
                    final int mCurSlidePos = bundle.getInt("pos");
                    mRecyclerView.smoothScrollToPosition(mCurSlidePos);
                    // Saves the item count from before the swap into curAllItemSize.
                    curAllItemSize = mAllItems.size();
                    mAllItems.clear();
                    // The list the detail screen sends back replaces the whole contents of
                    // mAllItems. The adapter is then pointed at mAllItems again, so the grid shows
                    // exactly that list.
                    mAllItems.addAll((List<ImageDetailInfo>) bundle.getSerializable("lists"));
                    mRecylerViewAdapter.setList(mAllItems);
                    mRecylerViewAdapter.notifyDataSetChanged();
                    Log.d("test", "mAllItems.size()" + mAllItems.size());
                    break;
            }
        }
    }


    /**
     * Creates the empty collections and the adapter, looks up the views, and sets the click
     * listeners and the title. The adapter is built over lists, so it must be created after lists
     * exists.
     */
    private void initView() {
        mACache = ACache.get(this);
        listUrl = new ArrayList<String>();
        listnick = new ArrayList<String>();
        listmanid = new ArrayList<String>();
        listCoop = new ArrayList<Integer>();
        mDatas = new ArrayList<ActSepDataInfo.ActSep>();
        lists = new ArrayList<ActIdDataInfo.ActId>();
        mRecylerViewAdapter = new RecylerViewAdapterPager(lists);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_swiperefresh);
        mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recyclerview);
        mScrollView = (HorizontalScrollView) findViewById(R.id.show_activity);
        mLinearcameraman = (LinearLayout) findViewById(R.id.linear_cameraman);
        mLinearactivity = (LinearLayout) findViewById(R.id.linear_activity);
        back_linear = (LinearLayout) findViewById(R.id.back_linear);
        mTitleCenter = (TextView) findViewById(R.id.title_textView);
        mTittlLeft = (TextView) findViewById(R.id.title_image);
        mTittlLeft.setOnClickListener(this);
        back_linear.setOnClickListener(this);
        // Caps the centred title at 10 ems so a long album title cannot push into the side
        // controls.
        mTitleCenter.setMaxEms(10);
        mTitleCenter.setText(title);
    }

    @Override
    public void onClick(View v) {
        // The back area and the left icon both just close the screen.
        switch (v.getId()) {
            case R.id.back_linear:
                finish();
                break;
            case R.id.title_image:
                finish();
                break;
        }
    }

    SelectPicPopupWindow menuWindow;

    /**
     * Loads the next page into the grid. If PAG is 1 after the first page, it becomes 2 and page 2
     * is requested. The list returned is mAllItems, and its new items appear only when
     * getRequest's callback appends them and calls notifyDataSetChanged.
     */
    public void addrequest() {
        PAG++;
        System.out.println("activityid" + activityid);
        System.out.println("sepid" + sepid);
        System.out.println("PAG" + PAG);
        final List<ImageDetailInfo> lists = getRequest(activityid, sepid, PAG);
        System.out.println("list" + lists);
        mRecylerViewAdapter.setList(lists);
        mRecylerViewAdapter.notifyDataSetChanged();
    }


    /**
     * Builds a signed GET for one page of photos in the given tab, queues it, and returns
     * mAllItems at once, before any data has arrived. The callback later appends the parsed page
     * to mAllItems and lists and refreshes the adapter. Because nothing is cleared here, a caller
     * that wants a fresh page 1 must empty mAllItems first, as message 0 and the tab click do.
     */
    public List<ImageDetailInfo> getRequest(String activityid, String sepid, int PAG) {
        System.out.println("PAG" + PAG);
        System.out.print("CNT" + CNT);
        String query1 = "http://m.ixvebex.com/activity/show/";
        Utils.append4(query1, activityid, sepid, CNT, PAG);
        String s1;
        // A null password is sent as "0" both in the signature and in the URL path.
        if (password == null) {
            s1 = "0";
        } else {
            s1 = password;
        }
        // SignPassUtil keeps its state in static members. The order matters: init resets it, then
        // the timestamp, token and parameters are set, and only then is the signature computed.
        // The same timestamp string ss is put into the URL, so the signature and the URL agree.
        SignPassUtil.init();
        String ss = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(ss);
        SignPassUtil.setToken(null);
        SignPassUtil.addParam("actId", activityid);
        SignPassUtil.addParam("sepId", sepid);
        SignPassUtil.addParam("cnt", CNT);
        SignPassUtil.addParam("pag", PAG);
        SignPassUtil.addParam("password", s1);
        SignPassUtil.addParam("width", Utils.getWidth(this));
        SignPassUtil.getSignature(SignPassUtil.getParams());
        // The path is built as act<activityid>/sep<sepid>/photos/ followed by cnt<CNT>/pag<PAG>/
        // and pwd<password>/w<width>. For album 12, tab 3, page 2 with no password, that gives
        // act12/sep3/photos/cnt24/pag2/pwd0/w<width>.
        String query2 = "https://m.guituu.com/rest/act" + activityid + "/sep" + sepid + "/photos/";
        String temp2 = "cnt" + CNT + "/pag" + PAG + "/";
        String temp3 = "pwd" + s1 + "/w" + Utils.getWidth(this);
        String url2 = Utils.append5(query2, temp2, temp3, ss, null, SignPassUtil.getSignature(SignPassUtil.getParams()));
        // Stores the tab id this request was made for. The callback compares it with the current
        // sepid when the response arrives.
        final String reqSepid = sepid;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url2, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println(jsonObject);
                // Drops a stale response. If the request was for tab "3" and the user has since
                // tapped tab "5", the callback returns without touching mAllItems, so photos from
                // the old tab never get mixed into the new one.
                if (!TextUtils.equals(reqSepid, ActivityShowdetail.this.sepid)) {
                    return;
                }
                List<ImageDetailInfo> imageDetailInfos = new ArrayList<ImageDetailInfo>();
                try {
                    // If "errorCode" is missing, getString throws and the catch below only prints
                    // the trace, so the grid stays as it was.
                    String errorCode = jsonObject.getString("errorCode");
                    // Shows the password-error toast and finishes the activity. The "0" check
                    // below then fails for this code, so nothing is parsed.
                    if (errorCode.equals("1700")) {
                        Toast.makeText(ActivityShowdetail.this, "密码错误", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    if (errorCode.equals("0")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        // optJSONArray gives null when "list" is missing, and the loop condition
                        // checks for null, so a missing or empty list adds nothing but still
                        // refreshes the adapter.
                        JSONArray jsonArray = jsonObject2.optJSONArray("list");
                        Log.d("ActivityShowdetail", "jsonObject2:" + jsonObject2);
                        // Each entry must have id, url, width, height, likeTimes, cmtTimes, pgId
                        // and isLike. A missing key throws and ends the loop. Entries parsed so
                        // far stay in imageDetailInfos and are never added, because addAll runs
                        // only after the loop. The ActId records added to lists before the failure
                        // do stay.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            mActId = new ActIdDataInfo.ActId();
                            ImageDetailInfo detailInfo = new ImageDetailInfo();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String id = jsonObject1.getString("id");
                            mActId.setId(id);
                            String url = jsonObject1.getString("url");
                            mActId.setUrl(url);
                            int width = jsonObject1.getInt("width");
                            mActId.setWidth(width);
                            int height = jsonObject1.getInt("height");
                            mActId.setHeight(height);
                            // "id" is read twice: as a string for the ActId record and as an int
                            // for ImageDetailInfo. A value that is not numeric makes getInt throw.
                            int id1 = jsonObject1.getInt("id");
                            detailInfo.id = (id1);
                            detailInfo.width = (width);
                            detailInfo.height = (height);
                            detailInfo.imageurl = (url);
                            detailInfo.like = jsonObject1.getInt("likeTimes");
                            detailInfo.comnum = jsonObject1.getInt("cmtTimes");
                            detailInfo.pgId = jsonObject1.getInt("pgId");
                            detailInfo.isLike = jsonObject1.getBoolean("isLike");
                            imageDetailInfos.add(detailInfo);
                            lists.add(mActId);
                        }
                        // The whole page is appended at once and the adapter is pointed back at
                        // mAllItems. This also reattaches it if a caller had handed the adapter a
                        // different list.
                        mAllItems.addAll(imageDetailInfos);
                        mRecylerViewAdapter.setList(mAllItems);
                        mRecylerViewAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a toast is shown here. PAG has already been incremented by the caller, and
                // it stays that way.
                Toast.makeText(ActivityShowdetail.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley sends the request on its own threads and delivers both callbacks on the UI
        // thread.
        App.getHttpQueues().add(request);
        // This list is still without this page's items when it is returned; they are added later
        // by the callback above.
        return mAllItems;
    }

    /**
     * Fetches the album's tab list and, when it arrives, builds the tab strip and starts the first
     * load of tab 0. Everything after that, such as item clicks, load-more and refresh, is wired
     * inside this callback, so none of it exists until the tab list comes back.
     */
    public void getdatas() {
        Intent intent = getIntent();
        activityid = intent.getStringExtra("activityid");
        password = intent.getStringExtra("password");
        listName = new ArrayList<String>();
        listId = new ArrayList<String>();
        String s;
        // As in getRequest, a missing password is sent as "0".
        if (password == null) {
            s = "0";
        } else {
            s = password;
        }
        String ss = String.valueOf(new Date().getTime());
        String query1 = "https://m.guituu.com/rest/act" + activityid + "/sep/";
        SignPassUtil.init();
        SignPassUtil.setTimestamp(ss);
        SignPassUtil.setToken(null);
        SignPassUtil.addParam("actId", activityid);
        // This request signs the password under the key "pwd", while getRequest signs it under
        // "password". The path segment is built as "pwd" followed by the value.
        SignPassUtil.addParam("pwd", s);
        SignPassUtil.getSignature(SignPassUtil.getParams());

        String temp1 = "pwd" + s;

        String url1 = Utils.append5(query1, temp1, ss, null, SignPassUtil.getSignature(SignPassUtil.getParams()));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url1, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject" + jsonObject);
                try {
                    String errorCode = jsonObject.getString("errorCode");
                    // Error codes 1700 and 4 both show the password-error toast and close the
                    // screen. The code that follows still runs, but its check only matches "0".
                    if (errorCode.equals("1700")) {
                        Toast.makeText(ActivityShowdetail.this, "密码错误", Toast.LENGTH_SHORT).show();
                        finish();

                    }
                    if (errorCode.equals("4")) {
                        Toast.makeText(ActivityShowdetail.this, "密码错误", Toast.LENGTH_SHORT).show();
                        finish();

                    }
                    if (errorCode.equals("0")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // getJSONArray throws when "list" is missing, and then no tabs are built
                        // at all.
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            String id = jsonObject2.getString("sepId");
                            String name = jsonObject2.getString("sepName");
                            listId.add(id);
                            listName.add( name);
                        }
                        // With zero tabs the method returns here. No tab views, no photographer
                        // strip, no photo request and no load-more or refresh wiring are set up,
                        // so the grid stays empty.
                        if (listId.isEmpty()) {
                            return;
                        }
                        // Tab 0 is the default selection, so its id becomes the current sepid
                        // before the photographer and photo requests read it.
                        sepid = listId.get(0);
                        getpgs(sepid);
                        // One tab view per name. Index i lines up with listId, textViewMap and
                        // linearlayoutMap, and the click handler relies on this to look up the
                        // tab's id and views.
                        for (int i = 0; i < listName.size(); i++) {

                            //动态添加标签
                            View view = LayoutInflater.from(ActivityShowdetail.this).inflate(R.layout.item_show_activity, null);
                            final TextView mActivityname = (TextView) view.findViewById(R.id.show_activity_name);
                            final LinearLayout linearLayoutback = (LinearLayout) view.findViewById(R.id.linear_back);
                            mActivityname.setTextColor(getResources().getColor(R.color.backcolor2));

                            mActivityname.setText(listName.get(i));
                            textViewMap.put(i, mActivityname);
                            linearlayoutMap.put(i, linearLayoutback);
                            // Copied into a final local so the click listener below captures this
                            // tab's own index and not the loop variable.
                            final int finalI = i;
                            System.out.println("listnick0000000" + String.valueOf(listnick));
                            System.out.println("listUrl0000000" + String.valueOf(listUrl));
                            linearLayoutback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Ignores tab clicks that come within 3000 ms of the last
                                    // accepted one. A tap at t is accepted, one at t+2000 ms is
                                    // dropped, and one at t+3000 ms is accepted. This spaces out
                                    // the reload that every accepted click starts.
                                    long time1 = System.currentTimeMillis() - time;
                                    if (time1 >= 3000) {
                                        // Empties the photographer lists and both photo lists, and
                                        // removes the old photographer views, before the new tab's
                                        // data is requested.
                                        listnick.clear();
                                        listUrl.clear();
                                        listCoop.clear();
                                        lists.clear();
                                        mAllItems.clear();
                                        mLinearcameraman.removeAllViews();
                                        mLinearcameraman.removeAllViewsInLayout();
                                        System.out.println("listnick1111111" + String.valueOf(listnick));
                                        System.out.println("listUrl1111111" + String.valueOf(listUrl));
                                        //将上一次点击置空 设置颜色
                                        linearlayoutMap.get(0).setBackgroundDrawable(null);
                                        textViewMap.get(0).setTextColor(getResources().getColor(R.color.backcolor2));
                                        final TextView currentV = textViewMap.get(currentTypeIndex);
                                        System.out.println("currentV" + currentV);
                                        // currentV is null when currentTypeIndex has no tab view,
                                        // for example when the static index left by an earlier
                                        // instance is beyond this album's tab count. In that case
                                        // only tab 0 was reset above.
                                        if (currentV != null) {
                                            //将上一次点击置空 设置颜色
                                            textViewMap.get(0).setTextColor(getResources().getColor(R.color.backcolor2));
                                            textViewMap.get(currentTypeIndex).setTextColor(getResources().getColor(R.color.backcolor2));
                                            linearlayoutMap.get(currentTypeIndex).setBackgroundDrawable(null);
                                            currentV.invalidate();
                                        }

                                        System.out.println("finalI" + String.valueOf(listId.get(finalI)));
                                        // v is this tab's background layout, so the rounded
                                        // highlight goes on the tab that was tapped.
                                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.round));
                                        textViewMap.get(finalI).setTextColor(getResources().getColor(R.color.background));
                                        currentTypeIndex = finalI;
                                        if (mRecylerViewAdapter != null) {
                                            mRecylerViewAdapter.notifyDataSetChanged();
                                        }
                                        // sepid changes here, before getpgs and before the posted
                                        // reload. Any photo response for the previous tab that
                                        // arrives from now on is dropped by the sepid check in
                                        // getRequest.
                                        sepid = listId.get(finalI);
                                        time = System.currentTimeMillis();
                                        getpgs(sepid);

                                        // The reload is posted to the main looper, so it runs
                                        // after this click handler returns, on the UI thread.
                                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                lists.clear();
                                                mRecylerViewAdapter.getLists().clear();
                                                mRecylerViewAdapter.notifyDataSetChanged();
                                                PAG = 1;
                                                // A fresh layout manager and adapter are installed
                                                // for the new tab, so nothing from the old adapter
                                                // is reused.
                                                final GridLayoutManager mGridLayoutManager = new GridLayoutManager(ActivityShowdetail.this, 3);
                                                mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                                                mRecyclerView.setLayoutManager(mGridLayoutManager);
                                                // Page 1 is passed as a literal; PAG was set to 1
                                                // just above. The list returned is mAllItems, which
                                                // is empty at this point and is filled when the
                                                // response arrives.
                                                final List<ImageDetailInfo> list = getRequest(activityid, sepid, 1);
                                                mRecylerViewAdapter = new RecylerViewAdapterPager(lists);
                                                mRecylerViewAdapter.setList(list);
                                                mRecyclerView.setAdapter(mRecylerViewAdapter);
                                                mRecylerViewAdapter.notifyDataSetChanged();
                                                // The captured list is mAllItems. The detail screen
                                                // gets the tapped item's fields, the full list, the
                                                // position and the current page, and it is started
                                                // with request code 1 so onActivityResult can take
                                                // the list back.
                                                mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapterPager.OnItemClickLitener() {
                                                    @Override
                                                    public void onItemclick(View view, int postion) {
                                                        System.out.println("list.get(postion).getId()" + list.get(postion).id);
                                                        Intent intent = new Intent(ActivityShowdetail.this, ActivtyShowPhotoDetail.class);
                                                        intent.putExtra("url", list.get(postion).imageurl);
                                                        intent.putExtra("id", list.get(postion).id);
                                                        intent.putExtra("width", list.get(postion).width);
                                                        intent.putExtra("height", list.get(postion).height);
                                                        intent.putExtra("password", password);
                                                        intent.putExtra("actid", activityid);
                                                        intent.putExtra("speid", sepid);
                                                        intent.putExtra("lists", (Serializable) mAllItems);
                                                        intent.putExtra("postion", postion);
                                                        intent.putExtra("PAG", PAG);
                                                        Log.d("test", "PAGaaaaaaaaaaaaaaaaaa" + PAG);
                                                        startActivityForResult(intent, 1);
                                                    }
                                                });
                                                // A refresh does not reload at once. It posts
                                                // message 0 with a 3000 ms delay, and that message
                                                // stops the spinner, resets PAG to 1, clears the
                                                // lists and requests page 1 again.
                                                SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        handler.sendEmptyMessageDelayed(0, 3000);
                                                        mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
                                                    }
                                                };
                                                // Registers the listener, so from here on a pull
                                                // gesture on the swipe layout also goes through this
                                                // delayed reload.
                                                mSwipeRefreshLayout.setOnRefreshListener(listener);

                                                // Removes the listener added by the previous tab or
                                                // by the initial load. Without this, one scroll to
                                                // the bottom would trigger a page load once for each
                                                // listener attached.
                                                if (mLoadMoreListener != null) {
                                                    mRecyclerView.removeOnScrollListener(mLoadMoreListener);
                                                }
                                                mRecyclerView.addOnScrollListener(mLoadMoreListener = new OnRecyclerViewScrollListener<ImageDetailInfo>() {

                                                    @Override
                                                    public void onLoadMore() {
                                                        // Load-more is delayed twice. This thread sleeps
                                                        // 3000 ms and calls onFinish, which posts message 1
                                                        // with another 3000 ms delay. The next page is
                                                        // therefore requested about 6 s after onLoadMore
                                                        // fires.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    Thread.sleep(3000);
                                                                    onFinish(mAllItems);
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }).start();
                                                    }

                                                    @Override
                                                    public void onFinish(List<ImageDetailInfo> list) {
                                                        // onFinish is called from the background thread, and
                                                        // it reaches the UI thread only through the handler
                                                        // message. setLoadingMore(false) runs on the
                                                        // background thread.
                                                        handler.sendEmptyMessageDelayed(1, 3000);
                                                        setLoadingMore(false);
                                                    }

                                                    @Override
                                                    public void onStart() {
                                                        // Adds the loading footer and scrolls to the end so
                                                        // it is visible. When a header is present, the
                                                        // target index is one higher.
                                                        mRecylerViewAdapter.setFooterView(R.layout.item_footer);
                                                        if (mRecylerViewAdapter.hasHeader()) {
                                                            mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
                                                        } else {
                                                            mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
                                                        }
                                                    }

                                                });

                                                // setRefreshing is posted to run after the view's
                                                // pending layout, so the spinner actually shows.
                                                // Message 0 later turns it off.
                                                mSwipeRefreshLayout.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSwipeRefreshLayout.setRefreshing(true);
                                                    }
                                                });
                                                // The listener is called directly because setting
                                                // refreshing from code does not invoke it. This
                                                // starts the delayed reload of page 1.
                                                listener.onRefresh();
                                            }
                                        });

                                    }


                                }
                            });
                            mLinearactivity.addView(view);
                        }
                        // Reads the first tab view back and logs how many children it has.
                        final ViewGroup view = (ViewGroup) mLinearactivity.getChildAt(0);
                        System.out.println("  view.getChildCount():" + view.getChildCount());

                        //默认选中第一个标签
                        linearlayoutMap.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.round));
                        textViewMap.get(0).setTextColor(getResources().getColor(R.color.background));

                        // The recycler view itself is stored as the load-finish callback, so
                        // AutoLoadRecyclerView implements LoadFinishCallBack.
                        mLoadFinisCallBack = mRecyclerView;
                        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(ActivityShowdetail.this, 3);
                        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(mGridLayoutManager);
                        mRecyclerView.setAdapter(mRecylerViewAdapter);
                        // First page of tab 0. The returned list is mAllItems, still empty until
                        // the response arrives.
                        final List<ImageDetailInfo> list = getRequest(activityid, sepid, 1);
                        mRecylerViewAdapter.setList(list);
                        mRecylerViewAdapter.notifyDataSetChanged();
                        // Same detail-screen launch as in the tab click path. The captured list is
                        // the mAllItems instance shared across the class.
                        mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapterPager.OnItemClickLitener() {
                            @Override
                            public void onItemclick(View view, int postion) {
                                System.out.println("list.get(postion).getId()" + list.get(postion).id);
                                Intent intent = new Intent(ActivityShowdetail.this, ActivtyShowPhotoDetail.class);
                                intent.putExtra("url", list.get(postion).imageurl);
                                intent.putExtra("id", list.get(postion).id);
                                intent.putExtra("width", list.get(postion).width);
                                intent.putExtra("height", list.get(postion).height);
                                intent.putExtra("password", password);
                                intent.putExtra("actid", activityid);
                                intent.putExtra("speid", sepid);
                                intent.putExtra("lists", (Serializable) mAllItems);
                                intent.putExtra("postion", postion);
                                intent.putExtra("PAG", PAG);
                                Log.d("test", "PAGaaaaaaaaaaaaaaaaaa" + PAG);
                                startActivityForResult(intent, 1);
                            }
                        });
                        // In this initial path, the listener is only invoked once, directly below,
                        // to drive the first reload. Registration with the swipe layout happens in
                        // the tab click path.
                        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                handler.sendEmptyMessageDelayed(0, 3000);
                                mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
                            }
                        };

                        // First load-more listener, stored in mLoadMoreListener so that a later
                        // tab click can remove it. It has the same double 3000 ms delay as the one
                        // in the tab click path.
                        mRecyclerView.addOnScrollListener(mLoadMoreListener = new OnRecyclerViewScrollListener<ImageDetailInfo>() {
                            @Override
                            public void onLoadMore() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(3000);
                                            onFinish(mAllItems);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public void onFinish(List<ImageDetailInfo> list) {
                                handler.sendEmptyMessageDelayed(1, 3000);
                                setLoadingMore(false);
                            }

                            @Override
                            public void onStart() {
                                mRecylerViewAdapter.setFooterView(R.layout.item_footer);
                                if (mRecylerViewAdapter.hasHeader()) {
                                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
                                } else {
                                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
                                }
                            }

                        });

                        mSwipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(true);
                            }
                        });

                        // Message 0 arrives about 3 s later, clears mAllItems and lists, and
                        // requests page 1 again. So the grid is filled by the request above and
                        // then reloaded once.
                        listener.onRefresh();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a toast is shown. No tabs are built, so the screen keeps its empty strip
                // and grid.
                Toast.makeText(ActivityShowdetail.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        App.getHttpQueues().add(request);
    }

    /**
     * Builds one avatar-and-name view per photographer. It expects nicks and urls to be the same
     * length as listCoop and listmanid, which holds when getpgs calls it with listnick and listUrl
     * filled in the same loop.
     */
    public void setpgs(List<String> nicks, List<String> urls) {
        mLinearcameraman.removeAllViews();
        // Looks the container up again by id, so the field points at the view in the current
        // layout.
        mLinearcameraman = (LinearLayout) findViewById(R.id.linear_cameraman);
        for (int i = 0; i < nicks.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_show_cameraman, null);
            ImageView headimg = (ImageView) view.findViewById(R.id.cameraman_head);
            TextView name = (TextView) view.findViewById(R.id.cameraman_name);
            // Loads the avatar asynchronously into the image view, using the display options
            // shared through App.
            ImageLoader.getInstance().displayImage(urls.get(i), headimg, App.mOptions);
            final int finalI = i;
            System.out.println("listCoop.get(finalI):" + String.valueOf(listCoop.get(finalI)));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens the album screen with the id as a string. Any other type opens
                    // the cameraman screen with the id parsed to an Integer, which throws
                    // NumberFormatException for an id that is not numeric. Both branches first
                    // store the id in the cache under "pgid".
                    if(listCoop.get(finalI)==1)
                    {
                        Intent intent = new Intent(ActivityShowdetail.this, ActivityAlbum.class);
                        intent.putExtra("pgid",listmanid.get(finalI));
                            mACache.put("pgid",listmanid.get(finalI));
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(ActivityShowdetail.this, ActivityCameraman.class);
                        intent.putExtra("pgid",Integer.valueOf(listmanid.get(finalI)));
                        mACache.put("pgid",listmanid.get(finalI));
                        startActivity(intent);
                    }

                }

            });
            // The name is read from the listnick field, not from the nicks parameter. The two are
            // the same list when getpgs is the caller.
            name.setText(listnick.get(i));
            mLinearcameraman.addView(view);
        }

    }

    /**
     * Requests the photographer list for one tab and, on success, rebuilds the photographer strip
     * through setpgs. The four parallel lists are replaced with new instances first, so data from
     * the previous tab is not mixed into the new strip.
     */
    public void getpgs(String sepid) {
        listUrl = new ArrayList<String>();
        listnick = new ArrayList<String>();
        listmanid = new ArrayList<String>();
        listCoop = new ArrayList<Integer>();
        listUrl.clear();
        listnick.clear();
        listCoop.clear();
        String s = String.valueOf(new Date().getTime());
        // The path is sep<sepid>/pgs, and the signature covers only sepId and the timestamp.
        String query1 = "http://m.guituu.com/rest/sep" + sepid;
        SignPassUtil.init();
        SignPassUtil.setTimestamp(s);
        SignPassUtil.setToken(null);
        SignPassUtil.addParam("sepId", sepid);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String temp1 = "/pgs";

        String url1 = Utils.append5(query1, temp1, s, null, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url1:" + url1);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url1, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject" + jsonObject);
                try {
                    String errorCode = jsonObject.getString("errorCode");
                    // "data" is read before the error code is checked. A response without it
                    // throws and is only logged, even when the error code is not "0".
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    if (errorCode.equals("0")) {
                        // The photographer array is nested under a second "data" key inside the
                        // outer "data" object.
                        JSONArray jsonArray = jsonObject2.getJSONArray("data");
                        // The raw array is cached under "actdetail" before parsing, so it is
                        // stored even if an entry later fails to parse.
                        mACache.put("actdetail",jsonArray);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String url = jsonObject1.getString("url");
                            String nick = jsonObject1.getString("name");
                             // A missing "type" counts as 0, which sends a tap to the cameraman
                             // screen. The isCoop field ends up holding the type of the last
                             // entry.
                             isCoop= jsonObject1.optInt("type",0);
                            System.out.println("url" + url);
                            String id = jsonObject1.getString("id");
                            System.out.println("nick" + nick);
                            listCoop.add(isCoop);
                            listmanid.add(id);
                            listUrl.add(url);
                            listnick.add(nick);
                        }
                        System.out.println("isCoop:" + isCoop);
                        System.out.println("listurl" + String.valueOf(listUrl));
                        System.out.println("listnick" + String.valueOf(listnick));
                        mLinearcameraman.removeAllViews();
                        // The lists are passed in full after the loop, so the strip is rebuilt
                        // once, with every photographer parsed.
                        setpgs(listnick, listUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a toast is shown; the strip stays as the tab click left it, already
                // cleared.
                Toast.makeText(ActivityShowdetail.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        App.getHttpQueues().add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the page and session timing for analytics. It must stay paired with the end calls
        // in onPause, under the same page name.
        MobclickAgent.onPageStart("ActivityShowdetail"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page and session timing started in onResume.
        MobclickAgent.onPageEnd("ActivityShowdetail");
        MobclickAgent.onPause(this);
    }

    /**
     * 弹出选择popupWindow
     */
    public void showSelectPopMenu() {
        // Inflates the bottom menu each time it is shown. ViewUtils.inject binds this activity's
        // annotated fields from the new view. The PopupWindow itself is created only on the first
        // call and reused afterwards, with full width, a height of 160 dp, and a non-null
        // background so that outside touches can dismiss it.
        View popupWindow_view = View.inflate(this, R.layout.layout_select_bottom_window, null);
        ViewUtils.inject(this, popupWindow_view);

        // Fades the whole menu in and slides its inner panel up from the bottom.
        popupWindow_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        LinearLayout ll_popup = (LinearLayout) popupWindow_view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        if (mpopupSelectWindow == null) {
            mpopupSelectWindow = new PopupWindow(this);
            mpopupSelectWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            mpopupSelectWindow.setHeight(BitMapUtil.dip2px(this, 160f));
            mpopupSelectWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupSelectWindow.setFocusable(false);
            mpopupSelectWindow.setOutsideTouchable(true);
        }
        Button mAlbum = (Button) popupWindow_view.findViewById(R.id.btn_album);
        Button mFind = (Button) popupWindow_view.findViewById(R.id.btn_find);
        Button mCancle = (Button) popupWindow_view.findViewById(R.id.cancel);
        // The album and cancel buttons get new listeners just below, which replace this one. The
        // find button keeps this activity as its listener, and onClick has no case for its id, so
        // tapping it does nothing.
        mAlbum.setOnClickListener(this);
        mFind.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        // Opens the image chooser for the current album and the tab that is currently selected.
        mAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityShowdetail.this, ImagesChooseActivity.class);
                intent.putExtra("actid",activityid);
                intent.putExtra("speid",sepid);
                startActivity(intent);
            }
        });
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupSelectWindow.dismiss();
            }
        });
        // The content is set on every call because the view is inflated anew each time, while the
        // window object is reused.
        mpopupSelectWindow.setContentView(popupWindow_view);
        mpopupSelectWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpopupSelectWindow.showAtLocation(mTitleRight, Gravity.BOTTOM, 0, 0);
        System.out.println("bt_publish:" + mTitleRight);

        mpopupSelectWindow.update();
    }

    /**
     * Dismisses menuWindow first, then shows a short toast for the album or find button id. Other
     * ids only dismiss.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {

                case R.id.btn_album:
                    Toast.makeText(ActivityShowdetail.this, "aaaaaaa", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_find:
                    Toast.makeText(ActivityShowdetail.this, "bbbbbbbb", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops all pending handler messages, such as a delayed refresh (0) or load-more (1).
        // Otherwise they would still run after the activity is destroyed and touch its views and
        // lists.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
