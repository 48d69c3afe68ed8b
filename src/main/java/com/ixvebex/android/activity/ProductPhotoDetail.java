/*
 * Displays a swipeable set of a work's photos, opening on the one that was tapped. The launching
 * intent supplies the photo URLs, their ids, the work id and the starting position. The URL and id
 * lists go to the pager adapter together, so they should line up index by index. Before building
 * the pager, it requests the detail of the starting photo from the work-content endpoint and
 * parses each returned entry into a Hotdetail added to lists.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.PhotodetailPagerAdapter;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.hotPhotodetail;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPhotoDetail extends Activity{
    /**
     * Photo URLs from the "listurl" extra, one per page.
     */
    private ArrayList<String> listurl;

    private ViewPager mViewPager;

    private TextView mTitleCenter;

    private TextView mTittlLeft;

    private List<hotPhotodetail.Hotdetail>lists;

    private hotPhotodetail.Hotdetail mHotdetail;

    private ArrayList<String> listid;

    /**
     * Index of the first page shown; it defaults to 0 when the "postion" extra is absent.
     */
    private int postion;

    private String workid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productphotodetail);
        initView();
        Intent intent=getIntent();
        postion=intent.getIntExtra("postion",0);
        listurl=intent.getStringArrayListExtra("listurl");
        listid=intent.getStringArrayListExtra("listid");
        workid=intent.getStringExtra("workid");
        System.out.println("listurl"+listurl);

        // Icon font loaded from assets so the back glyph in the title bar renders; createFromAsset
        // throws if the file is not at iconfont1/iconfont.ttf.
        Typeface iconfont =Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(iconfont);
        // Needs listid to be non-null and the position to be within its bounds, otherwise this
        // throws before the pager is set up.
        initdatas(workid,listid.get(postion));
        PhotodetailPagerAdapter mPhotodetailPagerAdapter=new PhotodetailPagerAdapter( this,listurl,listid,workid);
        mViewPager.setAdapter(mPhotodetailPagerAdapter);
        // Set after the adapter so the pager opens straight on the tapped photo.
        mViewPager.setCurrentItem(postion);
    }

    /**
     * Must run after setContentView, since every view lookup here searches the inflated layout.
     */
    private void initView() {
        mHotdetail=new hotPhotodetail.Hotdetail();
        lists=new ArrayList<>();
        mTitleCenter= (TextView) findViewById(R.id.title_textView);
        mTittlLeft= (TextView) findViewById(R.id.title_image);
        // The back control simply finishes the activity.
        mTittlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleCenter.setText("照片详情");
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }
    private void initdatas(String s1,String s2) {

        System.out.println("Utils.append3(ContentValue.WORKDETAIL, s1, s2, 0):"+Utils.append3("http://m.ixvebex.com/work/content/detail/", s1, s2, 0));

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET,
                Utils.append3("http://m.ixvebex.com/work/content/detail/", s1, s2, 0), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println(jsonObject);
                try {
                    // Only errorCode "0" is parsed. Entries must hold url, workNum and workTitle
                    // strings, and a missing key throws, stopping the loop with earlier entries
                    // kept.
                    if(jsonObject.getString("errorCode").equals("0")){
                        JSONArray jsonarray=jsonObject.getJSONArray("lists");
                        for(int i=0;i<jsonarray.length();i++){
                           JSONObject jsonObject2=jsonarray.getJSONObject(i);
                            System.out.println(jsonObject2.getString("url"));
                            System.out.println(jsonObject2.getString("workNum"));
                            System.out.println(jsonObject2.getString("workTitle"));
                            mHotdetail=new hotPhotodetail.Hotdetail();
                            mHotdetail.setUrl(jsonObject2.getString("url"));
                            mHotdetail.setWorkNum(jsonObject2.getString("workNum"));
                            mHotdetail.setWorkTitle(jsonObject2.getString("workTitle"));
                            lists.add(mHotdetail);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown on any request failure; the pager still works because it uses the intent's
                // URLs.
                Toast.makeText(ProductPhotoDetail.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        App.getHttpQueues().add(jsonObjectRequest);
    }

}
