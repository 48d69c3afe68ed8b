/*
 * Lists a photographer's services in a vertical list fed by a signed GET request. A swipe refresh,
 * and one call made while the view is created, posts message 0 three seconds later. The handler
 * then stops the spinner, empties the adapter's list and calls getrequest. getrequest reads the
 * token and proId from the "Ixvebex" preferences, signs them and queues the request on the
 * app-wide Volley queue. When the reply comes, it appends each parsed service to the shared list
 * and makes taps open ActivityServicedetail. Refreshes are not throttled, so each pull schedules
 * its own reload.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapterService;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ServiceDataInfo;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.LoadFinishCallBack;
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

public class ServiceFragment extends Fragment {
    private static final String TAG = "ServiceFragment";
    /**
     * Shared with getrequest's response listener, which appends to it, and with the click
     * listener, which indexes into it by position.
     */
    private List<ServiceDataInfo.Service> lists;
    private AutoLoadRecyclerView mAutoLoadRecyclerView;
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ServiceDataInfo.Service mService;
    private long  time;
    private RecylerViewAdapterService mRecylerViewAdapterService;

    private LoadFinishCallBack mLoadFinisCallBack;
    private SharedPreferences mySharedPrefences;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
        View view =inflate.inflate(R.layout.pagerservice, container, false);
        Log.i(TAG, "Servicefragment oncreate");
        mContext=getContext();
        lists = new ArrayList<>();
        mySharedPrefences=mContext.getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);
        mAutoLoadRecyclerView= (AutoLoadRecyclerView) view.findViewById(R.id.service_recyclerview);
        mSwipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.service_swiperefresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        mRecylerViewAdapterService=new RecylerViewAdapterService(lists);
        mAutoLoadRecyclerView.setHasFixedSize(true);//固定不变
        mAutoLoadRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLoadFinisCallBack=mAutoLoadRecyclerView;
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(lists.size()==0){
                    lists.clear();
                    mRecylerViewAdapterService.notifyDataSetChanged();
                }
                // Each pull posts another message 0, so two pulls within three seconds give two
                // clears and two fetches.
                handler.sendEmptyMessageDelayed(0,3000);
                time=System.currentTimeMillis();
                mAutoLoadRecyclerView.setOnPauseListenerParams( ImageLoader.getInstance(), false, true);
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);

        // Posted so the spinner turns on after the view is attached.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // Starts the first load directly, since setRefreshing(true) does not fire onRefresh. The
        // layout manager and adapter set below are in place long before the delayed fetch runs.
        listener.onRefresh();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAutoLoadRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAutoLoadRecyclerView.setAdapter(mRecylerViewAdapterService);

        return view;
    }
    /**
     * Bound to the thread that creates the fragment; message 0 reloads from empty, and message 1
     * fetches and appends without clearing.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {//此方法在ui线程运行
            switch(msg.what) {
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRecylerViewAdapterService.getLists().clear();
                    mRecylerViewAdapterService.notifyDataSetChanged();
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
     * Runs on the caller's thread. getrequest returns the shared list before its reply arrives, so
     * what gets added is whatever that list holds at call time.
     */
    public void addrequest(){
        List<ServiceDataInfo.Service> list=getrequest();
        mRecylerViewAdapterService.getLists().addAll(list);
        mRecylerViewAdapterService.notifyDataSetChanged();
    }
    /**
     * Returns lists at once; the reply fills it later on the main thread.
     */
    public List<ServiceDataInfo.Service> getrequest() {

        Utils.append2("http://m.ixvebex.com/pg/services/",mySharedPrefences.getInt("proId", 0));
        String token=mySharedPrefences.getString("token","");
        System.out.println("token:"+token);
        // An empty or absent token is sent as the text "null".
        if(token.equals("")){
            token="null";
        }
        // SignPassUtil is used through static calls in a fixed order: init, timestamp, token, the
        // proId param, then getSignature over getParams. One millisecond timestamp string feeds
        // both the signature and the URL.
        SignPassUtil.init();
        String date=String.valueOf(new Date().getTime());
        int proid = mySharedPrefences.getInt("proId", 0);
        SignPassUtil.setTimestamp(date);
        SignPassUtil.setToken(token);
        SignPassUtil.addParam("proId", proid);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        // The path segment is "pg" plus proId, so for proId 42 it is "pg42".
        String url2=Utils.append5("https://m.guituu.com/rest/serve/","pg"+proid,date,token,SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url2:"+url2);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url2, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject" + jsonObject);
                try {
                    // Any other errorCode changes nothing and shows no message.
                    if (jsonObject.getString("errorCode").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        // Items need id, url, name and price as strings and faceH and faceW as
                        // ints. A missing key throws, ending the loop with earlier services
                        // already added but without notifying the adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // A local that hides the mService field, so each item is a fresh
                            // object.
                            ServiceDataInfo.Service mService = new ServiceDataInfo.Service();
                            mService.setId(jsonObject1.getString("id"));
                            mService.setUrl(jsonObject1.getString("url"));
                            mService.setName(jsonObject1.getString("name"));
                            mService.setPrice(jsonObject1.getString("price"));
                            mService.setFaceH(jsonObject1.getInt("faceH"));
                            mService.setFaceW(jsonObject1.getInt("faceW"));
                            lists.add(mService);

                        }
                        mRecylerViewAdapterService.notifyDataSetChanged();
                        // Set anew after each successful reply; positions index into lists at tap
                        // time.
                        mRecylerViewAdapterService.setOnItemClickLitener(new RecylerViewAdapterService.OnItemClickLitener()
                        {
                            @Override
                            public void onItemclick(View view, int postion) {
                                Intent intent=new Intent(mContext, ActivityServicedetail.class);
                                intent.putExtra("serviceid",lists.get(postion).getId());
                                intent.putExtra("width",lists.get(postion).getFaceW());
                                intent.putExtra("height",lists.get(postion).getFaceH());
                                // proId is re-read from preferences at tap time and sent as a
                                // String, while width and height go as ints.
                                intent.putExtra("proid",String.valueOf(mySharedPrefences.getInt("proId", 0)));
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
                // Shown for any Volley failure; the list stays as it was.
                Toast.makeText(mContext,"失败",Toast.LENGTH_SHORT).show();
            }
        });
        App.getHttpQueues().add(request);
        return lists;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only pending handler messages are removed; a request already on the queue still
        // completes and runs its listener.
        handler.removeCallbacksAndMessages(null);
        Log.i(TAG, "Servicefragment destory");
    }
}
