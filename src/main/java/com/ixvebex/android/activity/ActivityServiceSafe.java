/*
 * Shows a fixed service-guarantee page. It sets the title text, applies the asset icon font to the
 * back icon and three icon labels, and closes when the back area or the title icon is tapped.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvebex.android.R;

public class ActivityServiceSafe extends Activity implements View.OnClickListener {

    private TextView mTittlLeft;
    private LinearLayout backlinear;
    private TextView mTitleCenter;
    private TextView noMoney,getQua,third;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_safe);
        initView();
        // The font is applied after initView, because the TextViews must be found first.
        Typeface iconfont=Typeface.createFromAsset(getAssets(),"iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(iconfont);
        third.setTypeface(iconfont);
        noMoney.setTypeface(iconfont);
        getQua.setTypeface(iconfont);
    }

    private void initView() {
        noMoney= (TextView) findViewById(R.id.no_money);
        getQua= (TextView) findViewById(R.id.get_qua);
        third= (TextView) findViewById(R.id.third);
        backlinear= (LinearLayout) findViewById(R.id.back_linear);
        mTitleCenter= (TextView) findViewById(R.id.title_textView);
        mTittlLeft= (TextView) findViewById(R.id.title_image);
        backlinear.setOnClickListener(this);
        mTittlLeft.setOnClickListener(this);
        mTitleCenter.setText("服务保障");
    }

    /**
     * Both back_linear and title_image close the screen; clicks on any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_linear:
                finish();
                break;
            case R.id.title_image:
                finish();
                break;
            default:
                break;
        }
    }
}
