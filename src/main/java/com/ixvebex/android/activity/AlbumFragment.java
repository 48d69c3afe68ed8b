/*
 * Shows a profile header (name, domain, avatar over a blurred copy of the avatar) and a two-column
 * grid of albums loaded page by page through signed GET requests on the app's Volley queue.
 * onCreateView starts the profile request through initData and fires the pull-to-refresh listener
 * once; after a 3-second delayed message 0 on handler, addrequest loads page 1. Scrolling to the
 * end takes a similar delayed path through message 1. Both paths pick the next page from PAG and
 * currentSizes and call getrequest, whose response appends parsed albums to the shared lists field
 * and copies it into the adapter. Tapping an album opens its detail screen, first asking for a
 * password when the album has a cipher.
 */
package com.ixvebex.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapterColud;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ColudDataInfo;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.BitMapUtil;
import com.ixvebex.android.utils.CircleImageView;
import com.ixvebex.android.utils.LoadFinishCallBack;
import com.ixvebex.android.utils.OnRecyclerViewScrollListener;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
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

public class AlbumFragment extends Fragment {


    private AutoLoadRecyclerView mRecyclerView;
    private RecylerViewAdapterColud mRecylerViewAdapter;
    /**
     * Every album parsed from every page loaded since the last refresh; getrequest appends to it
     * and returns it, and the click handler indexes into it by adapter position.
     */
    private List<ColudDataInfo.Could> lists;
    private ColudDataInfo.Could mCould;
    /**
     * Page size, sent as cnt in each album request.
     */
    private int CNT = 12;
    /**
     * Page number of the latest album request; a refresh sets it to 0 so that the next request
     * asks for page 1.
     */
    private int PAG = 1;
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadFinishCallBack mLoadFinisCallBack;
    private SharedPreferences mySharedPrefences;
    private String password;
    private EditText et;
    /**
     * Size of lists when the previous page was requested; if it is unchanged at the next request,
     * that page added nothing and the same page is asked for again.
     */
    private int currentSizes;
    private TextView mTextdomain;
    private CircleImageView mImg;
    private String s1;
    private TextView mTextname;
    private RelativeLayout tilte;
    private ImageView mTextRight;
    private LinearLayout mcameraman_background;
    private int proid;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {

        View view = inflate.inflate(R.layout.albunmfragment, container, false);
        mContext = getActivity();
        lists = new ArrayList<>();

        mTextRight = (ImageView) view.findViewById(R.id.cameraman_right);
        mTextRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ActivityLoginout.class);
                startActivity(intent);
            }
        });


        tilte = (RelativeLayout) view.findViewById(R.id.title1);
        tilte.setVisibility(View.GONE);
        mcameraman_background = (LinearLayout) view.findViewById(R.id.cameraman_background);
        mTextname = (TextView) view.findViewById(R.id.cameraman_nick);
        mImg = (CircleImageView) view.findViewById(R.id.cameraman_headimg);
        mTextdomain = (TextView) view.findViewById(R.id.cameraman_domain);
        // Must be set before initData, which reads proId from these preferences.
        mySharedPrefences = mContext.getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);

        initData();


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.show_swiperefresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.recyclerview);
        mRecylerViewAdapter = new RecylerViewAdapterColud(lists);

        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecylerViewAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLoadFinisCallBack = mRecyclerView;

        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Both the adapter's list and lists are emptied, so the grid is blank until the
                // delayed message 0 starts the reload.
                mRecylerViewAdapter.getLists().clear();//刷新时先清空数据
                mRecylerViewAdapter.notifyDataSetChanged();//刷新适配
                lists.clear();
                mRecylerViewAdapter.notifyDataSetChanged();
                // With lists empty, addrequest skips its same-page check and raises this to 1, so
                // a refresh restarts at page 1.
                PAG = 0;

                // The spinner stays up for 3 seconds; handler then hides it and requests the first
                // page.
                handler.sendEmptyMessageDelayed(0, 3000);

                mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // Posting setRefreshing lets the spinner show once the layout is attached, while the
        // direct onRefresh call below starts the first load at once.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        listener.onRefresh();
        mRecyclerView.addOnScrollListener(
                new OnRecyclerViewScrollListener<ColudDataInfo.Could>() {
                    @Override
                    public void onStart() {
                        // Shows the loading footer and scrolls to it; the target position is one
                        // further when the adapter reports a header.
                        mRecylerViewAdapter.setFooterView(R.layout.item_footer);
                        if (mRecylerViewAdapter.hasHeader()) {
                            mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
                        } else {
                            mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
                        }
                    }

                    @Override
                    public void onLoadMore() {
                        // Waits 3 seconds off the UI thread, then calls onFinish, which only posts
                        // message 1, so the grid update itself runs on handler's thread.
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
                    public void onFinish(List<ColudDataInfo.Could> list) {
                        // Another 3 seconds pass before message 1 requests the next page.
                        handler.sendEmptyMessageDelayed(1, 3000);
                        setLoadingMore(false);
                    }
                }
        );


        return view;
    }

    //刷新结束
    private Handler handler = new Handler() {
        // Created as a field with the no-argument constructor, so messages run on the looper of
        // the thread that builds the fragment; 0 ends a refresh and loads page 1, 1 loads the next
        // page after a scroll to the end.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //结束下拉刷新
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRecylerViewAdapter.getLists().clear();


                    addrequest();//获取新数据
                    break;
                case 1:
                    //结束加载数据
                    System.out.println("currentSizes:" + currentSizes);
                    System.out.println(" lists.size():" + lists.size());
                    // Example: PAG is 2 and currentSizes is 12 from when page 2 was asked; if
                    // lists still holds 12, PAG goes 2 to 1 and back to 2, retrying page 2, but
                    // with 24 items it becomes 3.
                    if (currentSizes == lists.size()) {
                        PAG = PAG - 1;
                    }

                    PAG = PAG + 1;

                    currentSizes = lists.size();
                    // This local shadows the field but is the same list getrequest returns, taken
                    // before this page's response is parsed, since the request is sent
                    // asynchronously.
                    List<ColudDataInfo.Could> lists = getrequest(PAG);
                    mRecylerViewAdapter.getLists().addAll(lists);


                    // 0 replaces the footer layout id passed in onStart.
                    mRecylerViewAdapter.setFooterView(0);
                    break;
            }

        }


    };

    /**
     * Requests the profile header for the proId stored in preferences (0 if absent) and fills the
     * name, domain and avatar views; the avatar URL also goes to AsyImg for the blurred
     * background. The signature covers only the id param, with the literal token "null".
     */
    private void initData() {
        proid = mySharedPrefences.getInt("proId", 0);
        token = mySharedPrefences.getString("token", "");
        if (token.equals("")) {
            token = "null";
        }

        // SignPassUtil is driven through static calls shared with getrequest, so the order init,
        // timestamp, token, params and then signature is kept in both.
        SignPassUtil.init();
        String timestamp1 = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(timestamp1);
        SignPassUtil.setToken("null");
        SignPassUtil.addParam("id", proid);
        SignPassUtil.getSignature(SignPassUtil.getParams());

        String url2 = Utils.append5("http://m.gallery.example/rest/", "pg" + proid, timestamp1, "null", SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url2:" + url2);

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url2, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("jsonObject" + jsonObject);
                        try {
                            // Any errorCode other than "0" shows the failure toast and leaves the
                            // header views unfilled.
                            if (!jsonObject.getString("errorCode").equals("0")) {
                                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            JSONObject datajson = jsonObject.getJSONObject("data");


                            mTextname.setText(datajson.getString("name"));
                            // The domain text is the data.sub value followed by a fixed host
                            // suffix.
                            mTextdomain.setText(datajson.getString("sub") + ".photohost.example");
                            ImageLoader.getInstance().displayImage(datajson.getString("url"), mImg);


                            s1 = datajson.getString("url");
                            AsyImg asyImg = new AsyImg();
                            asyImg.execute(s1);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        request.setTag("pg");
        App.getHttpQueues().add(request);

    }

    /**
     * Downloads the image at the given URL off the UI thread and, back on the UI thread, sets a
     * blurred copy from Utils.fastblur with 60 as the header background.
     */
    public class AsyImg extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            System.out.println("params:" + params[0]);
            // Only params[0] is used; any further URLs passed to execute are ignored.
            byte[] img = BitMapUtil.getImage(params[0]);

            Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            mcameraman_background.setBackgroundDrawable(new BitmapDrawable(Utils.fastblur(mContext, bmp, 60)));
        }
    }


    //加载新数据
    public void addrequest() {
        System.out.println("currentSizes:" + currentSizes);
        System.out.println(" lists.size():" + lists.size());
        // Unlike message 1, the same-page check is skipped while lists is empty, so right after a
        // refresh (PAG 0, lists empty, currentSizes possibly 0 too) PAG becomes 1 rather than
        // staying 0.
        if (currentSizes == lists.size() && lists.size() != 0) {
            PAG = PAG - 1;
        }
        PAG = PAG + 1;


        currentSizes = lists.size();


        List<ColudDataInfo.Could> lists = getrequest(PAG);

        // Adds what getrequest returned, the field lists before this page's response arrives; the
        // response later clears the adapter's list and refills it from lists.
        mRecylerViewAdapter.getLists().addAll(lists);
        mRecylerViewAdapter.notifyDataSetChanged();
    }


    //请求数据
    public List<ColudDataInfo.Could> getrequest(int pagg) {
        // Builds and queues a signed GET for page pagg of CNT albums for the stored proId, then
        // returns the field lists at once; results arrive later in the Volley listener. An empty
        // stored token is sent as the string "null".
        String token = mySharedPrefences.getString("token", "");
        if (token.equals("")) {
            token = "null";
        }
        // As in initData, init comes first and every param is added before the signature is taken,
        // so the signature covers pag, cnt and proId.
        SignPassUtil.init();
        String timestamp = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(timestamp);
        SignPassUtil.setToken(token);
        int proId = mySharedPrefences.getInt("proId", 0);
        SignPassUtil.addParam("pag", pagg);
        SignPassUtil.addParam("cnt", CNT);
        SignPassUtil.addParam("proId", proId);
        SignPassUtil.getSignature(SignPassUtil.getParams());

        Utils.append3("http://m.photohost.example/pro/albums/", mySharedPrefences.getInt("proId", 0), pagg, CNT);
        // The URL carries page and count as path segments, then the pg-prefixed proId, timestamp,
        // token and signature, joined by Utils.append5.
        String url2 = Utils.append5("https://m.gallery.example/rest/album/","pag"+pagg+"/cnt"+CNT+"/","pg"+proId,timestamp,token,SignPassUtil.getSignature(SignPassUtil.getParams()));


        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url2, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("jsonObject:" + jsonObject);
                        try {
                            if (jsonObject.getString("errorCode").equals("0")) {

                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                // An empty list means there are no more albums; the toast shows,
                                // and the adapter is still refilled below.
                                if (jsonArray.length() == 0) {
                                    Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A new Could is made per entry; mCould only refers to the
                                    // latest one.
                                    mCould = new ColudDataInfo.Could();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    System.out.println("jsonObject1.getString(\"title\"):" + jsonObject1.getString("title"));
                                    System.out.println("jsonObject1.getString(\"coverUrl\"):" + jsonObject1.getString("coverUrl"));
                                    mCould.setId(jsonObject1.getString("id"));
                                    mCould.setTitle(jsonObject1.getString("title"));
                                    mCould.setCoverUrl(jsonObject1.getString("coverUrl"));
                                    mCould.setCipher(jsonObject1.getString("cipher"));
                                    // Entries are appended, so pages build up in lists until a
                                    // refresh clears it.
                                    lists.add(mCould);

                                }
                                System.out.println("lists.size():" + lists.size());
                                // The adapter's list is cleared and refilled from lists, so it
                                // ends up holding every page loaded so far, whatever addrequest or
                                // message 1 added to it before.
                                mRecylerViewAdapter.getLists().clear();
                                mRecylerViewAdapter.getLists().addAll(lists);
                                System.out.println("lists.size():" + lists.size());
                                mRecylerViewAdapter.notifyDataSetChanged();
                                // The listener is set again on each successful page and reads
                                // lists at click time, so the clicked position indexes straight
                                // into lists.
                                mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapterColud.OnItemClickLitener() {
                                    @Override
                                    public void onItemclick(View view, final int postion) {


                                        // An empty cipher means the album opens directly with its
                                        // id and position; otherwise a dialog asks for a password
                                        // first.
                                        if (lists.get(postion).getCipher().equals("")) {
                                            Intent intent = new Intent(mContext, ActivityShowdetail.class);
                                            intent.putExtra("activityid", lists.get(postion).getId());
                                            intent.putExtra("postion", postion);
                                            mContext.startActivity(intent);


                                        } else {
                                            final AlertDialog builder = new AlertDialog.Builder(mContext).create();
                                            View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_act, null);
                                            TextView btn = (TextView) view1.findViewById(R.id.btn_sure);
                                            TextView cancle = (TextView) view1.findViewById(R.id.btn_cancle);
                                            et = (EditText) view1.findViewById(R.id.et_password);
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
                                                    // The detail screen opens only for a non-empty
                                                    // password that Utils.IsPassword accepts; otherwise
                                                    // the dialog stays open with no message.
                                                    if (!password.equals("") && Utils.IsPassword(password)) {
                                                        Intent intent = new Intent(mContext, ActivityShowdetail.class);
                                                        intent.putExtra("password", password);
                                                        intent.putExtra("activityid", lists.get(postion).getId());
                                                        intent.putExtra("postion", postion);
                                                        startActivity(intent);
                                                        builder.cancel();
                                                    }
                                                }
                                            });
                                            builder.setView(view1);
                                            builder.show();

                                        }


                                    }
                                });
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // The tag groups album requests in the shared queue, where Volley can cancel them by tag.
        request.setTag("colud");
        App.getHttpQueues().add(request);
        App.getHttpQueues().start();

        System.out.println("lists1:" + lists);
        return lists;
    }

    @Override
    public void onDestroyView() {
        // Removes every pending message, including the 3-second delayed ones, so queued messages
        // do not run against the swipe layout or adapter after the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
