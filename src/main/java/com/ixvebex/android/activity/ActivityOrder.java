/*
 * Shows an appointment form whose date and time come from the launching Intent, lets the user
 * request an SMS verification code, and submits the order as a signed GET request through the
 * shared Volley queue. The token is read from preferences in onCreate and replaced in memory when
 * the login screen returns a result. getVcode either sends the user to log in or starts the
 * 60-second resend countdown and requests a code. Each request calls SignPassUtil's static methods
 * in the same order: init, setTimestamp, setToken, the addParam calls, then getSignature. The
 * signature is passed with the timestamp, token and path to Utils.append5 to build the URL.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrder extends Activity{
    private TextView getvcode,mTittlLeft,mTitleCenter;
    private EditText orderphone,ordercode,ordername,orderdesc;
    private TextView orderDate,orderTime;
    /**
     * Filled from the extras centerYear, centerMonth and clicknum, each 0 when the extra is
     * absent, and used only to build the date text.
     */
    private int year,month,day;
    /**
     * sb holds "year-month-day" and sb1 holds "hour:second" with no zero padding, so month 3 and
     * day 7 give "-3-7".
     */
    private StringBuilder sb,sb1;
    private SharedPreferences mySharedPrefences;
    private TimeCount timeCount;
    /**
     * An empty token means no login for getVcode; phone is set on each get-code click, but the
     * request rereads the EditText.
     */
    private String token,phone,hour,second,serverid,code;//code:发送到手机上的验证码
    private Button mSubimt;//预约按钮
    /** 后退 **/
    private LinearLayout backlinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_order);
        sb=new StringBuilder();
        sb1=new StringBuilder();
        Intent intent=getIntent();
        // The month is appended exactly as received, with no offset applied here.
        year=intent.getIntExtra("centerYear", 0);
        month=intent.getIntExtra("centerMonth", 0);
        day=intent.getIntExtra("clicknum", 0);
        hour=intent.getStringExtra("hour");
        second=intent.getStringExtra("second");
        serverid=intent.getStringExtra("serverid");
        // initView runs before the token is read; the token is then read from this private
        // "Ixvebex" preferences file.
        mySharedPrefences=getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
        initView();
        token=mySharedPrefences.getString("token","");
        Typeface font=Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(font);
        // StringBuilder.append writes "null" for a missing hour or second extra, so the time text
        // can read "null:null".
        sb.append(year).append("-").append(month).append("-").append(day);
        sb1.append(hour).append(":").append(second);
        orderDate.setText(sb.toString());
        orderTime.setText(sb1.toString());
    }
    /**回调本界面**/
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, started by getVcode, is handled. The new token stays in this field
        // and is not written to preferences here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    /**取得登录返回的token**/
                    token=data.getExtras().getString("token");
                    break;
                default:
                    break;

            }
        }
    }
    private void initView() {
        getvcode=(TextView) findViewById(R.id.getvcode);
        orderDate=(TextView) findViewById(R.id.order_date);
        orderTime=(TextView) findViewById(R.id.order_time);
        ordername=(EditText) findViewById(R.id.order_name);
        orderphone=(EditText) findViewById(R.id.order_phone);
        ordercode=(EditText) findViewById(R.id.order_code);
        orderdesc=(EditText) findViewById(R.id.order_desc);
        mSubimt=(Button) findViewById(R.id.order_sure);
        /** 后退 **/
        backlinear=(LinearLayout) findViewById(R.id.back_linear);
        mTitleCenter=(TextView) findViewById(R.id.title_textView);
        mTittlLeft=(TextView) findViewById(R.id.title_image);
        mTitleCenter.setText("预约详情");
        /** 后退 **/
        mTittlLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityOrder.this.finish();
            }
        });

        /** 后退 **/
        backlinear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityOrder.this.finish();
            }
        });
        mSubimt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrder();
            }
        });
        // 60000 ms total with 1000 ms ticks, so the label counts down from about 60 seconds before
        // the button is re-enabled.
        timeCount = new TimeCount(60000, 1000);
        getvcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone=orderphone.getText().toString();
                System.out.println("orderphone.getText().toString():"+orderphone.getText().toString());
                // A number rejected by Utils.isMobileNO only shows a toast, and no request or
                // countdown starts.
                if(Utils.isMobileNO(orderphone.getText().toString())){
                    getVcode();
                }else{
                    Toast.makeText(ActivityOrder.this, "输入格式正确的电话号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public void getVcode(){
        // With no token, LoginActivity opens with isOther set, and no code is requested. The user
        // must tap again after login returns.
        if(token.equals("")){
            Intent intent = new Intent(ActivityOrder.this,
                    LoginActivity.class);
            intent.putExtra("isOther", true);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }else {
            /** 用户已登录 **/
            timeCount.start();
            long millis=new Date().getTime();
            String timestamp= String.valueOf(millis);
            SignPassUtil.init();
            SignPassUtil.setTimestamp(timestamp);
            SignPassUtil.setToken(token);
            SignPassUtil.addParam("phone", orderphone.getText().toString());
            // The signature computed here is discarded; it is computed again for the URL.
            SignPassUtil.getSignature(SignPassUtil.getParams());
            // The path segment is "phone" followed directly by the number with no separator, so
            // "12345" gives "phone12345".
            String end="phone"+orderphone.getText().toString();
            String url=Utils.append5("https://m.app.example/rest/order/vcode/",end,timestamp,token,SignPassUtil.getSignature(SignPassUtil.getParams()));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    url, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    System.out.println("jsonObject:"+jsonObject);
                    try {
                        // errorCode is compared as a string here. Only "0" stores data.obj into
                        // code; any other value is ignored without a message.
                        if (jsonObject.getString("errorCode").equals("0")) {
                            JSONObject jsonObject2=jsonObject.getJSONObject("data");
                            code=jsonObject2.getString("obj");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(ActivityOrder.this,"验证码获取失败",Toast.LENGTH_SHORT).show();
                }
            });
            // Volley delivers both listeners on the main thread, so they can touch the views and
            // show toasts directly.
            App.getHttpQueues().add(jsonObjectRequest);
        }
    }
    /**
     * 提交预约
     */
    private void sendOrder(){
        // Two forms of the same value: the one with a space is signed, and the one with "%20" goes
        // into the URL path.
        String DateTime=orderDate.getText().toString()+" "+orderTime.getText().toString();
        String DateTime1=orderDate.getText().toString()+"%20"+orderTime.getText().toString();
        String phone=orderphone.getText().toString();
        String vcode=ordercode.getText().toString();
        String name=ordername.getText().toString();
        // Name and remark are URL-encoded for the path but signed in raw form.
        String name1=URLEncoder.encode(ordername.getText().toString());
        String remark=orderdesc.getText().toString();
        String remark1=URLEncoder.encode(orderdesc.getText().toString());
        // This local token comes from preferences and shadows the field that onActivityResult
        // updates.
        String token=mySharedPrefences.getString("token", "");
        // An empty remark becomes the literal "null" in both forms, so its path segment is never
        // empty.
        if(remark.equals("")){
            remark="null";
        }
        if(remark1.equals("")){
            remark1="null";
        }
        System.out.println("pdata"+ DateTime);
        System.out.println("pdata1"+ DateTime1);
        System.out.println("vcode"+ vcode);
        System.out.println("phone"+ phone);
        System.out.println("name"+name);
        System.out.println("name1"+name1);
        System.out.println("remark"+remark);
        System.out.println("remark1"+remark1);
        // A missing token is likewise sent and signed as the literal "null".
        if(token.equals("")){
            token="null";
        }
        long millis=new Date().getTime();
        String timestamp= String.valueOf(millis);
        SignPassUtil.init();
        SignPassUtil.setTimestamp(timestamp);
        SignPassUtil.setToken(token);
        // Integer.valueOf throws NumberFormatException when serverid is null or not numeric, and
        // then no request is sent.
        SignPassUtil.addParam("pid", Integer.valueOf(serverid));
        SignPassUtil.addParam("pdate", DateTime);
        SignPassUtil.addParam("phone", phone);
        SignPassUtil.addParam("vcode", vcode);
        SignPassUtil.addParam("cusName", name);
        SignPassUtil.addParam("remark",remark);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        // The path has six segments, each a key directly followed by its value, in the same order
        // as the signed parameters.
        String end="pid"+serverid+"/pdate"+ DateTime1+"/phone"+phone+"/vcode"+vcode+"/cusName"+name1+"/remark"+remark1;
        String url=Utils.append5("https://m.app.example/rest/order/submit/",end,timestamp,token,SignPassUtil.getSignature(SignPassUtil.getParams()));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject:"+jsonObject);
                try {
                    // Here errorCode is read as an int; 0 closes the screen after the success
                    // toast, and any other value shows the failure toast.
                    int errorcode=jsonObject.getInt("errorCode");
                    if (errorcode==0) {
                        Toast.makeText(ActivityOrder.this, "预约成功", Toast.LENGTH_SHORT).show();
                        ActivityOrder.this.finish();
                    }else {
                        Toast.makeText(ActivityOrder.this,"预约失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityOrder.this,"预约失败",Toast.LENGTH_SHORT).show();
            }
        });
        App.getHttpQueues().add(jsonObjectRequest);
    }
    /**
     * 显示验证码倒计时
     *
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getvcode.setText("获取验证码");
            getvcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getvcode.setClickable(false);
            // Integer division truncates, so 59400 ms remaining shows "59s".
            getvcode.setText(millisUntilFinished / 1000 + "s后重发验证码");
        }


    }
}
