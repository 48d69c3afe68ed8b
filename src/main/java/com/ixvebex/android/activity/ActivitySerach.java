/*
 * Runs a keyword search for activities and shows the results in a list. Tapping the search icon
 * adds the typed text to an in-memory history, clears the current results and calls initData.
 * initData builds a signed GET request and puts it on the shared Volley queue. Its response
 * handler parses data.list into lists and attaches a new RecylerViewActSearchAdapter. Clicking a
 * result opens ActivityShowdetail, first asking for a password when the entry's np flag is set.
 * Tapping a history row runs the same search again.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewActSearchAdapter;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.SearchDatainfo;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySerach extends Activity {

    private ListView mListView;
    private EditText mEdittext;
    private ImageView mSerach;
    private TextView mTittlLeft;
    /**
     * Search history shown by MyAdapter; it is held only in memory and emptied by the delete
     * button.
     */
    private List<String> mDatas;
    private MyAdapter mMyAdapter;
    private AutoLoadRecyclerView mRecyclerView;
    private RecylerViewActSearchAdapter mRecylerViewActSearchAdapter;
    /**
     * Results of the current search; the same list object is handed to the recycler adapter, so
     * clearing it also empties what the adapter shows.
     */
    private List<SearchDatainfo.SearchAct> lists;
    private EditText et;
    /**
     * Password last typed in the dialog; the branch for entries without a password passes this
     * same field on.
     */
    private String password;
    private LinearLayout mLinearshow;
    private TextView mdelete;
    private LinearLayout mLinear;
    /**
     * Holder reused while parsing; each loop pass assigns it a new instance before it is added to
     * lists.
     */
    private SearchDatainfo.SearchAct mSearchAct;
    private boolean flag=false;
    private long firstClick;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        initView();
        // Loads the icon font from assets so the glyph in the title TextView is drawn as the back
        // icon.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(iconfont);
        // hasFocus is not checked, so the history panel is shown when the field gains focus and
        // also when it loses it.
        mEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mLinear.setVisibility(View.VISIBLE);
            }
        });
        mEdittext.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                mLinear.setVisibility(View.VISIBLE);
            }
        });
        // Hides the history panel as soon as the results are scrolled, so it no longer covers
        // them.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLinear.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The adapters and lists are created before the views are looked up, because the recycler
     * adapter is built over lists.
     */
    private void initView() {
        mMyAdapter = new MyAdapter();
        mDatas = new ArrayList<String>();
        lists = new ArrayList<SearchDatainfo.SearchAct>();
        mListView = (ListView) findViewById(R.id.listview_serach);
        mLinearshow = (LinearLayout) findViewById(R.id.linear_act);
        mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.serach_recyclerview);
        mRecylerViewActSearchAdapter = new RecylerViewActSearchAdapter(ActivitySerach.this, lists);
        mSerach = (ImageView) findViewById(R.id.act_search);
        mTittlLeft = (TextView) findViewById(R.id.title_image);
        mEdittext = (EditText) findViewById(R.id.activity_name);
        mLinear = (LinearLayout) findViewById(R.id.history_search);
        mdelete = (TextView) findViewById(R.id.delete_search);
        mTittlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Clears only the history entries; the search results stay as they are.
        mdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatas.clear();
                mMyAdapter.notifyDataSetChanged();
            }
        });
        mSerach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, so nothing is recorded and no request is sent.
                if (!mEdittext.getText().toString().equals("")) {
                    getData();
                    // Both the adapter's list and lists are cleared, so old results disappear
                    // before the new response arrives.
                    mRecylerViewActSearchAdapter.getLists().clear();
                    lists.clear();
                    mRecylerViewActSearchAdapter.notifyDataSetChanged();
                    // The text is read again here, before setText("") empties the field.
                    initData(mEdittext.getText().toString());
                    mEdittext.setText("");

                }

            }


        });
    }

    //联网请求数据
    private void initData(final String keyword) {
        // The encoded keyword goes into the URL path, while the raw keyword goes into the signed
        // parameters.
        String code = URLEncoder.encode(keyword);
        long timestamp = new Date().getTime();
        // The string "null", not a null reference, is sent as the token value.
        String token = "null";
        String ts = String.valueOf(timestamp);
        // SignPassUtil is used through static calls, so init, then the timestamp, the token and
        // the four params are set in this order before getSignature reads them.
        SignPassUtil.init();
        SignPassUtil.setTimestamp(ts);
        SignPassUtil.setToken(token);

        // Page size 12 and page 1 match the cnt12/pag1 segments in the base URL.
        SignPassUtil.addParam("cnt", 12);
        SignPassUtil.addParam("pag", 1);
        SignPassUtil.addParam("keyword", keyword);
        // The width is half the screen, for example 1080 px gives 540, and the same value appears
        // in the /w path segment.
        SignPassUtil.addParam("width", Utils.getWidth(ActivitySerach.this) / 2);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String url = "https://m.photoapp.example/rest/act/search/cnt12/pag1";
        // Example: keyword "a b" on a 1080 px screen gives "/keya+b/w540".
        String mUrlAppend = "/key" + code + "/w" + Utils.getWidth(ActivitySerach.this) / 2;
        // append5 takes the path suffix together with the timestamp, token and signature to form
        // the final request URL.
        url = Utils.append5(url, mUrlAppend,
                ts, token, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url1:" + url);
        JsonObjectRequest json = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println(jsonObject);

                try {
                    // data is read before errorCode is checked, so a missing data key throws the
                    // JSONException that is caught below.
                    String errorCode = jsonObject.getString("errorCode");
                    JSONObject data = jsonObject.getJSONObject("data");
                    //list集合中的数据
                    if (errorCode.equals("0")) {

                        // Each element must have all six keys. A missing one throws, which ends
                        // parsing before the adapter is set, and the items already added stay in
                        // lists.
                        JSONArray jsonArray = data.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            mSearchAct = new SearchDatainfo.SearchAct();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String adateDot = jsonObject1.getString("adateDot");

                            String coverUrl = jsonObject1.getString("coverUrl");

                            String city = jsonObject1.getString("city");

                            String id = jsonObject1.getString("id");
                            String title = jsonObject1.getString("title");

                            boolean np = jsonObject1.getBoolean("np");
                            mSearchAct.setCoverUrl(coverUrl);
                            mSearchAct.setAdate(adateDot);
                            mSearchAct.setCity(city);
                            mSearchAct.setTitle(title);
                            mSearchAct.setId(id);
                            mSearchAct.setNp(np);
                            lists.add(mSearchAct);
                            if (lists != null) {
                                // The results container is made visible as soon as an item is
                                // added.
                                mLinearshow.setVisibility(View.VISIBLE);
                            }
                            System.out.println(lists);

                        // After a successful parse the history panel is hidden so the results are
                        // visible.
                        mLinear.setVisibility(View.GONE);

                    }

                    // The new adapter wraps the same lists and replaces the field, so later clears
                    // through getLists act on this adapter.
                    mRecylerViewActSearchAdapter = new RecylerViewActSearchAdapter(ActivitySerach.this, lists);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(ActivitySerach.this));
                    mRecyclerView.setAdapter(mRecylerViewActSearchAdapter);

                    mRecylerViewActSearchAdapter.setOnItemClickLitener(new RecylerViewActSearchAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemclick(View view, final int postion) {
                            // postion indexes lists at click time; entries with np set need a
                            // password first.
                            if (lists.get(postion).getNp()) {

                                final AlertDialog builder = new AlertDialog.Builder(ActivitySerach.this).create();
                                View inflate = LayoutInflater.from(ActivitySerach.this).inflate(R.layout.dialog_act, null);
                                TextView btn = (TextView) inflate.findViewById(R.id.btn_sure);
                                final TextView cancle = (TextView) inflate.findViewById(R.id.btn_cancle);
                                // et is a field, so the confirm listener reads the input box of
                                // the dialog that is currently open.
                                et = (EditText) inflate.findViewById(R.id.et_password);
                                cancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        builder.cancel();

                                    }
                                });
                                // On confirm the typed password, the activity id and the position
                                // go to ActivityShowdetail, then the dialog is dismissed.
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //获取输入框中的密码
                                        password = et.getText().toString();
                                        Intent intent1 = new Intent(ActivitySerach.this, ActivityShowdetail.class);
                                        intent1.putExtra("password", password);
                                        intent1.putExtra("activityid", lists.get(postion).getId());
                                        intent1.putExtra("postion", postion);
                                        startActivity(intent1);
                                        builder.cancel();
                                    }
                                });
                                builder.setView(inflate);
                                builder.show();


                            } else {

                                Intent intent2 = new Intent(ActivitySerach.this, ActivityShowdetail.class);
                                intent2.putExtra("password", password);
                                intent2.putExtra("activityid", lists.get(postion).getId());
                                intent2.putExtra("postion", postion);
                                startActivity(intent2);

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
                // Any Volley failure only shows a toast; the list the caller cleared stays empty.
                Toast.makeText(ActivitySerach.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // The request runs asynchronously, and Volley delivers the listeners above on the main
        // thread.
        App.getHttpQueues().add(json);
    }

    /**
     * Appends the current text to the history and sets the adapter again so the ListView
     * refreshes. Repeated keywords are added again as new rows.
     */
    public void getData() {
        if (mEdittext.getText().toString() != null) {
            mDatas.add(mEdittext.getText().toString());
            mListView.setAdapter(mMyAdapter);
        }
    }

    /**
     * Serves mDatas to the history ListView. getItem returns null, ids are all 0, and getView
     * inflates a new row each time without reusing convertView.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(ActivitySerach.this, R.layout.item_serach_history, null);
            final TextView mText = (TextView) view.findViewById(R.id.item_history);
            mText.setText(mDatas.get(position));
            // A tapped history entry reruns its search without adding a new history row or
            // touching the edit text.
            mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecylerViewActSearchAdapter.getLists().clear();
                    lists.clear();
                    mRecylerViewActSearchAdapter.notifyDataSetChanged();
                    initData(mText.getText().toString());
                }
            });
            return view;
        }

    }

    /**
     * Page tracking starts here and is closed by the matching calls in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivitySerach");
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivitySerach");
        MobclickAgent.onPause(this);
    }
}
