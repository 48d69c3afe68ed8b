/*
 * Lists a photographer's works in a three-column grid, using one list that the fragment shares
 * with its adapter. A swipe refresh, also fired once when the view is created, schedules message 0
 * on the handler three seconds later. The handler then stops the spinner, empties the adapter's
 * list and calls getrequest. getrequest signs a GET with the stored token and proId and queues it
 * on the app-wide Volley queue. When the reply arrives, it appends each parsed work to the list
 * and wires item clicks to ProductDetail. onDestroyView drops pending messages and cancels tagged
 * requests, so no callback touches a destroyed view.
 */
package com.ixvebex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a photographer's works in a three-column grid. Rows come from a signed GET request keyed
 * by the "proId" int kept in the "Ixvebex" preferences.
 */
public class ProductFragment extends Fragment {
    private RecylerViewProductAdapter mRecylerViewProductAdapter;
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AutoLoadRecyclerView mRecyclerView;
    private LoadFinishCallBack mLoadFinisCallBack;
    private productDataInfo.Product mProduct;
    private List<productDataInfo.Product>lists;


    /**
     * Wall-clock time in milliseconds of the last accepted refresh; it starts at 0, so the first
     * refresh is always accepted.
     */
    private long time;
    private SharedPreferences mySharedPrefences;

