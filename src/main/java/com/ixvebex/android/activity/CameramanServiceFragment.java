/*
 * Shows a vertical, pull-to-refresh list of services for the id stored in the ACache under "pgid".
 * The data comes from a signed GET request on the app-wide Volley queue. The refresh listener runs
 * once on creation and on every pull, and it posts message 0 to the handler with a delay. That
 * message clears the adapter's list, calls getrequest and stops the spinner. The response callback
 * parses each service into `lists`, notifies the adapter and sets a click handler that opens the
 * service detail screen.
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
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapterService;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ServiceDataInfo;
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

public class CameramanServiceFragment extends Fragment{
    private AutoLoadRecyclerView mAutoLoadRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecylerViewAdapterService mRecylerViewAdapterService;
    private ServiceDataInfo.Service mService;
    private Context mContext;
    /**
     * Backing list handed to the adapter's constructor; the response callback appends parsed
     * services here and getrequest returns it.
     */
    private List<ServiceDataInfo.Service> lists;
    private LoadFinishCallBack mLoadFinisCallBack;
    private long time;
    private SharedPreferences mySharedPrefences;
    private ACache mACache;
    private String proid;

    /**
     * 初始化 Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached 3000 ms after a refresh starts; clears and notifies before the request
                // so old rows vanish at once, then hides the spinner without waiting for the
                // response.
                case 0:
                    mRecylerViewAdapterService.getLists().clear();
                    mRecylerViewAdapterService.notifyDataSetChanged();
                    getrequest();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    getrequest();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
        View view=inflate.inflate(R.layout.pagerservice,container,false);
        mContext= getContext();
        mACache=ACache.get(mContext);
        mACache.getAsString("pgid");

        lists= new ArrayList<ServiceDataInfo.Service>();
        // Private preferences file read only for the saved "token" in getrequest.
        mySharedPrefences=mContext.getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);
        mAutoLoadRecyclerView = (AutoLoadRecyclerView)view.findViewById(R.id.service_recyclerview);
        mSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.service_swiperefresh);
        mRecylerViewAdapterService = new RecylerViewAdapterService(lists);
        mAutoLoadRecyclerView.setHasFixedSize(true);
        mAutoLoadRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLoadFinisCallBack=mAutoLoadRecyclerView;
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        LinearLayoutManager mLinearLayoutManager=new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAutoLoadRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAutoLoadRecyclerView.setAdapter(mRecylerViewAdapterService);
        //设置刷新的动作
        SwipeRefreshLayout.OnRefreshListener listener =  new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (lists.size()==0){
                    lists.clear();
                    mRecylerViewAdapterService.notifyDataSetChanged();
                }
                // The reload is delayed rather than run inline; onDestroyView removes this message
                // if the view goes away first.
                handler.sendEmptyMessageDelayed(0,3000);
                mAutoLoadRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
            }
        };
        //为SwipeRefrechLayout控件设置监听器
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // Posted so the spinner is switched on after the layout has been attached and measured;
        // called directly at this point it may not appear.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // Calling setRefreshing(true) does not fire the listener, so it is called by hand to start
        // the first load.
        listener.onRefresh();
        return view;
    }
    //addrequest加载新数据
    public void addrequest(){
        List<ServiceDataInfo.Service> list=getrequest();
        mRecylerViewAdapterService.getLists().addAll(list);
        mRecylerViewAdapterService.notifyDataSetChanged();
    }
    //请求服务列表数据
    public List<ServiceDataInfo.Service>  getrequest(){
        System.out.println("Utils.append1(ContentValue.HOTLIST, CNT, PAG)"+Utils.append2("http://m.photosite.example/pg/services/", proid));

        String token = mySharedPrefences.getString("token", "");
        // An empty stored token is sent as the literal text "null", so the URL and the signature
        // always carry a token segment.
        if (token.equals("")){
            token="null";
        }
        // The signer is driven through static calls, so the order matters: init, then timestamp,
        // token and the "proId" parameter, then the signature is taken from the collected params.
        SignPassUtil.init();
        String timestamp = String.valueOf(new Date().getTime()) ;
        String proId =mACache.getAsString("pgid");
            SignPassUtil.setTimestamp(timestamp);
            SignPassUtil.setToken(token);
            SignPassUtil.addParam("proId", proId);
            SignPassUtil.getSignature(SignPassUtil.getParams());


        // The id is prefixed with "pg", e.g. a cached "12" becomes the segment "pg12", followed by
        // timestamp, token and the signature computed over the same params.
        String url2= Utils.append5("https://m.restapi.example/rest/serve/", ("pg") + proId, timestamp, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url2 ,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("jsonObject" + jsonObject);
                        try {
                            // The error code is compared as text; any value other than "0" leaves
                            // the list unchanged with no message to the user.
                            if (jsonObject.getString("errorCode").equals("0")) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject2.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    ServiceDataInfo.Service mService = new ServiceDataInfo.Service();
                                    mService.setId(jsonObject1.getString("id"));
                                    mService.setUrl(jsonObject1.getString("url"));
                                    mService.setName(jsonObject1.getString("name"));
                                    mService.setPrice(jsonObject1.getString("price"));
                                    // faceH and faceW fall back to 0 when absent, but the
                                    // getString fields throw if missing, which stops the loop and
                                    // skips the notify for items already added.
                                    mService.setFaceH(jsonObject1.optInt("faceH", 0));
                                    mService.setFaceW(jsonObject1.optInt("faceW", 0));
                                    lists.add(mService);
                                }
                                mRecylerViewAdapterService.notifyDataSetChanged();
                                // Set again after every successful response; the position indexes
                                // `lists`, so the adapter rows must stay in the same order as that
                                // list.
                                mRecylerViewAdapterService.setOnItemClickLitener(new RecylerViewAdapterService.OnItemClickLitener() {
                                    @Override
                                    public void onItemclick(View view, int postion) {
                                        Intent intent=new Intent(mContext,ActivityServicedetail.class);
                                        System.out.println("proid"+proId);
                                        intent.putExtra("width",lists.get(postion).getFaceW());
                                        intent.putExtra("height",lists.get(postion).getFaceH());
                                        // proId is the local read from the cache when the request
                                        // was built, captured by the callback.
                                        intent.putExtra("proid",proId);
                                        intent.putExtra("serviceid", lists.get(postion).getId());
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
                // Runs on Volley's error path (network, timeout or server error); the list is left
                // as it was.
                Toast.makeText(mContext,"失败",Toast.LENGTH_SHORT).show();
            }
        });
        // Only enqueues; the callbacks above run later on the main thread, as Volley delivers them
        // there.
        App.getHttpQueues().add(jsonObjectRequest);
        return lists;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics agent records time on this page.
        MobclickAgent.onPageStart("CameramanServiceFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CameramanServiceFragment");
    }

    @Override
    public void onDestroyView() {
        // Drops the pending delayed reload so the handler does not touch the adapter or spinner
        // after the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
