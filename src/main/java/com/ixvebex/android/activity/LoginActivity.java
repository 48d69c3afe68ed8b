/*
 * Signs a user in to the account service by username and password, registers a new account, or
 * signs in through QQ, then records the session. Each path sends a Volley GET through App's shared
 * queue and, on errorCode "0", builds a UserDataInfo, saves it with saveToSharePrefences and hands
 * it to App. The launching intent's "isOther" extra decides whether the screen returns a token to
 * its caller or opens MainActivity. Registering takes two taps: the first swaps the button colours
 * and arms registration, the second sends the request. The QQ path runs in a fixed order:
 * onClickLogin, then BaseUiListener stores the openid, then getUserInfo, then BaseUiListener1 and
 * QQlogin.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.UserDataInfo;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.MD5Utils;
import com.ixvebex.android.utils.Util;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private TextView user;
    private TextView lock;
    private LinearLayout usernameback;
    private LinearLayout passwordback;
    private LinearLayout back_linear;
    private TextView mTittlLeft;
    private TextView tv_read;
    private TextView image_qq;
    private Button btn_login;
    private Button btn_register;
    private EditText mPassword;
    private EditText mUsername;
    /**
     * Holds "0" until the first tap on the register button and "1" afterwards. onClick calls
     * register() only when it is "1", and only initView sets it back to "0".
     */
    private String isFirstClick;
    private UserDataInfo udi;
    private ImageView img_loginout;
    /**
     * Static, so each onCreate replaces the instance that every LoginActivity shares.
     */
    public static QQAuth mQQAuth;
    public Tencent mTencent;
    private ACache mACache;
    private String Appid = "YOUR_QQ_APP_ID";
    private UserInfo mInfo;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint.
     */
    private long firstClick;
    private TextView tv_forgetPassword;
    /**
     * The three static flags use "0"/"1" strings and are set in saveToSharePrefences. In this
     * class isCameraman is only ever set to "1".
     */
    public static String islogin = "0";
    public static String isCameraman="0";
    public static String isCoop="0";
    /**
     * Written by BaseUiListener.onComplete and read later by BaseUiListener1.doComplete, so the QQ
     * flow needs that order.
     */
    private String openid;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_login);
        Context ctxContext = getApplicationContext();//get context
        // Both QQ objects use the same app id, and onClickLogin drives both of them.
        mQQAuth = QQAuth.createInstance(Appid, ctxContext);//create object of qq login
        mTencent = Tencent.createInstance(Appid, this);
        initView();//执行初始化
        // initView must run before this, because it assigns the views that receive the icon font.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");//字体图标使用
        mTittlLeft.setTypeface(iconfont);
        user.setTypeface(iconfont);
        lock.setTypeface(iconfont);
        image_qq.setTypeface(iconfont);
        // Registering with App lets App.exitApp in onKeyDown close this screen along with the
        // others.
        App.getInstance().addActivity(this);//设置Activity
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondClick = System.currentTimeMillis();//返回当前时间
            // Double-press to exit. With firstClick at 5000, a press at 5600 gives 600, which is
            // not over 1000, so the app exits. A press at 7000 gives 2000, so the hint shows again
            // and the timer restarts.
            if (secondClick - firstClick > 1000) {
                Toast.makeText(this, "再点击一次退出程序", Toast.LENGTH_SHORT).show();
                firstClick = secondClick;
            } else {
                App.getInstance().exitApp();
        }
            // Consuming the back key stops the default finish, so this screen never closes on a
            // single press.
            return true;
    }
        return super.onKeyDown(keyCode, event);
    }
    //初始化
    private void initView() {
        isFirstClick = "0";
        // ACache is fetched here and reused for the lifetime of the activity.
        mACache = ACache.get(this);
        user = (TextView) findViewById(R.id.user);
        lock = (TextView) findViewById(R.id.lock);
        passwordback = (LinearLayout) findViewById(R.id.pssword_back);
        usernameback = (LinearLayout) findViewById(R.id.username_back);
        mTittlLeft = (TextView) findViewById(R.id.title_image);
        tv_read = (TextView) findViewById(R.id.tv_read);
        image_qq = (TextView) findViewById(R.id.image_qq);
        back_linear = (LinearLayout) findViewById(R.id.back_linear);
        mPassword = (EditText) findViewById(R.id.login_password);
        mUsername = (EditText) findViewById(R.id.login_username);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_forgetPassword = (TextView) findViewById(R.id.btn_forget_password);
        // Every clickable view routes to onClick, which switches on the view id.
        back_linear.setOnClickListener(this);
        mTittlLeft.setOnClickListener(this);
        image_qq.setOnClickListener(this);
        tv_read.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_forgetPassword.setOnClickListener(this);
    }

    private void register() {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();
        // Only empty strings are rejected, so whitespace-only input still goes through to the
        // server.
        if (!username.equals("") && !password.equals("")) {
            // Registration also requires the username to pass Utils.isMobileNO, so it must be a
            // phone number.
            if(Utils.isMobileNO(username)){
                Utils.append("http://m.photos.example/reg/","user@mail.example","PASSWORD_PLACEHOLDER");
                // The password goes out as its MD5Utils.MD532 digest inside the GET URL that
                // Utils.append builds.
                String url2=Utils.append("https://m.api.example/rest/reg/", username, MD5Utils.MD532(password));
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url2, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        System.out.println("jsonObject:"+jsonObject);
                        try {
                            // If errorCode is missing, getString throws and the catch shows the
                            // failure toast.
                            String str=jsonObject.getString("errorCode");
                            /*判断是否注册成功*/
                            if (str.equals("0")) {
                                // In the register reply, "data" is a string of JSON that has to be
                                // parsed again, and the user fields sit one level deeper under
                                // "obj".
                                String data=jsonObject.getString("data");
                                JSONObject jobj=new JSONObject(data);
                                JSONObject j=jobj.getJSONObject("obj");
                                String msg=j.getString("msg");
                                udi = UserDataInfo.createUserDataInfoFromJSON(j);
                                int userId=j.optInt("id",0);
                                System.out.println("id:"+userId);
                                String token=j.getString("token");
                                // Saving first sets the static flags before App receives the same
                                // UserDataInfo.
                                saveToSharePrefences(udi);
                                App.setUserDataInfo(udi);
                                Intent intentBundle=getIntent();
                                Bundle bundle=  intentBundle.getExtras();
                                // A missing "isOther" key reads as false. When true, the token and
                                // islogin "1" go back through setResult and the screen finishes;
                                // otherwise MainActivity opens on top of this screen.
                                if(bundle.getBoolean("isOther")){
                                    Intent intent=new Intent();
                                    intent.putExtra("token",token);
                                    intent.putExtra("islogin","1");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    Toast.makeText(LoginActivity.this, "登录成功",Toast.LENGTH_SHORT).show();

                                }
                                /*当用户注册或登录成功跳转到指定的Activity*/

                                /*当用户开始登录或注册之后，用户名框和密码框就会被清空*/
                                mUsername.setText("");
                                // The fields are cleared and the colours swapped at the first
                                // register tap are restored. isFirstClick stays "1", so a later
                                // register tap sends a request at once.
                                mPassword.setText("");
                                btn_login.setBackgroundColor(getResources().getColor(R.color.login_color));
                                btn_register.setBackgroundColor(getResources().getColor(R.color.reg_color));
                            }
                            // Each known code is checked on its own, and any code not listed here
                            // gets no toast.
                            if (str.equals("1004")) {
                                Toast.makeText(LoginActivity.this, "没有输入用户名",Toast.LENGTH_SHORT).show();
                            }
                            if (str.equals("1005")) {
                                Toast.makeText(LoginActivity.this, "没有输入密码",Toast.LENGTH_SHORT).show();
                            }
                            if (str.equals("1100")) {
                                Toast.makeText(LoginActivity.this, "用户已存在",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "注册失败",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley network or parse failures end here, and the screen is left as it
                        // was.
                        Toast.makeText(LoginActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
                    }
                });
                // The tag lets the shared queue cancel pending register requests as a group.
                request.setTag("register");
                App.getHttpQueues().add(request);


            }else
            {
                Toast.makeText(this, "输入格式正确的电话号码", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void login() {
        final String username = mUsername.getText().toString();
        final String password = mPassword.getText().toString();
        if (!username.equals("") && !password.equals("")) {
            // Login uses the same URL scheme as register, with the same hashed password.
            String url1=Utils.append("https://m.api.example/rest/login/", username, MD5Utils.MD532(password)) ;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url1, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject jsonObject) {
                    System.out.println("jsonObject:"+jsonObject);
                    try {
                        String str=jsonObject.getString("errorCode");
                        if (str.equals("0")) {
                            String data=jsonObject.getString("data");
                            // Unlike the register reply, the user fields sit directly in the
                            // parsed "data" string.
                            JSONObject j = new JSONObject(data);
                            udi = UserDataInfo.createUserDataInfoFromJSON(j);
                            int userId=j.optInt("proId",0);
                            int type=j.optInt("type",0);

                            String token = j.getString("token");
                            saveToSharePrefences(udi);
                            App.setUserDataInfo(udi);
                            /*判断是否为第三方跳转到登录注册界面的*/

                            Intent intentBundle=getIntent();
                            Bundle bundle=  intentBundle.getExtras();
                            // Same routing as after registration, but the input fields and button
                            // colours stay as they are.
                            if(bundle.getBoolean("isOther")){
                                Intent intent=new Intent();
                                intent.putExtra("token",token);
                                intent.putExtra("islogin","1");
                                setResult(RESULT_OK, intent);
                                finish();
                            }else {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Login error codes differ from the register codes (1004, 1005, 1100) for
                        // the same kinds of failure.
                        if (str.equals("1000")) {
                            Toast.makeText(LoginActivity.this, "没有输入用户名", Toast.LENGTH_SHORT).show();
                        }
                        if (str.equals("1001")) {
                            Toast.makeText(LoginActivity.this, "没有输入密码", Toast.LENGTH_SHORT).show();
                        }
                        if (str.equals("1002")) {
                            Toast.makeText(LoginActivity.this, " 用户名不存在", Toast.LENGTH_SHORT).show();
                        }
                        if (str.equals("1003")) {
                            Toast.makeText(LoginActivity.this, " 账号和密码不匹配", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("volleyError:"+volleyError);
                    Toast.makeText(LoginActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
                }
            });
            // Tagged "login" so these requests can be cancelled apart from register requests.
            request.setTag("login");
            App.getHttpQueues().add(request);
        } else {
            Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /*对控件设置监听*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_linear:
                // The back area and the title icon both just start MainActivity and leave this
                // screen in the back stack.
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                break;
            case R.id.title_image:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                // On the first tap only the colours swap and a hint shows, so the user can enter a
                // phone number before the second tap registers.
                if (isFirstClick.equals("0")) {
                    btn_login.setBackgroundColor(getResources().getColor(R.color.reg_color));
                    btn_register.setBackgroundColor(getResources().getColor(R.color.login_color));
                    Toast.makeText(this, "请输入您的手机号开始注册" ,Toast.LENGTH_SHORT).show();
                    isFirstClick = "1";

                } else if (isFirstClick.equals("1")) {
                    register();
                }
                break;
            case R.id.image_qq:
                onClickLogin();

                break;
            case R.id.tv_read:
                showdialog();
                break;
            // Unlike the other navigation cases, this one finishes the screen after opening
            // MainActivity.
            case R.id.login_out:
                Intent backIntent = new Intent(this, MainActivity.class);
                startActivity(backIntent);
                finish();
                break;

        }
    }

    private void onClickLogin() {
        // With no valid QQAuth session, one listener is passed to both QQAuth.login and
        // Tencent.login. With a valid session the tap only logs out, so the next tap starts a new
        // login.
        if (!mQQAuth.isSessionValid()) {
            // The overridden doComplete is empty; the work happens in BaseUiListener.onComplete.
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {

                }
            };
            mQQAuth.login(this, "all", listener);
            mTencent.login(this, "all", listener );
        } else {
            mQQAuth.logout(this);

        }
    }
    /*
* 获取登录成功后用用户信息
* */
    public void getUserInfo() {
        // Builds on the token that mTencent holds after its login, so this is only reached from
        // BaseUiListener.onComplete.
        userInfo = new UserInfo(this, mTencent.getQQToken());
        // The reply goes to BaseUiListener1, which passes the profile on to QQlogin.
        userInfo.getUserInfo(new BaseUiListener1(this, "get_simple_userinfo"));
    }
    /**
     * Handles the login result: it stores the openid in the outer field and then requests the
     * profile.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The hook runs before the openid is read. If "openid" or "access_token" is missing,
            // the catch skips getUserInfo and the flow stops silently.
            doComplete((JSONObject) response);
            try {
                openid = ((JSONObject) response).getString("openid");
                String acesstoken = ((JSONObject) response).getString("access_token");
                System.out.println("openid"+openid);
                getUserInfo();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Errors and cancels both show a toast and close the dialog through Util.
            Util.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(LoginActivity.this, "onCancel: ");
            Util.dismissDialog();

        }
    }



    /**
     * Receives the QQ profile. The stored context and scope are kept but are not read in these
     * methods.
     */
    private class BaseUiListener1 implements IUiListener{
        private Context mContext;
        private String mScope;
        public BaseUiListener1() {
            super();
        }
        public BaseUiListener1(Context context){
            mContext=context;
        }
        public BaseUiListener1(Context mContext, String mScope) {
            super();
            this.mContext = mContext;
            this.mScope = mScope;
        }

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }


        /**
         * Pulls nickname, gender and ret from the profile and pairs them with the openid saved
         * earlier. A missing key ends the flow in the catch.
         */
        protected void doComplete(JSONObject values) {
            System.out.println("values"+values);
        try {
           final String prefix="";
            // The one-argument URLEncoder.encode uses the platform default charset, so non-ASCII
            // nicknames encode according to the device.
            String nickname= URLEncoder.encode(values.getString("nickname"));
            String gender=URLEncoder.encode(values.getString("gender"));
            String openid=LoginActivity.this.openid;
            String ret=values.getString("ret");

            System.out.println("s2"+nickname);
            QQlogin(prefix,nickname, gender, openid, ret);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        }


        @Override
        public void onError(UiError e) {
            // Profile errors and cancels only show a toast, so the sign-in stops there.
            Toast.makeText(LoginActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this,"cancel",Toast.LENGTH_SHORT).show();
        }
    }
  /**
   * Writes session fields to the private "Ixvebex" preferences and mirrors them in the static
   * flags. A null udi writes nothing.
   */
  public void saveToSharePrefences(UserDataInfo udi) {
                SharedPreferences mySharedPrefences = getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPrefences.edit();
      if(udi!=null){
          System.out.println("udi.getProId()"+udi.getProId());
          // A nonzero type marks a cooperating-institution account; zero resets isCoop to "0" both
          // in memory and in preferences.
          if(udi.getType()!=0) {
              //系为合作机构登录
              isCoop="1";
              editor.putString("isCoop", "1");
              editor.commit();

          }else {
              isCoop="0";
              editor.putString("isCoop", "0");
              editor.commit();
          }
          // A nonzero proId marks a photographer account. There is no else branch, so a zero proId
          // leaves any earlier "1" in place. For example, type 2 with proId 0 sets isCoop "1" and
          // leaves isCameraman untouched.
          if(udi.getProId()!=0) {
              //系为摄影师登录
              isCameraman = "1";
              editor.putString("isCameraman", "1");
              System.out.println("isCameraman:" + isCameraman);
              editor.commit();

          }


          System.out.println("udi.getProId()"+udi.getProId());
          // These keys are written on every successful sign-in, whatever the account kind, and the
          // final commit persists them.
          islogin = "1";
          editor.putString("token", udi.getToken());
          editor.putInt("proId",udi.getProId());
          editor.putString("islogin", "1");
          editor.putString("usernick",udi.getUserNick());
          editor.putInt("id",udi.getUserId());
          editor.commit();


          String isLogin=mySharedPrefences.getString("islogin", "");
          System.out.println("APP.islogin:"+App.islogin);
      }


  }
    public void showdialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("喔图服务协议");
        // getFromAssets drops line breaks, so each full-width full stop and each colon is turned
        // into a newline to rebuild readable lines.
        builder.setMessage(getFromAssets("user.txt").replaceAll("。","\n").replaceAll(":","\n"));
        // The positive button only closes the dialog; no agreement state is recorded.
        builder.setPositiveButton("同意",new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }
    /**
     * Reads a text asset line by line and joins the lines with no separator. On an IOException it
     * returns whatever was read before the failure, which may be nothing.
     */
    public String getFromAssets(String filename) {
        String Result = "";
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(filename));
            bufferedReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null)
                Result += line;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Result:"+Result);
        } finally {
            // The reader is closed in finally, so it is released whether reading succeeded or not.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Result;
    }
    public void QQlogin(String prefix,String name,String gender,String openid,String ret){
        // Utils.append5 builds the GET URL from the prefix, the encoded nickname and gender, the
        // openid and ret, in that order.
        String url = Utils.append5("https://m.api.example/rest/qqlogin/",prefix,name,gender,openid,ret);
        System.out.println("url:"+url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                System.out.println(jsonObject);
                try {
                    String errorCode = jsonObject.getString("errorCode");
                    if (errorCode.equals("0")) {
                        // Here "data" is a nested JSON object, not the string form used by login
                        // and register.
                        JSONObject j =jsonObject.getJSONObject("data");
                        udi = UserDataInfo.createUserDataInfoFromJSON(j);
                        int userId=j.optInt("proId",0);
                        String token=j.getString("token");
                        // proId is copied onto udi before saving, so saveToSharePrefences decides
                        // the photographer flag from this value.
                        udi.setProId(userId);
                        saveToSharePrefences(udi);
                        App.setUserDataInfo(udi);
                         /*判断是否为第三方跳转到登录注册界面的*/
                        Intent intentBundle=getIntent();
                        Bundle bundle=  intentBundle.getExtras();
                        // Same result routing as password login. Nonzero error codes get no toast
                        // on this path.
                        if(bundle.getBoolean("isOther")){
                            Intent intent=new Intent();
                            intent.putExtra("token",token);
                            intent.putExtra("islogin","1");
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(LoginActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
        // Added untagged, so tag-based cancelling of "login" or "register" does not reach it.
        App.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
         /* 此方法添加到登录Activity */
        MobclickAgent.onPageStart("loginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
         /* 此方法添加到登录Activity */
        MobclickAgent.onPageEnd("loginActivity");
        MobclickAgent.onPause(this);
    }


  }