    /**
     * Read from the cache key "name1" when the view is created and forwarded to ProductDetail as
     * the "name" extra.
     */
    private String name;
    private ACache mACache;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
        View view = inflate.inflate(R.layout.item_cameraman_product, container, false);
        mContext=getActivity();
        // Same preferences file that getrequest reads "token" and "proId" from on every call.
        mySharedPrefences=mContext.getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);
        lists=new ArrayList<>();
        mACache=ACache.get(mContext);
        name=mACache.getAsString("name1");
        Log.d("test","name1:"+name);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.product_swiperefresh);
        mRecylerViewProductAdapter= new RecylerViewProductAdapter(lists);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        mRecyclerView= (AutoLoadRecyclerView) view.findViewById(R.id.recyclerview_product);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 3);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecylerViewProductAdapter);
        mLoadFinisCallBack=mRecyclerView;

        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            // Accepts a refresh only when at least 3000 ms have passed since the last accepted
            // one. For example, a pull at t=1000 after one at t=0 is ignored and neither
            // reschedules nor refetches, while a pull at t=3500 goes through.
            if(System.currentTimeMillis()-time>=3000) {
               System.out.println("lists.size()000000000:"+lists.size());
               if(lists.size()==0){
                   lists.clear();
                   mRecylerViewProductAdapter.notifyDataSetChanged();
               }
                time = System.currentTimeMillis();
                // The fetch itself happens in the handler after this 3 s delay, not here, and the
                // spinner keeps spinning until then.
                handler.sendEmptyMessageDelayed(0,3000);
                mRecyclerView.setOnPauseListenerParams( ImageLoader.getInstance(), false, true);
                }
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // Posted to the view's queue so the spinner is turned on once the view is attached rather
        // than during inflation.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // Calling the listener directly starts the first load, because setRefreshing(true) does
        // not call onRefresh.
        listener.onRefresh();
        return view;
    }
    /**
     * Created on the thread that constructs the fragment, so messages are handled there; message 0
     * is a full reload, and message 1 fetches and appends without clearing.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {//此方法在ui线程运行
            switch(msg.what) {
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Clearing before getrequest keeps a reload from showing old rows twice, since
                    // the response listener only appends.
                    mRecylerViewProductAdapter.getLists().clear();
                    mRecylerViewProductAdapter.notifyDataSetChanged();
                    getrequest();
                    break;
                case 1:
                    getrequest();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts to the main looper so the list change and notify happen on the UI thread, whatever
     * thread calls this. getrequest returns at once with the list it fills later, so the result
     * may still be empty here. When that result is the same object as the adapter's list, addAll
     * is skipped so the list is not added onto itself.
     */
    public void addrequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<productDataInfo.Product> list=getrequest();
                if (list != mRecylerViewProductAdapter.getLists()) {
                    mRecylerViewProductAdapter.getLists().addAll(list);
                }
                mRecylerViewProductAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Returns the shared lists right away; the network reply fills it later on the main thread.
     */
    public List<productDataInfo.Product> getrequest() {
        String token=mySharedPrefences.getString("token","");
        System.out.println("token:"+token);
        // An absent or empty token is sent as the literal text "null".
        if(token.equals("")){
            token="null";
        }
        // SignPassUtil is driven through static calls in a fixed order: init, then timestamp,
        // token and the proId param, then getSignature over getParams. The same millisecond
        // timestamp string feeds both the signature and the URL.
        SignPassUtil.init();
        String date=String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(date);
        SignPassUtil.setToken(token);
        int proid = mySharedPrefences.getInt("proId", 0);
        SignPassUtil.addParam("proId", proid);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        com.ixvebex.android.utils.Utils.append2("http://m.ixvebex.com/pg/works/",mySharedPrefences.getInt("proId", 0));
        // The path segment is "pg" plus proId plus "/works", so for proId 42 it is "pg42/works";
        // the timestamp, token and signature are passed to append5 after it.
        String url2=com.ixvebex.android.utils.Utils.append5("https://m.guituu.com/rest/work/","pg"+proid+"/works",date,token,SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url2:"+url2);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url2,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject" + jsonObject);
                try {
                    // Any other errorCode leaves the list and the adapter untouched and shows no
                    // message.
                    if (jsonObject.getString("errorCode").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        System.out.println("jsonArrayoooooooooooooo" + jsonArray);
                        // Each item must carry id, url, title, num, ch and cw, with ch stored as
                        // height and cw as width. A missing or mistyped key throws, which ends the
                        // loop with earlier items already added but skips the notify below.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mProduct = new productDataInfo.Product();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            mProduct.setId(jsonObject1.getInt("id"));
                            mProduct.setUrl(jsonObject1.getString("url"));
                            mProduct.setTitle(jsonObject1.getString("title"));
                            mProduct.setNum(jsonObject1.getString("num"));
                            mProduct.setHeight(jsonObject1.getInt("ch"));
                            mProduct.setWidth(jsonObject1.getInt("cw"));
                            lists.add(mProduct);
                        }
                        mRecylerViewProductAdapter.notifyDataSetChanged();
                        // The listener is set again on each successful reply and reads lists at
                        // click time, so the position must index into the current list.
                        mRecylerViewProductAdapter.setOnItemClickLitener(new RecylerViewProductAdapter.OnItemClickLitener()
                        {
                            @Override
                            public void onItemclick(View view, int postion) {
                                Intent intent=new Intent(mContext,ProductDetail.class);
                                intent.putExtra("workid",lists.get(postion).getId());
                                intent.putExtra("workTitle",lists.get(postion).getTitle());
                                intent.putExtra("name",name);
                                mContext.startActivity(intent);
                            }
                        });

                    }
                } catch (JSONException e)

                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown for any Volley failure, including timeouts and non-2xx replies; the list
                // stays as it was.
                Toast.makeText(mContext,"失败",Toast.LENGTH_SHORT).show();
            }
        });
        // The tag lets onDestroyView cancel this fragment's requests.
        request.setTag(this);
        App.getHttpQueues().add(request);
        return lists;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the two strings must
        // match.
        MobclickAgent.onPageStart("ProductFragment"); //统计页面

    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("ProductFragment");
    }
    @Override
    public void onDestroyView(){
        // Removes a pending reload message so the handler won't touch views after they are gone.
        handler.removeCallbacksAndMessages(null);
        // Cancels by the tag set in getrequest, so Volley delivers neither a response nor an error
        // for those requests.
        App.getHttpQueues().cancelAll(this);
        super.onDestroyView();
    }


}
