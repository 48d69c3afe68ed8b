/*
 * Makes the status and navigation bars translucent, shows the activity_login layout and looks up
 * the register button and the tv_read text view.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvebex.android.R;

public class RegisterActivity extends Activity implements View.OnClickListener {
    private Button mRegisterBtn;
    private TextView mUserRead;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //使手机的状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_login);
        initView();
    }

    /**
     * Needs setContentView first, because findViewById searches only the inflated layout.
     */
    private void initView() {
        mRegisterBtn= (Button) findViewById(R.id.register);
        mUserRead= (TextView) findViewById(R.id.tv_read);
    }



    @Override
    public void onClick(View v) {
    }
}
