/*
 * Shows a photographer's works in a three-column grid with pull-to-refresh. Each accepted refresh,
 * including one triggered from onCreateView, schedules handler message 0 three seconds later. The
 * handler clears the adapter's list and calls getrequest, which sends a signed GET and appends the
 * parsed items to lists, the list given to the adapter. Tapping an item opens ProductDetail with
 * its id, title and the cached name. Pending handler messages are removed in onDestroyView.
 */
package com.ixvebex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewProductAdapter;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.productDataInfo;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.LoadFinishCallBack;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品部分fragment
 */
public class CameramanProductFragment extends Fragment{
    private Context mContext;
    private productDataInfo.Product mProduct;
    /**
     * Passed to the adapter's constructor; getrequest's callback appends parsed items to it, and
     * item clicks index into it by position.
     */
    private List<productDataInfo.Product> lists;
    private RecylerViewProductAdapter mRecylerViewProductAdapter;
    private AutoLoadRecyclerView mRecyclerView;
    private ACache mACache;
    private String name;
    private LoadFinishCallBack mLoadFinisCallBack;
    private boolean mIsRefreshing;
    /**
     * Time of the last accepted refresh in milliseconds; it starts at 0, so the first refresh
     * always passes the three-second check.
     */
    private long time;
    private SharedPreferences mySharedPrefences;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
        View view=inflate.inflate(R.layout.item_cameraman_product,container,false);
        mContext=getActivity();
        mACache=ACache.get(mContext);
        // Read from the cache key "name" and forwarded to ProductDetail on item click.
        name=mACache.getAsString("name");
        Log.d("test", "name1:" + name);
        lists=new ArrayList<>();
        mySharedPrefences=mContext.getSharedPreferences("Ixvebex",Context.MODE_PRIVATE);
        mRecylerViewProductAdapter=new RecylerViewProductAdapter(lists);
        mSwipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.product_swiperefresh);
        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.recyclerview_product);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        mLoadFinisCallBack = mRecyclerView;
        SwipeRefreshLayout.OnRefreshListener listener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //3秒之内不能刷新
                if (System.currentTimeMillis() - time >= 3000) {
                    System.out.println("lists.size()000000000:" + lists.size());
                    // When the list is empty, clearing it changes nothing but still notifies the
                    // adapter to redraw.
                    if (lists.size() == 0) {
                        lists.clear();
                        mRecylerViewProductAdapter.notifyDataSetChanged();
                    }
                    // The accept time is recorded before scheduling; for example, a refresh at
                    // 1000 ms followed by one at 2500 ms ignores the second (1500 < 3000), while
                    // one at 4000 ms is accepted.
                    time = System.currentTimeMillis();
                    // Message 0 arrives on the main thread three seconds later and performs the
                    // actual reload.
                    handler.sendEmptyMessageDelayed(0, 3000);
                    System.out.println("lists.size()111111111111:" + lists.size());
                    mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
                }
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // Posted so the spinner is set after the layout is attached; it stays on until the handler
        // calls setRefreshing(false).
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // Calling onRefresh directly starts the initial load through the same throttled path.
        listener.onRefresh();
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext,3);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecylerViewProductAdapter);
        System.out.println("lists.size():" + lists.size());
        return view;
    }
    /**
     * Created at field initialization on the main thread. what 0 clears the adapter's items before
     * reloading; what 1 reloads without clearing, so new items are appended.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //下拉刷新
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Clearing before the request keeps the new response from being appended after
                    // items that are already shown.
                    mRecylerViewProductAdapter.getLists().clear();
                    mRecylerViewProductAdapter.notifyDataSetChanged();
                    getrequest();
                    break;
                case 1:
                    mSwipeRefreshLayout.setRefreshing(false);
                    getrequest();
                    break;
            }
        }
    };

    /**
     * getrequest returns lists as soon as the request is queued, so addAll receives whatever lists
     * holds at that moment, not the response.
     */
    public void addrequest(){
        List<productDataInfo.Product> lists=getrequest();
        mRecylerViewProductAdapter.getLists().addAll(lists);
        System.out.println("lists.size()33333333:"+lists.size());
        mRecylerViewProductAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the id string from the cache key "pgid" and the token from preferences, signs them,
     * and queues a GET for "pg" plus the id plus "/works"; for example, id "7" gives "pg7/works".
     * A null id concatenates as "pgnull". On success, each list entry becomes a Product appended
     * to lists.
     */
    public List<productDataInfo.Product> getrequest(){
        final String proid=mACache.getAsString("pgid");
        String token=mySharedPrefences.getString("token","");
        System.out.println("token:"+token);
        if(token.equals("")){
            // An empty token becomes the literal string "null" in both the signature and the URL.
            token="null";
        }
        SignPassUtil.init();
        String date = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(date);
        SignPassUtil.setToken(token);
        SignPassUtil.addParam("proId", proid);
        String signature = SignPassUtil.getSignature(SignPassUtil.getParams());

        String s= Utils.append2("http://m.photosite.example/pg/works/",proid);
        String url2= Utils.append5("https://m.restsite.example/rest/work/", "pg" + proid + "/works", date, token,SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url2:"+url2);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET,url2,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject" + jsonObject);
                    try {
                   String s=jsonObject.getString("errorCode");
                    // A non-zero errorCode is ignored without a toast, and the list is left as it
                    // was.
                    if (s.equals("0")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A new Product is created for each element; the mProduct field ends
                            // up holding the last one parsed.
                            mProduct = new productDataInfo.Product();
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            System.out.println("jsonObject1.getString()" + jsonObject2.getString("url"));
                            System.out.println("jsonObject1.getString(\"title\")" + jsonObject2.getString("title"));
                            mProduct.setId(jsonObject2.getInt("id"));
                            mProduct.setUrl(jsonObject2.getString("url"));
                            mProduct.setTitle(jsonObject2.getString("title"));
                            mProduct.setNum(jsonObject2.getString("num"));
                            lists.add(mProduct);
                        }
                        System.out.println("lists.size():" + lists.size());
                        mRecylerViewProductAdapter.notifyDataSetChanged();
                        // The click listener is set again on every successful response; the
                        // position it receives indexes lists, so lists must stay in step with the
                        // adapter's data.
                        mRecylerViewProductAdapter.setOnItemClickLitener(new RecylerViewProductAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemclick(View view, int postion) {
                                System.out.println("lists.size():" + lists.size());
                                Intent intent = new Intent(mContext, ProductDetail.class);
                                // The extras "workid" (int), "workTitle" and "name" are passed to
                                // ProductDetail.
                                intent.putExtra("workid", lists.get(postion).getId());
                                intent.putExtra("workTitle", lists.get(postion).getTitle());
                                intent.putExtra("name", name);
                                mContext.startActivity(intent);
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
                Toast.makeText(mContext,"请检查您的网络",Toast.LENGTH_SHORT).show();
            }
        });
             jsonObjectRequest.setTag("Productlists");
             App.getHttpQueues().add(jsonObjectRequest);
             // Returned before the response arrives; the callback fills the same list later.
             return lists;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CameramanProductFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CameramanProductFragment");
    }

    @Override
    public void onDestroyView() {
        // Drops any pending delayed message 0 so the reload does not run against views that have
        // been destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

}
