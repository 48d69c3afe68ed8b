/*
 * Shows one album owner's profile header and a two-column grid of their albums, loaded page by
 * page from a signed REST API through the shared Volley queue. initData fetches the profile once
 * and hands the avatar URL to AsyImg, which downloads it and paints a blurred copy as the header
 * background. Pull-to-refresh and scrolling to the bottom both go through the handler after a 3
 * second delay: message 0 restarts at page 1 through addrequest, and message 1 asks getrequest for
 * the next page. getrequest appends each response's items to the shared lists field and then
 * copies that list into the adapter, so lists, PAG and currentSizes together track what has been
 * loaded.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivityAlbum extends Activity {
    private AutoLoadRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared store of every album loaded since the last refresh; getrequest appends to it and
     * returns it, and the item click handler indexes into it by grid position.
     */
    private List<ColudDataInfo.Could> lists ;
    private RecylerViewAdapterColud mRecylerViewAdapter;
    private ColudDataInfo.Could mCould;
    /**
     * Size of lists when the previous page was requested; if lists has not grown by the next
     * request, the same page number is asked for again instead of moving on.
     */
    private int currentSizes;
    private LoadFinishCallBack mLoadFinisCallBack;
    private int proid;
    private TextView mTitleCenter,mTextname,mTextdomain;
    private TextView mTittlLeft;
    private ImageView mTextRight;
    private LinearLayout mcameraman_background;
    private EditText et;
    private CircleImageView mImg;
    private String  s1,password;
    private String token;
    private SharedPreferences mySharedPrefences;
    /**
     * Albums per page, sent as cnt both in the signed parameters and in the URL path.
     */
    private int CNT=12;
    /**
     * Page number of the last request; refresh sets it to 0 so that the increment in addrequest
     * makes the first request page 1.
     */
    private  int  PAG=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.albunmfragment);
        lists = new ArrayList<ColudDataInfo.Could>();
        mTitleCenter = (TextView) findViewById(R.id.title_textView);
        mTittlLeft = (TextView) findViewById(R.id.title_image);
        mTextRight= (ImageView) findViewById(R.id.cameraman_right);
        mTextRight.setVisibility(View.GONE);
        mTittlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityAlbum.this.finish();
            }
        });
        mTitleCenter.setText("示例开放平台");
        mcameraman_background= (LinearLayout) findViewById(R.id.cameraman_background);
        mTextname= (TextView) findViewById(R.id.cameraman_nick);
        mImg= (CircleImageView) findViewById(R.id.cameraman_headimg);
        mTextdomain= (TextView) findViewById(R.id.cameraman_domain);
        // Preferences read for the login token in initData and getrequest.
        mySharedPrefences = getSharedPreferences("Ixvebex",Activity.MODE_PRIVATE);
        // The back control is a text glyph drawn with this bundled icon font.
        Typeface iconfont = Typeface.createFromAsset(getAssets(),"iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(iconfont);
        initData();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.show_swiperefresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recyclerview);
        mRecylerViewAdapter = new RecylerViewAdapterColud(lists);
        GridLayoutManager mGridLayoutManager =new GridLayoutManager(this, 2);
        mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecylerViewAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLoadFinisCallBack = mRecyclerView;
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        // post runs this after the current onCreate pass; the refresh itself is started directly
        // on the next line so the first page loads without a user gesture.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // Takes the same path as a pull: clear everything, then load page 1 after the 3 second
        // delay.
        listener.onRefresh();
        mRecyclerView.addOnScrollListener(new OnRecyclerViewScrollListener<ColudDataInfo.Could>() {
            // Called when scrolling reaches the end: adds the loading footer and scrolls so it is
            // visible, one position further when the adapter has a header.
            @Override
            public void onStart() {
                mRecylerViewAdapter.setFooterView(R.layout.item_footer);
                if (mRecylerViewAdapter.hasHeader()) {
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
                } else {
                    mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
                }
            }

            @Override
            public void onLoadMore() {
                // Waits 3 seconds off the main thread, then reports completion with the current
                // list; the page request itself is made later by handler message 1.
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
            public void onFinish(List<ColudDataInfo.Could> data) {
                // Message 1 arrives 3 more seconds later on the main thread and requests the next
                // page.
                handler.sendEmptyMessageDelayed(1,3000);
                setLoadingMore(false);
            }
        });



    }

    private void initData() {

        // The album owner's id from the launching intent; used as the signed id parameter and in
        // the pg path segment.
        final  String    proid=getIntent().getStringExtra("pgid");
        token=mySharedPrefences.getString("token","");
        if (token.equals("")){
            token="null";
        }
        // SignPassUtil is used through static calls, so init runs first and then this request's
        // timestamp, token and id are set before the signature is read.
        SignPassUtil.init();
        String time_stamp = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(time_stamp);
        SignPassUtil.setToken("null");
        SignPassUtil.addParam("id",proid);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String signature = SignPassUtil.getSignature(SignPassUtil.getParams());//请求签名
        String base_url = "http://m.gallery-api.example/rest/";

        String  url="pg"+proid;


        // The request URL joins the base, the pg path, the timestamp, the token text and the
        // signature; for proid "7" the path part is "pg7".
        final String    url2=Utils.append5(base_url,url,time_stamp,"null",signature);
        System.out.println("url2:"+url2);
        JsonObjectRequest  jobRequest=new JsonObjectRequest(Request.Method.GET, url2, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject"+jsonObject);
                try {
                    // Any errorCode other than "0" stops here with a failure toast and leaves the
                    // header empty.
                    if(!jsonObject.getString("errorCode").equals("0")){
                        Toast.makeText(ActivityAlbum.this,"加载失败",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject  jsonObject1 = jsonObject.getJSONObject("data");


                    mTextname.setText(jsonObject1.getString("name"));
                    // The domain line is the sub field plus a fixed suffix, for example sub "abc"
                    // shows "abc.gallery.example".
                    mTextdomain.setText(jsonObject1.getString("sub") + ".gallery.example");
                    ImageLoader.getInstance().displayImage(jsonObject1.getString("url"), mImg);
                    s1=jsonObject1.getString("url");

                    // The same avatar URL is downloaded again in the background to build the
                    // blurred header background.
                    AsyImg  img=new AsyImg();
                    img.execute(s1);



                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActivityAlbum.this,"加载失败",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityAlbum.this,"网络错误",Toast.LENGTH_SHORT).show();
            }
        });

        // The tag groups this request in the shared Volley queue.
        jobRequest.setTag("pg");
        App.getHttpQueues().add(jobRequest);
    }


    /**处理刷新与加载更多*/
    private Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    // Refresh: stops the spinner, empties the adapter and loads page 1 through
                    // addrequest.
                    case 0:
                        mSwipeRefreshLayout.setRefreshing(false);
                        mRecylerViewAdapter.getLists().clear();
                        addrequest();
                        break;
                    // Load more: picks the page number, then requests it.
                    case 1:
                        System.out.println("currentSizes:"+currentSizes);
                        System.out.println(" lists.size():"+ lists.size());
                        // 数据未增加时不翻页
                        if(currentSizes== lists.size()){
                            // Together with the increment below this keeps PAG unchanged: with PAG
                            // 2, currentSizes 24 and lists.size() 24, page 2 is requested again;
                            // with lists.size() 36 PAG becomes 3.
                            ActivityAlbum.this.PAG=ActivityAlbum.this.PAG-1;

                        }
                        ActivityAlbum.this.PAG=ActivityAlbum.this.PAG+1;
                        currentSizes= lists.size();
                        // getrequest returns the lists field itself before its network response
                        // arrives; the response later replaces the adapter's contents with that
                        // list, so the adapter ends up mirroring lists.
                        List<ColudDataInfo.Could> lists=getrequest(ActivityAlbum.this.PAG);
                        mRecylerViewAdapter.getLists().addAll(lists);
                        mRecylerViewAdapter.setFooterView(0);
                        break;
                }
            }
        };


    // 下拉刷新
    SwipeRefreshLayout.OnRefreshListener listener= new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Both the adapter's list and lists are emptied so the page about to load is not
            // appended to old items.
            mRecylerViewAdapter.getLists().clear();
            mRecylerViewAdapter.notifyDataSetChanged();
            lists.clear();
            mRecylerViewAdapter.notifyDataSetChanged();
            // With PAG 0, addrequest moves to page 1 whatever currentSizes holds: if currentSizes
            // is 0 its guard skips the decrement, otherwise the sizes differ.
            PAG=0;
            // Loading starts 3 seconds later through handler message 0.
            handler.sendEmptyMessageDelayed(0,3000);

            mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(),false,true);
        }
    };

    /**
     * 重新添加数据
     */
    public   void addrequest(){
        System.out.println("currentSizes:"+currentSizes);
        System.out.println(" lists.size():"+ lists.size());
        // 数据未增加时不翻页
        if(currentSizes== lists.size()){
            // On an empty list the decrement is skipped so a refresh at PAG 0 still advances to
            // page 1 instead of staying at 0.
            if(lists.size()!=0){
                ActivityAlbum.this.PAG=ActivityAlbum.this.PAG-1;
            }

        }
                        ActivityAlbum.this.PAG=ActivityAlbum.this.PAG+1;
                        currentSizes= lists.size();
        // As in message 1, the returned list is the lists field, filled only when the response
        // arrives; notifyDataSetChanged here only reflects what is already in it.
        final  List<ColudDataInfo.Could>lists=getrequest(ActivityAlbum.this.PAG);
        mRecylerViewAdapter.getLists().addAll(lists);
        mRecylerViewAdapter.notifyDataSetChanged();

    }



    /**
     * Signs and queues a GET for page PAG of this owner's albums and returns the lists field at
     * once; the response, on the main thread, appends the page's albums to lists, copies lists
     * into the adapter and installs the item click handler, while a non-"0" errorCode changes
     * nothing.
     */
    public List<ColudDataInfo.Could> getrequest(int PAG){
       final String  proid=getIntent().getStringExtra("pgid");
        String  token=mySharedPrefences.getString("token","");;
        if (token.equals("")){
            token="null";
        }

        SignPassUtil.init();
        String time_stamp = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(time_stamp);
        SignPassUtil.setToken(token);
        // pag, cnt and proId are signed here and also appear in the URL path below.
        SignPassUtil.addParam("pag",PAG);
        SignPassUtil.addParam("cnt",CNT);
        SignPassUtil.addParam("proId",proid);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String signature = SignPassUtil.getSignature(SignPassUtil.getParams());//请求签名
        String base_url = "http://m.gallery.example/pro/albums/";
        int proId=mySharedPrefences.getInt("proId",0);
        Utils.append3(base_url,proId,PAG,CNT);






        String base_url2 = "https://m.gallery-api.example/rest/album/";
        // For PAG 2 and proid "7" the path parts are "pag2/cnt12/" and "pg7".
        String  url="pag"+PAG+"/"+"cnt"+CNT+"/";
        String  url1="pg"+proid;
        final String  url2=Utils.append5(base_url2,url,url1,time_stamp,token,signature);
        JsonObjectRequest jobRequest=new JsonObjectRequest(Request.Method.GET, url2, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject:"+jsonObject);
                try {
                    String errorCode = jsonObject.getString("errorCode");
                    if(errorCode.equals("0")){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        // An empty page shows a "no more" toast; the adapter is still refreshed
                        // from lists below.
                        if(jsonArray.length()==0){
                            Toast.makeText(ActivityAlbum.this,"没有更多了",Toast.LENGTH_SHORT).show();
                        }
                        for (int i=0;i<jsonArray.length();i++){
                            mCould = new ColudDataInfo.Could();
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            System.out.println("jsonObject1.getString(\"title\"):"+jsonObject2.getString("title"));
                            System.out.println("jsonObject1.getString(\"coverUrl\"):"+jsonObject2.getString("coverUrl"));
                            mCould.setId(jsonObject2.getString("id"));
                            mCould.setTitle(jsonObject2.getString("title"));
                            mCould.setCoverUrl(jsonObject2.getString("coverUrl"));
                            mCould.setCipher(jsonObject2.getString("cipher"));
                            // Items are appended, so lists keeps every page loaded since the last
                            // refresh.
                            lists.add(mCould);
                        }

                        // Replacing the adapter's contents with lists keeps the grid equal to
                        // lists, whatever was added to the adapter before the response.
                        mRecylerViewAdapter.getLists().clear();
                        mRecylerViewAdapter.getLists().addAll(lists);
                        mRecylerViewAdapter.notifyDataSetChanged();
                        // Set again on each response; each click reads the item at postion from
                        // lists.
                        mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapterColud.OnItemClickLitener() {
                            @Override
                            public void onItemclick(View view, final int postion) {

                                // An empty cipher means the album is open: go straight to the
                                // detail screen with its id and position.
                                if(lists.get(postion).getCipher().equals("")){
                                    Intent intent=new Intent(ActivityAlbum.this, ActivityShowdetail.class);
                                    intent.putExtra("activityid",lists.get(postion).getId());
                                    intent.putExtra("postion",postion);
                                    startActivity(intent);
                                }
                                else{
                                    // Otherwise ask for a password in a dialog first.
                                    final AlertDialog builder = new AlertDialog.Builder(ActivityAlbum.this).create();
                                    View view1 = LayoutInflater.from(ActivityAlbum.this).inflate(R.layout.dialog_act, null);
                                    TextView btn = (TextView) view1.findViewById(R.id.btn_sure);
                                    TextView cancle = (TextView) view1.findViewById(R.id.btn_cancle);
                                    et = (EditText) view1.findViewById(R.id.et_password);
                                    /**取消的点击事件*/
                                    cancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            builder.cancel();
                                        }
                                    });

                                    /**确定的点击事件*/
                                    btn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            password = et.getText().toString();
                                            // The detail screen opens only for a non-empty
                                            // password accepted by Utils.IsPassword; otherwise the
                                            // dialog stays open with no message.
                                            if (!password.equals("") && Utils.IsPassword(password) ) {
                                                 Intent   intent=new Intent(ActivityAlbum.this, ActivityShowdetail.class);
                                                 intent.putExtra("password",password);
                                                 intent.putExtra("activityid",lists.get(postion).getId());
                                                 intent.putExtra("postion",postion);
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
                    // Parse errors are only logged; items parsed before the failure stay in lists.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityAlbum.this,"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
        jobRequest.setTag("colud");
        App.getHttpQueues().add(jobRequest);
        App.getHttpQueues().start();
        System.out.println("lists1:"+lists);
        // Returned before the request completes.
        return lists;

    }
    /**
     *  异步加载图片实现高斯模糊的操作
     */
    public class AsyImg extends AsyncTask<String,String,Bitmap>{

        @Override
        protected Bitmap doInBackground(String... url) {
            System.out.println("params:"+url[0]);
            byte[] img=BitMapUtil.getImage(url[0]);
            Bitmap bitmap= BitmapFactory.decodeByteArray(img, 0, img.length);
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            mcameraman_background.setBackgroundDrawable(new BitmapDrawable(Utils.fastblur(ActivityAlbum.this,result,60)));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed messages 0 and 1 so they don't touch views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
