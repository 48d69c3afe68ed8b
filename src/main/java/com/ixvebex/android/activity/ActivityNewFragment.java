/*
 * Shows a two-column, pull-to-refresh grid of activities, loaded page by page from a signed REST
 * endpoint, after first filling in a cached copy stored in ACache under "act". Refresh and
 * scroll-to-end events do not call the network directly; they post delayed messages to handler,
 * whose cases choose between getrequest for a fixed page and addrequest for the next one. The
 * lists field is shared by the cache loader, the response parser and the item click listener. PAG,
 * currentSizes and currentPags carry paging state between calls. Tapping an item opens
 * ActivityShowdetail, first asking for a password when the item's np flag is set.
 */
package com.ixvebex.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapterShow;
import com.ixvebex.android.model.ActSepDataInfo;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ShowDataInfo;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewFragment extends Fragment {

    private ArrayList<String> listUrl, listId, listName, listnick, listmanid;
    private ShowDataInfo.Show mShow;
    private ActSepDataInfo.ActSep mActSep;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context context;
    private RecylerViewAdapterShow mRecylerViewAdapter;
    private List<ShowDataInfo.Show> lists;
    private List<ActSepDataInfo.ActSep> mDatas;
    private AutoLoadRecyclerView mRecyclerView;
    private ImageView mSearchImageView;
    /**
     * CNT is the page size sent as cnt; PAG is the page number being requested, starting at 1 and
     * reset to 1 when a refresh finds lists empty.
     */
    private int CNT = 12, PAG = 1;
    private EditText et;
    /**
     * Last password entered in an item dialog; it stays set and is also passed as the extra for
     * later items without np, and is null until one is entered.
     */
    private String password;
    private long time;
    private String title;
    private ACache mACache;
    /**
     * Size of lists when addrequest last ran; an unchanged size on the next call means the
     * previous page added nothing.
     */
    private int currentSizes;
    /**
     * Last page addrequest requested; a request is only sent when PAG differs from it, and the
     * error listener sets it to 0 so the same page can be retried.
     */
    private int currentPags;
    private String errorCode;
    private LoadFinishCallBack mLoadFinisCallBack;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
        View view = inflate.inflate(R.layout.activity_show, container, false);
        context = getContext();
        lists = new ArrayList<>();
        mSearchImageView = (ImageView) view.findViewById(R.id.act_search);
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivitySerach.class);
                context.startActivity(intent);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.show_swiperefresh);
        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.recyclerview);
        mRecylerViewAdapter = new RecylerViewAdapterShow(lists);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //接口回调
        mLoadFinisCallBack = (LoadFinishCallBack) mRecyclerView;

        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

        mACache = ACache.get(context);
        // Cached items are parsed into lists before the first refresh runs.
        JSONArray actJSONArray = mACache.getAsJSONArray("act");
        System.out.println("actJSONArray:"+actJSONArray);
        if (actJSONArray!=null){
            getCache(actJSONArray);
        }
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After the adapter's list is cleared, lists.size() picks the message: 0 restarts
                // from page 1 via message 0, otherwise message 2 advances through addrequest; both
                // wait 3000 ms and the spinner stays on until the handler runs.
                mRecylerViewAdapter.getLists().clear();
                mRecylerViewAdapter.notifyDataSetChanged();
                System.out.println("lists.size():"+lists.size());
                if (lists.size()==0){
                    lists.clear();
                    mRecylerViewAdapter.getLists().clear();
                    mRecylerViewAdapter.notifyDataSetChanged();
                    PAG = 1;

                    handler.sendEmptyMessageDelayed(0, 3000);
                }else {
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
                mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // Posting setRefreshing defers it to the view's message queue, so the spinner shows for
        // the first load started below.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // Calling onRefresh directly starts the first load, since setRefreshing does not invoke
        // the listener.
        listener.onRefresh();
        mRecyclerView.addOnScrollListener(new OnRecyclerViewScrollListener<ShowDataInfo.Show>() { //加载更多加载数据
            @Override
            public void onStart() {
                // Shows the footer row and scrolls to it, one position further when the adapter
                // has a header so the footer is reached.
                mRecylerViewAdapter.setFooterView(R.layout.item_footer);
                if (mRecylerViewAdapter.hasHeader())
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
                else
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
            }

            @Override
            public void onLoadMore() {
                // The sleep runs off the main thread; onFinish then posts message 1 with another
                // 3000 ms delay, so addrequest runs about 6 seconds after the scroll reaches the
                // end.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            List list = lists;
                            onFinish(list);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFinish(List<ShowDataInfo.Show> list) {
                handler.sendEmptyMessageDelayed(1, 3000);
                setLoadingMore(false);
            }
        });
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
        mGridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecylerViewAdapter);
        return view;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from load-more, 0 and 2 from refresh; cases 0 and 3 request a fixed
            // page, 1 and 2 advance through addrequest.
            switch (msg.what) {
                case 1:
                    addrequest();//加载
                    mRecylerViewAdapter.setFooterView(0);
                    break;
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRecylerViewAdapter.getLists().clear();
                    getrequest(PAG);
                    break;
                case 3:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRecylerViewAdapter.getLists().clear();
                    getrequest(1);
                    break;
                case 2:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRecylerViewAdapter.getLists().clear();
                    addrequest();
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending delayed messages so no case requests data or touches the spinner after the
        // view is gone; cancelAll(this) matches the tag set in getrequest.
        handler.removeCallbacksAndMessages(null);
        App.getHttpQueues().cancelAll(this);
    }


    public void addrequest() {//加载更多
        System.out.println("currentSizes:" + currentSizes);
        System.out.println("lists.size():"+lists.size());
        // If lists has not grown since the last call, PAG is stepped back before the increment so
        // the same page is targeted again, except for pages 1 and 2. Example: PAG 3, currentPags
        // 3, size still 24, so PAG goes 2 then 3, equals currentPags, and nothing is sent until
        // the error listener resets currentPags to 0.
        if (currentSizes == lists.size())
            if (PAG>2)
            PAG--;
        PAG++;
        currentSizes = lists.size();
        if (currentPags != PAG) {
            // getrequest is asynchronous and returns the lists field itself, so what is added here
            // is the fragment's current items; the new page's items are added later in onResponse.
            List<ShowDataInfo.Show> list = getrequest(PAG);
            currentPags = PAG;
            mRecylerViewAdapter.getLists().addAll(list);
            mRecylerViewAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Queues one signed GET for page PAG (this parameter shadows the field) and returns at once;
     * items arrive later in onResponse, which appends them to lists and to the adapter.
     */
    public List<ShowDataInfo.Show> getrequest(int PAG) {
        //时间截
        String timestamp = String.valueOf(new Date().getTime());
        SignPassUtil.init();
        SignPassUtil.setToken(null);
        SignPassUtil.setTimestamp(timestamp);
        // pag, cnt and width are the signed parameters; width is half the screen width, one column
        // of the grid, and matches the w segment of the URL.
        SignPassUtil.addParam("pag", PAG);
        SignPassUtil.addParam("cnt", CNT);
        SignPassUtil.addParam("width", Utils.getWidth(context) / 2);
        // 再调用getSignature方法生成签名字符串
        SignPassUtil.getSignature(SignPassUtil.getParams());
        Utils.append1("http://m.photos.example/activities/0/",CNT,PAG);
        // With CNT 12, page 2 and a 1080-pixel screen the path pieces are "cnt12/" and
        // "pag2/w540", because the integer division binds before string concatenation; the
        // signature is computed again from the same params.
        String url=Utils.append5("http://m.gallery.example/rest/act/list/","cnt"+CNT+"/","pag"+PAG+"/w"+Utils.getWidth(context) / 2,timestamp,null,SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("httpurl1:" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String errorCodes = jsonObject.getString("errorCode");
                    System.out.println("jsonObject:"+jsonObject);
                    // Any errorCode other than "0" leaves lists and the adapter unchanged.
                    if (errorCodes.equals("0")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = object.getJSONArray("list");
                        if (jsonArray.length() == 0)
                            Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mShow = new ShowDataInfo.Show();
                            JSONObject jsonobject1 = jsonArray.getJSONObject(i);
                            mShow.setId(jsonobject1.getString("id"));
                            mShow.setCoverUrl(jsonobject1.getString("coverUrl"));
                            mShow.setAdate(jsonobject1.getString("adateDot"));
                            mShow.setTitle(jsonobject1.getString("title"));
                            // The text "null" and the strings "浙江省" and "浙江" are removed from
                            // city, so a city of "null" becomes an empty string.
                            String city = jsonobject1.getString("city").replaceAll("null", "").replaceAll("浙江省", "").replaceAll("浙江", "");
                            mShow.setCity(city);
                            if (jsonobject1.getBoolean("np")) {
                                mShow.setNp(true);
                            } else {
                                mShow.setNp(false);
                            }
                            // A JSONException from a missing key ends the loop; items already
                            // added stay in lists, but the adapter is not notified.
                            lists.add(mShow);
                        }
                        // The whole of lists, not only this page, is appended to the adapter's
                        // list.
                        mRecylerViewAdapter.getLists().addAll(lists);
                        mRecylerViewAdapter.notifyDataSetChanged();
                        // The listener is replaced on every successful response; it looks items up
                        // in lists by adapter position, so both must keep the same order.
                        mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapterShow.OnItemClickLitener() {
                            @Override
                            public void onItemclick(View view, final int postion) {
                                // Items with np set open a password dialog; the rest start the
                                // detail screen directly.
                                if (lists.get(postion).getNp()) {
                                    final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(context).create();
                                    View dialogview = LayoutInflater.from(context).inflate(R.layout.dialog_act, null);
                                    TextView btn = (TextView) dialogview.findViewById(R.id.btn_sure);
                                    TextView cancle = (TextView) dialogview.findViewById(R.id.btn_cancle);
                                    et = (EditText) dialogview.findViewById(R.id.et_password);

                                    cancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            builder.cancel();
                                        }
                                    });
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            password = et.getText().toString();
                                            // An empty password or one Utils.IsPassword rejects
                                            // returns without closing the dialog, so the user can
                                            // try again.
                                            if (password.equals("")){
                                                return;
                                            }else if (!Utils.IsPassword(password)){
                                                return;
                                            }else{
                                            Intent intent = new Intent(context, ActivityShowdetail.class);
                                            intent.putExtra("password", password);
                                            intent.putExtra("activityid", lists.get(postion).getId());
                                            intent.putExtra("postion", postion);
                                            intent.putExtra("title", lists.get(postion).getTitle());
                                            startActivity(intent);
                                                builder.cancel();
                                        }}
                                    });
                                    builder.setView(dialogview);
                                    builder.show();
                                } else {
                                    Intent intent = new Intent(context, ActivityShowdetail.class);
                                    intent.putExtra("password", password);
                                    intent.putExtra("activityid", lists.get(postion).getId());
                                    intent.putExtra("postion", postion);
                                    intent.putExtra("title", lists.get(postion).getTitle());
                                    Log.d("test", "lists.get(postion).getTitle():" + lists.get(postion).getTitle());
                                    startActivity(intent);
                                }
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
                // Any network or HTTP error shows a toast. PAG has already advanced, so currentPags
                // is cleared to let the same page be requested again.
                currentPags = 0;
                Toast.makeText(context, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
            }
        });
        // The tag lets onDestroyView cancel this fragment's requests.
        request.setTag(this);
        App.getHttpQueues().add(request);
        return lists;
    }

    public void getCache(JSONArray actJSONArray) {
        // Each item has its own try, so an item with a missing or wrong-typed field is skipped and
        // the rest still load; city is cleaned the same way as in onResponse.
        for (int i=0;i<actJSONArray.length();i++){
            mShow = new ShowDataInfo.Show();
            try {
                JSONObject jsonobject1 = actJSONArray.getJSONObject(i);
                mShow.setId(jsonobject1.getString("id"));
                mShow.setCoverUrl(jsonobject1.getString("coverUrl"));
                mShow.setAdate(jsonobject1.getString("adateDot"));
                mShow.setTitle(jsonobject1.getString("title"));
                mShow.setNp(jsonobject1.getBoolean("np"));
                String s1 = jsonobject1.getString("city").replaceAll("null", "").replaceAll("浙江省", "").replaceAll("浙江", "");
                System.out.println("s1:"+s1);
                mShow.setCity(s1);
                lists.add(mShow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
