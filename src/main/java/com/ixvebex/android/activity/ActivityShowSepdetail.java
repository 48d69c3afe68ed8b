/*
 * Shows the photos of one activity as a three-column grid, with a row of photographer avatars
 * above it. On creation it requests the activity's sep list, and when that answer arrives the
 * first sep id becomes sepid, which triggers the pgs request and the first photo page. Photo
 * responses append to the shared lists that backs the adapter, and the adapter is notified from
 * each response listener. Pull-to-refresh and load-more both go through handler with 3000 ms
 * delays: message 0 clears lists and reloads page 1, and message 1 fetches the next PAG. Each
 * request is signed through SignPassUtil with a fresh millisecond timestamp and queued on App's
 * Volley queue.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapterPager;
import com.ixvebex.android.model.ActIdDataInfo;
import com.ixvebex.android.model.ActSepDataInfo;
import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.LoadFinishCallBack;
import com.ixvebex.android.utils.OnRecyclerViewScrollListener;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back row and the title icon share one onClick.
 */
public class ActivityShowSepdetail extends Activity implements View.OnClickListener {
    private    HorizontalScrollView  mScrollView;
    private List<String> listUrl;
    private List<String> listnick;
    private List<String> listmanid;
    private ArrayList<String > listName;
    private ArrayList<String > listId;

    private List<ActSepDataInfo.ActSep> mDatas;
    private ActSepDataInfo.ActSep mActSep;
    private TextView mTitleCenter;
    private LinearLayout mLinearcameraman;
    private LinearLayout mLinearactivity;
    private RecylerViewAdapterPager mRecylerViewAdapter;
    private AutoLoadRecyclerView  mRecyclerView;
    /**
     * Sent as pag in photo requests. It is set to 1 by onCreate and addrequest and raised by one
     * for each message 1, so the first load-more asks for pag 2 and the second for pag 3.
     */
    private int PAG =1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTittlLeft;
    private LinearLayout back_linear;
    /**
     * activityid and password come from the launching Intent. sepid stays null until getdatas'
     * response picks the first sep, and getRequest queues nothing while it is null.
     */
    private String activityid,sepid,password;
    /**
     * Backing list shared by the adapter and every photo response. getRequest returns this same
     * reference, so callers see new entries only after a response has been parsed into it.
     */
    private List<ActIdDataInfo.ActId> lists;//全部信息数组
    /**
     * Reassigned to a new object for each parsed photo, so entries already added to lists are not
     * overwritten.
     */
    private ActIdDataInfo.ActId mActId;

