/*
 * Shows a three-column grid of popular photos, fetched page by page from a signed REST endpoint,
 * and first fills it from a cached JSON array when one exists. onCreateView builds the views,
 * loads the "find" cache through getCache and starts a refresh. Refresh and scroll-to-bottom
 * events post delayed messages to the handler, which calls getrequest directly for the current
 * page or goes through addrequest, which moves the page counter first. Each response adds entries
 * to three shared stores kept in the same order: lists for the grid, mAllItems for the detail
 * screen, and App.map for photographer nick and avatar. Tapping a photo opens
 * ActivityProductdetail with mAllItems, and onActivityResult replaces mAllItems with the list that
 * screen returns.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapter;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.HotDataInfo;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.netreq.PhotomanInfo;
import com.ixvebex.android.pgmanger.PgManger;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends Fragment {

    /**
     * Photos behind the grid, filled by getCache and by each network response; the click listeners
     * use adapter positions as indexes into this list.
     */
    private List<HotDataInfo.HotPhoto> lists;
    private ImageView mImageView;
    /**
     * Size of lists when addrequest last ran; the next call compares against it to tell whether
     * the page it asked for added anything.
     */
    private int currentSizes;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private long time;
    private RecylerViewAdapter mRecylerViewAdapter;
    private GridLayoutManager mGridLayoutManager;
    private Context mContext;
    private SharedPreferences mySharedPrefences;
    private int lastVisibleItem;
    private ACache mACache;
    /**
     * Detail records built in the same loop and order as the entries of lists, so a grid position
     * also indexes this list; it is sent whole to the detail screen.
     */
    List<ImageDetailInfo> mAllItems = new ArrayList<>();
    private List<HotDataInfo.HotPhoto> currentlists;
    private String token;
    /**
     * Reassigned for every parsed entry, so each HotPhoto added to lists is a separate object.
     */
    private
    HotDataInfo.HotPhoto mHotPhoto;   //定义数据对象
    private PgManger pgManger;
    private int curAllItemSize;

    public FindFragment() {
        Log.d("test", "FindFragment");
    }

    private LoadFinishCallBack mLoadFinisCallBack;
    /**
     * Page size, used both in the signature parameters ("cnt") and in the request URL.
     */
    private int CNT = 24;
    /**
     * One-based page number; set back to 1 on a refresh with an empty list, moved by addrequest
     * and passed to the detail screen.
     */
    private int PAG = 1;
    private boolean mIsLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View findLayout = inflater.inflate(R.layout.find_fragment, container, false);
        mContext = getActivity();
        // The "token" value read in getrequest comes from this private preferences file.
        mySharedPrefences = mContext.getSharedPreferences("Ixvebex", mContext.MODE_PRIVATE);
        lists = new ArrayList<>();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findLayout.findViewById(R.id.hot_swiperefresh);
        mRecyclerView = (AutoLoadRecyclerView) findLayout.findViewById(R.id.recyclerview_hot);
        mRecylerViewAdapter = new RecylerViewAdapter(lists);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLoadFinisCallBack = mRecyclerView;
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        mACache = ACache.get(mContext);
        // Read before the layout manager and adapter are attached, so cached items already sit in
        // lists when the grid first draws, ahead of any network reply.
        JSONArray actJSONArray = mACache.getAsJSONArray("find");
        if (actJSONArray != null) {
            getCache(actJSONArray);
        }
        // Three columns, scrolling vertically.
        mGridLayoutManager = new GridLayoutManager(mContext, 3);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecylerViewAdapter);
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After the adapter's list is cleared, the size of lists picks the path. If it is
                // empty, the page is reset to 1 and message 2 fetches that page directly.
                // Otherwise message 0 goes through addrequest, which moves to the next page. Both
                // paths wait 3 seconds.
                mRecylerViewAdapter.getLists().clear();
                mRecylerViewAdapter.notifyDataSetChanged();
                System.out.println("lists.size():" + lists.size());
                if (lists.size() == 0) {
                    lists.clear();
                    mRecylerViewAdapter.notifyDataSetChanged();
                    PAG = 1;
                    handler.sendEmptyMessageDelayed(2, 3000);
                } else {
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
                mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // Posted so it runs after the layout is attached; a refresh indicator switched on before
        // that may not appear.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // setRefreshing does not call the listener, so the first load is started here by hand.
        listener.onRefresh();
        // Load-more flow: onStart shows the footer and scrolls to it, onLoadMore waits one second
        // on a background thread, and onFinish posts message 1 three seconds later. A new page is
        // therefore requested about four seconds after the bottom is reached.
        mRecyclerView.addOnScrollListener(new OnRecyclerViewScrollListener<HotDataInfo.HotPhoto>() {
            @Override
            public void onStart() {

                mRecylerViewAdapter.setFooterView(R.layout.item_footer);
                // A header occupies one extra position, so the target index moves one further
                // down.
                if (mRecylerViewAdapter.hasHeader()) {
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
                } else {
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
                }
            }

            @Override
            public void onLoadMore() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            // Called on the background thread; the handler message it sends moves
                            // the work back onto the handler's thread.
                            onFinish(lists);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFinish(List<HotDataInfo.HotPhoto> list) {

                handler.sendEmptyMessageDelayed(1, 3000);
                setLoadingMore(false);
            }
        });
        return findLayout;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Its codes: 0 is a refresh of a non-empty list, 1 is load-more, 2 is a refresh
     * from an empty list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Stops the refresh indicator, clears the adapter's items and requests the next
                // page.
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRecylerViewAdapter.getLists().clear();
                    addrequest();
                    break;
                // Requests the next page, then sets the footer back with 0 in place of the layout
                // id given in onStart.
                case 1:
                    addrequest();
                    mRecylerViewAdapter.setFooterView(0);
                    break;
                // Stops the refresh indicator, clears the adapter's items and fetches the page PAG
                // was reset to.
                case 2:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRecylerViewAdapter.getLists().clear();
                    getrequest(PAG);
                    break;
            }
        }
    };


    /**
     * Moves to the next page only if the previous one grew lists. With PAG 3, currentSizes 48 and
     * lists still at 48, PAG goes 3 to 2 to 3. Since currentPags is already 3, no request is sent.
     * From PAG 1 or 2 the step back is skipped, so the page always advances.
     */
    public void addrequest() {
        if (currentSizes == lists.size() && PAG > 2) {
            PAG--;
        }
        PAG++;
        currentSizes = lists.size();
        time = System.currentTimeMillis();
        if (currentPags != PAG) {
            // getrequest returns the lists field itself, not this page's results, because the
            // response is parsed later on the request queue.
            List<HotDataInfo.HotPhoto> list = getrequest(PAG);
            currentPags = PAG;
            mRecylerViewAdapter.getLists().addAll(list);
            mRecylerViewAdapter.notifyDataSetChanged();
        }
    }

    private int currentPags;
    private AutoLoadRecyclerView mRecyclerView;

    /**
     * Builds a signed GET for one page and queues it, returning at once; parsing and adapter
     * updates happen in onResponse. SignPassUtil keeps its state between calls, so init must run
     * before the token, timestamp and params are set, and the signature is taken last.
     */
    public List<HotDataInfo.HotPhoto> getrequest(int PAG) {
        // One millisecond timestamp goes into both the signature and the URL, so the two match.
        String timestamp = String.valueOf(new Date().getTime());
        token = mySharedPrefences.getString("token", "");
        // A missing or empty stored token is passed on as null.
        if (token.equals("")) {
            token = null;
        }
        SignPassUtil.init();
        SignPassUtil.setToken(token);
        SignPassUtil.setTimestamp(timestamp);
        SignPassUtil.addParam("pag", PAG);
        SignPassUtil.addParam("cnt", CNT);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        Utils.append1("http://m.photoshare.example/contents/hotlist/", CNT, PAG);
        // Page and size go in as path pieces, for example "pag2/" and "cnt24" for page 2, followed
        // by the timestamp, token and signature.
        String httpurl1 = Utils.append5("https://m.picshare.example/rest/work/hot/", "pag" + PAG + "/", "cnt" + CNT, timestamp, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, httpurl1, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<ImageDetailInfo> mListImages = new ArrayList<>();     //listImages里每个对象 里面又有好几个其他的小对象
                            Map<Integer, PhotomanInfo> mMaps = new HashMap<>();
                            // data is read before errorCode is checked, so a reply with no data
                            // object throws to the catch below and adds nothing.
                            String errorCode = response.getString("errorCode");
                            JSONObject data = response.getJSONObject("data");
                            if (errorCode.equals("0")) {
                                JSONArray list = data.getJSONArray("list");
                                // An empty page shows a "no more" toast and the loop below adds
                                // nothing.
                                if (list.length() == 0) {
                                    Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
                                }
                                // The try surrounds the whole loop, so a missing required field
                                // ends it. Entries before that field stay in lists, but none of
                                // this page's records reach mAllItems.
                                for (int i = 0; i < list.length(); i++) {
                                    ImageDetailInfo imageDetailInfo = new ImageDetailInfo();
                                    PhotomanInfo photomanInfo = new PhotomanInfo();
                                    currentlists = new ArrayList<>();
                                    mHotPhoto = new HotDataInfo.HotPhoto();    //实例化数据对象
                                    pgManger = new PgManger();
                                    JSONObject temp = list.getJSONObject(i);
                                    mHotPhoto.setId(temp.getString("id"));
                                    mHotPhoto.setUrl(temp.getString("url"));
                                    System.out.println("jsonObject2.getString(\"url\"):" + temp.getString("url"));
                                    mHotPhoto.setHeight(temp.getInt("height"));
                                    mHotPhoto.setWidth(temp.getInt("width"));
                                    lists.add(mHotPhoto);     //lists里包含上面的对象
                                    String nick = temp.getString("nick");
                                    int pgId = temp.getInt("pgId");        //获取个人ID
                                    pgManger.setNick(nick);    //将昵称设进对象pgManger里面
                                    // The avatar URL is built from the photographer id, not taken
                                    // from the reply's "pgFace" field.
                                    pgManger.setHeadimg("http://pub.photoshare.example/face/PG" + pgId + "/latest.jpg");   //将头像也设进去
                                    // Keyed by photographer id, so a later work by the same
                                    // photographer overwrites the earlier entry.
                                    App.map.put(pgId, pgManger);
                                    currentlists = lists;      //延续之前的数据继续
                                    imageDetailInfo.id = temp.getInt("id");
                                    imageDetailInfo.imageurl = temp.getString("url");
                                    imageDetailInfo.height = temp.getInt("height");
                                    imageDetailInfo.width = temp.getInt("width");
                                    imageDetailInfo.pgId = temp.getInt("pgId");        //修图师id
                                    // Only the value 1 counts as liked; any other number gives
                                    // false.
                                    imageDetailInfo.isLike = temp.getInt("isLike") == 1 ? true : false;
                                    imageDetailInfo.workId = temp.getInt("workId");
                                    imageDetailInfo.workName = temp.getString("workName");
                                    imageDetailInfo.headima = temp.getString("pgFace");       //修图师头像
                                    imageDetailInfo.nickName = temp.getString("nick");
                                    // The comment count is optional and defaults to 0; the other
                                    // fields are required.
                                    imageDetailInfo.comnum = temp.optInt("cmt", 0);
                                    imageDetailInfo.worknum = temp.getInt("workNum");
                                    imageDetailInfo.isFollowed = temp.getBoolean("pgFollowed");
                                    imageDetailInfo.like = temp.getInt("like");//点赞数
                                    mListImages.add(imageDetailInfo);
                                    photomanInfo.id = temp.getInt("pgId");
                                    photomanInfo.nickname = temp.getString("nick");
                                    photomanInfo.sub = temp.optString("sub");
                                    mMaps.put(photomanInfo.id, photomanInfo);
                                }
                                // This page's detail records are added after the loop, keeping
                                // mAllItems in step with the entries added to lists.
                                mAllItems.addAll(mListImages);
                                System.out.println("currentSizes" + 2 + ":" + currentSizes);
                                System.out.println("lists.size()" + 2 + ":" + lists.size());
                                System.out.println("currentSizes" + 3 + ":" + currentSizes);
                                System.out.println("lists.size()" + 3 + ":" + lists.size());
                                // All of lists is added to the adapter's list, not just the
                                // entries from this page.
                                mRecylerViewAdapter.getLists().addAll(lists);
                                mRecylerViewAdapter.notifyDataSetChanged();
                                System.out.println("lists.size():" + lists.size());
                                // Installed again on every successful reply. The position indexes
                                // lists for the tapped photo's fields, and the full mAllItems plus
                                // the current page are sent along. Request code 1 is the one
                                // onActivityResult handles.
                                mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapter.OnItemClickLitener() {
                                    @Override
                                    public void onItemclick(View view, int postion) {
                                        Intent intent = new Intent(mContext, ActivityProductdetail.class);
                                        String id = lists.get(postion).getId();
                                        String urls = lists.get(postion).getUrl();
                                        intent.putExtra("width", lists.get(postion).getWidth());
                                        intent.putExtra("height", lists.get(postion).getHeight());
                                        intent.putExtra("url", urls);
                                        intent.putExtra("id", id);
                                        intent.putExtra("lists", (Serializable) mAllItems);
                                        System.out.println("PAG11111111111111111111111111111:" + PAG);
                                        intent.putExtra("pag", PAG);
                                        intent.putExtra("postion", postion);
                                        startActivityForResult(intent, 1);
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast appears; PAG has already been moved by addrequest, so that page is
                // not asked for again on its own.
                Toast.makeText(mContext, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
            }
        });
        // The tag lets pending hot-list requests be cancelled together through the queue.
        mJsonObjectRequest.setTag("hotlist");
        App.getHttpQueues().add(mJsonObjectRequest);
        App.getHttpQueues().start();
        return lists;

    }

    /**
     * Acts only on RESULT_OK for request code 1. It scrolls the grid to the position the detail
     * screen reports, then replaces mAllItems with the list it sends back, so later taps pass that
     * list on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    int mCurSlidePos = bundle.getInt("pos");
                    mRecyclerView.smoothScrollToPosition(mCurSlidePos);
                    curAllItemSize = mAllItems.size();
                    mAllItems = (List) bundle.getSerializable("lists");
                    Toast.makeText(mContext, "返回" + mAllItems.size(), Toast.LENGTH_SHORT).show();
                    mRecylerViewAdapter.notifyDataSetChanged();
                    break;

            }
        }

    }

    /**
     * Parses a cached array with the same fields as the network reply. Here each entry has its own
     * try, so a bad entry is skipped and the rest still load. It runs from onCreateView before the
     * adapter is attached, so no change notice is sent.
     */
    public void getCache(JSONArray actJSONArray) {
        List<ImageDetailInfo> mListImages = new ArrayList<>();     //listImages里每个对象 里面又有好几个其他的小对象
        Map<Integer, PhotomanInfo> mMaps = new HashMap<>();
        for (int i = 0; i < actJSONArray.length(); i++) {
            mHotPhoto = new HotDataInfo.HotPhoto();    //实例化数据对象
            pgManger = new PgManger();
            ImageDetailInfo imageDetailInfo = new ImageDetailInfo();
            PhotomanInfo photomanInfo = new PhotomanInfo();
            JSONObject jsonObject1 = null;
            try {
                jsonObject1 = actJSONArray.getJSONObject(i);
                mHotPhoto.setId(jsonObject1.getString("id"));
                mHotPhoto.setUrl(jsonObject1.getString("url"));
                mHotPhoto.setHeight(jsonObject1.getInt("height"));
                mHotPhoto.setWidth(jsonObject1.getInt("width"));
                lists.add(mHotPhoto);     //lists里包含上面的对象
                String nick = jsonObject1.getString("nick");
                int pgId = jsonObject1.getInt("pgId");        //获取个人ID
                pgManger.setNick(nick);    //将昵称设进对象pgManger里面
                pgManger.setHeadimg("http://pub.photoshare.example/face/PG" + pgId + "/latest.jpg");   //将头像也设进去
                App.map.put(pgId, pgManger);
                System.out.println("pgid:" + pgId);
                System.out.println(" App.map:" + App.map);
                // Reads back the entry just stored under this id.
                System.out.println("  App.map.get(pgid).getNick():" + App.map.get(pgId).getNick());
                imageDetailInfo.id = jsonObject1.getInt("id");
                imageDetailInfo.imageurl = jsonObject1.getString("url");
                imageDetailInfo.height = jsonObject1.getInt("height");
                imageDetailInfo.width = jsonObject1.getInt("width");
                imageDetailInfo.pgId = jsonObject1.getInt("pgId");        //修图师id
                imageDetailInfo.isLike = jsonObject1.getInt("isLike") == 1 ? true : false;
                imageDetailInfo.workId = jsonObject1.getInt("workId");
                imageDetailInfo.workName = jsonObject1.getString("workName");
                imageDetailInfo.headima = jsonObject1.getString("pgFace");       //修图师头像
                imageDetailInfo.nickName = jsonObject1.getString("nick");
                imageDetailInfo.isFollowed = jsonObject1.getBoolean("pgFollowed");
                imageDetailInfo.like = jsonObject1.getInt("like");//点赞数
                imageDetailInfo.comnum = jsonObject1.optInt("cmt", 0);
                imageDetailInfo.worknum = jsonObject1.getInt("workNum");
                mListImages.add(imageDetailInfo);
                photomanInfo.id = jsonObject1.getInt("pgId");
                photomanInfo.nickname = jsonObject1.getString("nick");
                photomanInfo.sub = jsonObject1.optString("sub");
                mMaps.put(photomanInfo.id, photomanInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Records are added only for entries that parsed fully, in the same order as lists.
        mAllItems.addAll(mListImages);
        mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemclick(View view, int postion) {
                Intent intent = new Intent(mContext, ActivityProductdetail.class);
                String id = lists.get(postion).getId();
                String urls = lists.get(postion).getUrl();
                intent.putExtra("width", lists.get(postion).getWidth());
                intent.putExtra("height", lists.get(postion).getHeight());
                intent.putExtra("url", urls);
                intent.putExtra("id", id);
                intent.putExtra("lists", (Serializable) mAllItems);
                System.out.println("PAG0000000000000000000000000000:" + PAG);
                // Sends a fixed page number of 1, not the current PAG as the response handler's
                // listener does.
                intent.putExtra("pag", 1);
                intent.putExtra("postion", postion);
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Removes pending delayed messages 0, 1 and 2, so none of them reaches the refresh view or
        // adapter after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