    private LoadFinishCallBack mLoadFinisCallBack;
    /**
     * Sent as cnt in every photo request alongside PAG.
     */
    private  int CNT = 12;
    private ACache mACache;
    private Map<Integer,TextView> textViewMap= new HashMap<>();
    /**
     * Set in onDestroy and checked first in handleMessage, so a delayed message that still arrives
     * does not touch the views of a finished activity.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_detail);
        // initView has to run first because it creates lists and the first adapter that the lines
        // below use.
        initView();
        Intent intent = getIntent();
        activityid = intent.getStringExtra("activityid");
        password = intent.getStringExtra("password");
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(iconfont);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // getdatas only queues a request. Volley delivers the response on the main thread after
        // onCreate returns, so sepid is still null for the print and the getRequest call below.
        getdatas();
        System.out.println("sepid:"+sepid);
        lists.clear();
        mRecylerViewAdapter.getLists().clear();
        mRecylerViewAdapter.notifyDataSetChanged();
        PAG = 1;
        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // With sepid still null, getRequest returns lists itself, which is empty after the clear
        // above. The first real page comes from getdatas' response through addrequest.
        final List<ActIdDataInfo.ActId> list  = getRequest(activityid,sepid,1);
        // Replaces the adapter made in initView with a new one over the same lists, so handler and
        // the responses keep working on a single list.
        mRecylerViewAdapter=new RecylerViewAdapterPager(lists);
        mRecylerViewAdapter.getLists().addAll(list);
        mRecyclerView.setAdapter(mRecylerViewAdapter);
        mRecylerViewAdapter.notifyDataSetChanged();
        // Opens the photo detail screen for the tapped position. It passes that photo's url, id
        // and size, the password, activity and sep ids, and the whole list together with the
        // position.
        mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapterPager.OnItemClickLitener() {
            @Override
            public void onItemclick(View view, int postion) {
                System.out.println("list.get(postion).getId()"+list.get(postion).getId());
                Intent intent = new Intent(ActivityShowSepdetail.this, ActivtyShowPhotoDetail.class);
                intent.putExtra("url", list.get(postion).getUrl());
                intent.putExtra("id", list.get(postion).getId());
                intent.putExtra("width", list.get(postion).getWidth());
                intent.putExtra("height", list.get(postion).getHeight());
                intent.putExtra("password", password);
                intent.putExtra("actid", activityid);
                intent.putExtra("speid", sepid);
                intent.putExtra("lists", (java.io.Serializable) list);
                intent.putExtra("postion", postion);
                startActivity(intent);
            }
        });
        // Refresh only schedules message 0 three seconds later. Clearing and reloading happen in
        // handler on the main thread.
        final SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessageDelayed(0,3000);
                mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // post defers the spinner until the layout's queue runs. setRefreshing(true) does not call
        // the listener, so onRefresh is invoked directly below to start the first refresh.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        listener.onRefresh();
        // Load-more flow: onStart shows the footer, and onLoadMore sleeps 3000 ms on a worker
        // thread and then calls onFinish. onFinish queues message 1 another 3000 ms later, so the
        // next page is requested about six seconds after loading starts.
        mRecyclerView.addOnScrollListener(new OnRecyclerViewScrollListener<ActIdDataInfo.ActId>() {

            @Override
            public void onStart() {
                // Shows the footer row, then scrolls to the end. The target position is one
                // further when the adapter has a header.
                mRecylerViewAdapter.setFooterView(R.layout.item_footer);

                //当显示加载更多，直接移动到最后一条，使用户看到加载视图
                if (mRecylerViewAdapter.hasHeader())
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
                else
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
            }

            @Override
            public void onLoadMore() {
                //模拟联网请求
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            // Runs on the worker thread. onFinish only sends a message, and
                            // handler processes it on the main looper it was created on, because
                            // the field is initialised while the activity is constructed.
                            onFinish(lists);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

            @Override
            public void onFinish(List<ActIdDataInfo.ActId> data) {
                handler.sendEmptyMessageDelayed(1, 3000);//发送message to handler

                setLoadingMore(false);//数据加载完毕后设为false
            }
        });
    }

    /**
     * Creates the lists and a first adapter before any view lookup, and wires both back controls
     * to onClick.
     */
    private void initView() {
       mACache = ACache.get(this);
       listUrl = new ArrayList<>();
       listnick = new ArrayList<>();
        listmanid =new ArrayList<>();
       mDatas =  new ArrayList<>();
       lists = new ArrayList<>();
        mRecylerViewAdapter = new RecylerViewAdapterPager(lists);
       mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_swiperefresh);
       mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recyclerview);
      mScrollView = (HorizontalScrollView) findViewById(R.id.show_activity);
       mLinearcameraman = (LinearLayout) findViewById(R.id.linear_cameraman);
      mLinearactivity =(LinearLayout) findViewById(R.id.linear_activity);
       back_linear = (LinearLayout) findViewById(R.id.back_linear);
        mTitleCenter = (TextView) findViewById(R.id.title_textView);
        mTittlLeft =  (TextView) findViewById(R.id.title_image);
        mTittlLeft.setOnClickListener(this);
        back_linear.setOnClickListener(this);
        mTitleCenter.setText("活动详情");
    }

    @Override
    public void onClick(View v) {
        // Both the back row and the title icon only close the screen.
        switch (v.getId()){
            case R.id.back_linear:
                this.finish();
                break;
            case R.id.title_image:
                this.finish();
                break;
        }
    }

    /**
     * 处理下拉刷新与上拉加载更多，消息延迟3000ms发送
     */
    private Handler handler = new Handler() {

        // Runs on the main thread. For what 0 it stops the spinner, empties lists and reloads page
        // 1. For what 1 it increments PAG, requests that page and removes the footer with
        // setFooterView(0).
        @Override
        public void handleMessage(Message msg) {
            if (mDestroyed) return;
            switch (msg.what){
                //下拉刷新
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);//去除加载圈
                    // After this clear the grid stays empty until the page-1 response arrives,
                    // because getRequest adds items only in its listener.
                    lists.clear();//更新前删除所有原有数据
                    addrequest();
                    break;
                //上拉加载更多
                case 1:
                    PAG = PAG+1;
                    // The returned list is lists itself, and the new page's items are appended to
                    // it when the response arrives.
                    List<ActIdDataInfo.ActId> list = getRequest(activityid,sepid,PAG);
                    mRecylerViewAdapter.getLists().addAll(list);//加载更多只需要持续在数组后面添加数据即可
                    mRecylerViewAdapter.notifyDataSetChanged();
                    mRecylerViewAdapter.setFooterView(0);//清除footer
                    break;
            }
        }
    };
    /**
     * Resets PAG to 1 and requests the first page. It does not clear lists, so a caller that needs
     * a fresh grid must clear it first, as message 0 does.
     */
    public void addrequest(){
        PAG = 1;
        System.out.println("activityid"+activityid);
        System.out.println("sepid"+sepid);
        System.out.println("PAG"+PAG );
        List<ActIdDataInfo.ActId> list = getRequest(activityid,sepid,PAG);
        System.out.println("list"+list);
        mRecylerViewAdapter.getLists().addAll(list);//加载更多只需要持续在数组后面添加数据即可
        mRecylerViewAdapter.notifyDataSetChanged();
    }
    /**
     * Queues a signed request for one page of photos of activityid and sepid. When it succeeds,
     * each item is parsed into a new ActId and appended to lists.
     */
    public List<ActIdDataInfo.ActId > getRequest(String activityid, final String sepid , final int PAG)
    {   System.out.println("PAG"+PAG);
        System.out.print("CNT"+CNT);
        // Without a sep id the URL cannot be built, so the current list is returned and no request
        // is queued.
        if (sepid == null) return lists;
        Utils.append4("http://m.gallery.example/activity/show/", activityid, sepid, CNT, PAG);
        String pwd = "";
        // A missing password is sent as "0", both in the signed params and in the URL path.
        if (password == null) {
            pwd = "0";
        }else {
            pwd  = password;
        }
       // init is called before the timestamp and the params are registered, and the signature is
       // taken only after every param has been added.
       SignPassUtil.init();
        // This one timestamp string goes into both the signed params and the URL.
        String timeStamp = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(timeStamp);
        SignPassUtil.setToken(null);
        SignPassUtil.addParam("actId", activityid);
        SignPassUtil.addParam("sepId", sepid);
        SignPassUtil.addParam("cnt", CNT);
        SignPassUtil.addParam("pag", PAG);
        SignPassUtil.addParam("password", pwd);
        SignPassUtil.addParam("width", Utils.getWidth(this));
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String sign = SignPassUtil.getSignature(SignPassUtil.getParams());
        // For activityid a1, sepid s1, CNT 12, PAG 2 and no password, the path parts read
        // acta1/seps1/photos/, cnt12/pag2/ and pwd0/w followed by the screen width. append5
        // combines them with the timestamp and the signature.
        String url2 = Utils.append5("https://m.gallery-api.example/rest/"
                + "act" + activityid + "/sep" + sepid + "/photos/",
                "cnt" + CNT + "/pag" + PAG + "/",
                "pwd" + pwd + "/w" + Utils.getWidth(this),
                timeStamp, null, sign);
        System.out.println("url2:" +url2);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url2, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println(jsonObject);
                try {
                    String errorCode =  jsonObject.getString("errorCode");
                    // Only errorCode "0" is handled. Any other code leaves lists unchanged and
                    // shows no message.
                    if(errorCode.equals("0")){
                        JSONObject jsonobject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonobject.getJSONArray("list");
                        for(int i=0;i<jsonArray.length();i++) {
                            mActId = new ActIdDataInfo.ActId();
                            JSONObject  jsonObject1 = jsonArray.getJSONObject(i);
                            mActId.setId(jsonObject1.getString("id"));
                            mActId.setUrl(jsonObject1.getString("url"));
                            // getInt throws JSONException if width or height is missing. The catch
                            // then stops parsing, and the items added before it are kept.
                            mActId.setWidth(jsonObject1.getInt("width"));
                            mActId.setHeight(jsonObject1.getInt("height"));

                            lists.add(mActId);
                        }
                        mRecylerViewAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only shows a toast, and lists is left unchanged.
                Toast.makeText(ActivityShowSepdetail.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
        }
        );
        App.getHttpQueues().add(request);
        // Returned before the request completes, so the caller gets the same lists object that the
        // response will fill.
        return  lists;
    }
    /**
     * Fetches the activity's sep list. The first sep decides which photographers and which photos
     * are loaded next.
     */
    public void getdatas (){
        Intent intent = getIntent();
        // Reads the same extras that onCreate reads.
        activityid = intent.getStringExtra("activityid");
        password = intent.getStringExtra("password");
        listName = new ArrayList<>();
        listId = new ArrayList<>();
        String pwd ="";
        if(password == null){
            pwd="0";
        }
        else{
            pwd=password;
        }
        String timeStamp = String.valueOf(new Date().getTime());
        SignPassUtil.init();
        SignPassUtil.setTimestamp(timeStamp);
        SignPassUtil.setToken(null);
        SignPassUtil.addParam("actId", activityid);
        // This request signs the password under the key pwd, while getRequest uses password.
        SignPassUtil.addParam("pwd", pwd);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String sign = SignPassUtil.getSignature(SignPassUtil.getParams());
        String url1 = Utils.append5("https://m.gallery-api.example/rest/" +
                "act" + activityid+"/sep/",
                "pwd" + pwd,
                timeStamp, null, sign);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url1, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject"+jsonObject);
                try {
                    String errorCode =  jsonObject.getString("errorCode");
                    // Code 1700 shows the password-error toast and closes the screen.
                    if(errorCode.equals("1700")){
                        Toast.makeText(ActivityShowSepdetail.this,"密码错误",Toast.LENGTH_SHORT).show();
                        ActivityShowSepdetail.this.finish();
                    }
                    if(errorCode.equals("0")){
                        JSONObject jsonobject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonobject.getJSONArray("list");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject  jsonObject2 = jsonArray.getJSONObject(i);
                            String id = jsonObject2.getString("sepId");
                            String name = jsonObject2.getString("sepName");
                            listId.add(id);
                            listName.add(name);
                        }
                        // An empty sep list leaves sepid null, so no pgs or photos are requested.
                        if (listId.isEmpty()) return;
                         // Only the first sep is used here, even though listId and listName keep
                         // every entry.
                         sepid  =listId.get(0);
                        getpgs(sepid);
                        // The photo load starts here because sepid exists only from this point on.
                        addrequest();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityShowSepdetail.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
        }
        );
        App.getHttpQueues().add(request);
    }

    /**
     * Rebuilds the avatar row with one inflated item per nick. Index i reads urls, listmanid and
     * listnick, so all of them must be at least as long as nicks; getpgs fills them in the same
     * loop.
     */
    public void setpgs(List<String> nicks, List<String> urls) {
        mLinearcameraman.removeAllViews();
        mLinearcameraman = (LinearLayout) findViewById(R.id.linear_cameraman);
        for(int i = 0;i<nicks.size();i++){
            View view = LayoutInflater.from(this).inflate(R.layout.item_show_cameraman,null);
            ImageView headimg = (ImageView) view.findViewById(R.id.cameraman_head);
            TextView name = (TextView) view.findViewById(R.id.cameraman_name);
            ImageLoader.getInstance().displayImage(urls.get(i), headimg, App.mOptions);
            final int finalI = i;
            headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityShowSepdetail.this,ActivityCameraman.class);
                    // Integer.valueOf throws NumberFormatException if the id is not numeric. The
                    // id is also stored as a string in ACache under pgid.
                    intent.putExtra("pgid",Integer.valueOf(listmanid.get(finalI)));
                    mACache.put("pgid",listmanid.get(finalI));
                    startActivity(intent);
                }
            });
            name.setText(listnick.get(i));
            mLinearcameraman.addView(view);
        }
    }

    /**
     * Requests the photographers of one sep and renders them with setpgs. The three lists are
     * replaced with new empty ones first, so a second call does not append to earlier results.
     */
    public void getpgs(String sepid) {
        listUrl = new ArrayList<>();
        listnick = new ArrayList<>();
        listmanid =new ArrayList<>();
        listUrl.clear();
        listnick.clear();
        String timeStamp = String.valueOf(new Date().getTime());
        SignPassUtil.init();
        SignPassUtil.setTimestamp(timeStamp);
        SignPassUtil.setToken(null);
        // Only sepId is signed for this request.
        SignPassUtil.addParam("sepId", sepid);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String sign = SignPassUtil.getSignature(SignPassUtil.getParams());
        String url1 = Utils.append5("http://m.gallery-api.example/rest/" +
                "sep"+sepid,
                "/pgs",
                timeStamp, null, sign);
        System.out.println("url1:"+url1);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url1, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject"+jsonObject);
                try {
                    String errorCode =  jsonObject.getString("errorCode");

                    // data is read before errorCode is checked. A response without data therefore
                    // throws JSONException and nothing is rendered, whatever the code.
                    JSONObject jsonobject = jsonObject.getJSONObject("data");
                    if(errorCode.equals("0")){
                        JSONArray jsonArray = jsonobject.getJSONArray("data");
                        // The raw array is cached under actdetail before it is parsed.
                        mACache.put("actdetail",jsonArray);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject  jsonObject1 = jsonArray.getJSONObject(i);
                            String url = jsonObject1.getString("url");
                            String nick = jsonObject1.getString("name");
                            System.out.println("url"+url);
                            String id = jsonObject1.getString("id");
                            System.out.println("nick"+nick);
                            listmanid.add(id);
                            listUrl.add(url);
                            listnick.add(nick);

                        }
                        System.out.println("listurl"+listUrl+"");
                       System.out.println("listnick"+listnick+"");
                        mLinearcameraman.removeAllViews();
                        setpgs(listnick,listUrl);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityShowSepdetail.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
        });
        App.getHttpQueues().add(request);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page start and session resume are reported to the analytics agent and paired with the
        // calls in onPause.
        MobclickAgent.onPageStart("ActivityShowdetail"); //统计页面
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityShowdetail");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops every pending refresh and load-more message. The
        // flag covers a message 1 that a sleeping worker thread sends after this point.
        mDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Highlights the first child of the first group in mLinearactivity and recolours textView. It
     * then sets up the grid, adapter, item click, refresh and load-more again for the current
     * sepid.
     */
    private void getList(final TextView textView) {
        ViewGroup view = (ViewGroup) mLinearactivity.getChildAt(0);
        System.out.println("  view.getChildCount():"+ view.getChildCount());
        // Needs mLinearactivity to hold a child group with at least one child; otherwise
        // getChildAt returns null and this line throws.
        view.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.round));
        textView.setTextColor(getResources().getColor(R.color.background));

        // Compiles only because AutoLoadRecyclerView is a LoadFinishCallBack, so the recycler view
        // serves as the finish callback.
        mLoadFinisCallBack = mRecyclerView;
        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecylerViewAdapter);
        final List<ActIdDataInfo.ActId> list  = getRequest(activityid,sepid,1);
        mRecylerViewAdapter.getLists().addAll(list);
        mRecylerViewAdapter.notifyDataSetChanged();
        mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapterPager.OnItemClickLitener() {
            @Override
            public void onItemclick(View view, int postion) {
                System.out.println("list.get(postion).getId()"+list.get(postion).getId());
                Intent intent = new Intent(ActivityShowSepdetail.this, ActivtyShowPhotoDetail.class);
                intent.putExtra("url", list.get(postion).getUrl());
                intent.putExtra("id", list.get(postion).getId());
                intent.putExtra("width", list.get(postion).getWidth());
                intent.putExtra("height", list.get(postion).getHeight());
                intent.putExtra("password", password);
                intent.putExtra("actid", activityid);
                intent.putExtra("speid", sepid);
                intent.putExtra("lists", (java.io.Serializable) list);
                intent.putExtra("postion", postion);
                startActivity(intent);
            }
        });
        final SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessageDelayed(0,3000);
                mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
            }
        };
        mRecyclerView.addOnScrollListener(new OnRecyclerViewScrollListener<ActIdDataInfo.ActId>() {

            @Override
            public void onStart() {
                // Unlike the listener in onCreate, onStart here also queues message 0. Starting a
                // load-more therefore clears and reloads page 1 three seconds later, and message 1
                // follows about six seconds after the start.
                handler.sendEmptyMessageDelayed(0,3000);
                mRecylerViewAdapter.setFooterView(R.layout.item_footer);

                if (mRecylerViewAdapter.hasHeader())
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
                else
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
            }

            @Override
            public void onLoadMore() {
                //模拟联网请求
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            onFinish(lists);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

            @Override
            public void onFinish(List<ActIdDataInfo.ActId> data) {
                handler.sendEmptyMessageDelayed(1, 3000);//发送message to handler

                setLoadingMore(false);//数据加载完毕后设为false
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        mSwipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        listener.onRefresh();
        System.out.println("activityid"+activityid);
        System.out.println("sepid"+sepid);
        // The load-more listener registered here has an empty body, so loading stays driven by the
        // scroll listener above.
        mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
            }
        });

    }
}
