/*
 * Runs a three-tab home screen whose tab pages are fragments sharing one container. setChioceItem
 * switches pages by hiding every created fragment in one transaction and then showing or adding
 * the chosen one. It also calls setChioceBackgroundColor to set the title and the tab colours.
 * Startup, tab clicks and activity results all switch tabs through setChioceItem. For the third
 * tab, login and role flags read from the "Ixvebex" preferences pick one of three fragments, or
 * open the login screen. Two back presses within one second exit through App.
 */
package com.ixvebex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.BitMapUtil;
import com.ixvebex.android.utils.ShadowProperty;
import com.ixvebex.android.utils.ShadowViewHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面类
 *
 */
public class MainActivity extends FragmentActivity implements
        View.OnClickListener {
    private ImageView findImage;
    private ImageView myImage;
    private ImageView actImage;
    private RelativeLayout findLayout;
    private RelativeLayout myLayout;
    private RelativeLayout activityLayout;
    private FindFragmentTest mFindFragment;
    private MyFragment mMyFragment;

    private TextView mTitleCenter;
    private FragmentManager fragmentManager;

    private TextView findText, myText;
    private TextView activity_text;
    /**
     * Snapshot of the flags taken once in onCreate; the tab logic rereads the preferences on every
     * switch, so these fields do not follow later login changes.
     */
    private String isCoop;
    private String isCameraman;
    private String islogin;
    private ActivityFragment mActivityFragment;
    private ActivityNewFragment mActivityNewFragment;//活动页面
    private AlbumFragment mAlbumFragment;//开放平台
    private CameramanFragment mCameramanFragment;//摄影师
    private TextView textact, textfind, textmy;
    private LinearLayout bottom_linear;
    private int proid;
    public static final int REQ_FIND_BROWSE = 0x100;
    public static final int REQ_NEW_BROWSE = 0x200;
    /**
     * Only the find fragment is added under this tag, so onActivityResult's lookup by it returns
     * that fragment unless the tag is changed.
     */
    public String curFragmentTag = "findfragment";
    private SharedPreferences mySharedPrefences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The manager must exist before setChioceItem runs, because every tab switch begins a
        // transaction on it.
        fragmentManager = getSupportFragmentManager();
        // Views must be bound before setChioceItem, since setChioceBackgroundColor writes to the
        // title and tab text views.
        initView();
        mySharedPrefences = this.getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);

        System.out.println("mySharedPrefences.getString(\"iscoop\",\"\"):" + mySharedPrefences.getString("isCoop", ""));
        System.out.println("mySharedPrefences.getString(\"islogin\",\"\"):" + mySharedPrefences.getString("islogin", ""));
        System.out.println("mySharedPrefences.getString(\"isCameraman\",\"\"):" + mySharedPrefences.getString("isCameraman", ""));
        System.out.println("proid:" + mySharedPrefences.getInt("proId", 0));

        isCameraman = mySharedPrefences.getString("isCameraman", "");
        isCoop = mySharedPrefences.getString("isCoop", "");
        islogin = mySharedPrefences.getString("islogin", "");

        // Starts on the activity tab (index 1); the preferences are already loaded, which the
        // third tab would need.
        setChioceItem(1);
        // The icon font goes on the three glyph text views bound in initView, so this must follow
        // it.
        Typeface fontFace = Typeface.createFromAsset(getAssets(),"iconfont1/iconfont.ttf");
        textact.setTypeface(fontFace);
        textfind.setTypeface(fontFace);
        textmy.setTypeface(fontFace);
        // Registering with App lets exitApp finish this activity along with the others it tracks.
        App.getInstance().addActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {  //不保存状态
    }

    /**
     * 上次按返回键的时间
     */
    private long firstClick;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondClick = System.currentTimeMillis();
            // Example: firstClick 0, press at 5000 ms gives 5000 > 1000, so a toast shows and
            // firstClick becomes 5000; a press at 5600 gives 600, so the app exits; a press at
            // 6200 would show the toast again.
            if (secondClick - firstClick > 1000) {
                Toast.makeText(this, "再点击一次退出程序", Toast.LENGTH_SHORT).show();
                firstClick = secondClick;
            } else {
                App.getInstance().exitApp();
            }
            // Returning true consumes every back press, so the framework never finishes the
            // activity on its own.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 对activity返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The find fragment always gets the result first, even when it is hidden.
        if (mFindFragment != null) {
            mFindFragment.onActivityResult(requestCode, resultCode, data);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(curFragmentTag);
        // The tagged fragment gets the result too, but the identity check stops a second delivery
        // when it is the find fragment.
        if (fragment != null && fragment != mFindFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // After any result, whatever the request code, the screen switches to the find tab (index
        // 0).
        setChioceItem(0);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        bottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
        // Semi-transparent black shadow with a 1 dp radius, converted to pixels for this screen.
        ShadowProperty sp = new ShadowProperty().setShadowColor(0x77000000).setShadowRadius(BitMapUtil.dip2px(this, 1f));
        ShadowViewHelper.bindShadowHelper(sp, bottom_linear);
        LinearLayout.LayoutParams lin = (LinearLayout.LayoutParams) bottom_linear.getLayoutParams();
        // Negative margins equal to the shadow offset move the bar's left, right and bottom edges
        // outward by that amount.
        lin.leftMargin = -sp.getShadowOffset();
        lin.rightMargin = -sp.getShadowOffset();
        lin.bottomMargin = -sp.getShadowOffset();
        bottom_linear.setLayoutParams(lin);
        textact = (TextView) findViewById(R.id.text_activity);
        textfind = (TextView) findViewById(R.id.text_find);
        textmy = (TextView) findViewById(R.id.text_my);
        findLayout = (RelativeLayout) findViewById(R.id.find_layout);
        activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
        myLayout = (RelativeLayout) findViewById(R.id.my_layout);
        mTitleCenter = (TextView) findViewById(R.id.title_textView);

        activity_text = (TextView) findViewById(R.id.activity_text);

        findImage = (ImageView) findViewById(R.id.find_image);
        findText = (TextView) findViewById(R.id.find_text);
        myImage = (ImageView) findViewById(R.id.my_image);
        myText = (TextView) findViewById(R.id.my_text);
        actImage = (ImageView) findViewById(R.id.activity_image);

        // Only these three layouts have click handlers; onClick maps them to tab indices 0, 1 and
        // 2.
        findLayout.setOnClickListener(this);
        activityLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
    }

    /**
     * 切换底部tab
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.find_layout:
                setChioceItem(0);
                break;
            case R.id.activity_layout:
                setChioceItem(1);
                break;
            case R.id.my_layout:
                setChioceItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * 设置当前Fragment
     */
    public void setChioceItem(int index) {
        // One transaction per switch: hide all, then show or add one, then commit at the end. An
        // index outside 0–2 only hides everything and changes no colours.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragment(transaction);
        switch (index) {
            case 0://发现
                setChioceBackgroundColor(0);
                // Created on the first visit and added with the tag; later visits only show it.
                if (mFindFragment == null) {
                    mFindFragment = new FindFragmentTest();
                    transaction.add(R.id.fragment, mFindFragment, curFragmentTag);
                } else {
                    transaction.show(mFindFragment);
                }
                break;

            case 1://活动
                setChioceBackgroundColor(1);
                // Added without a tag, so onActivityResult's tag lookup never reaches it.
                if (mActivityNewFragment == null) {
                    mActivityNewFragment = new ActivityNewFragment();
                    transaction.add(R.id.fragment, mActivityNewFragment);
                } else {
                    transaction.show(mActivityNewFragment);
                }
                break;
            case 2://我的

                setChioceBackgroundColor(2);
                System.out.println("mySharedPrefences.getString(\"iscoop\",\"\"):" + mySharedPrefences.getString("isCoop", ""));
                System.out.println("mySharedPrefences.getString(\"islogin\",\"\"):" + mySharedPrefences.getString("islogin", ""));
                System.out.println("mySharedPrefences.getString(\"isCameraman\",\"\"):" + mySharedPrefences.getString("isCameraman", ""));
                System.out.println("proid:" + mySharedPrefences.getInt("proId", 0));
                // An isRelogin of "1" drops all three fragments of this tab so they are rebuilt
                // for the current account. The flag is written back to "0" with commit, so this
                // happens once per set.
                if (mySharedPrefences.getString("isRelogin", "").equals("1")) {//重新登录标识
                    // isRelogin为1时，重新创建这三个fragment
                    if (mMyFragment != null) {
                        transaction.remove(mMyFragment);
                    }
                    if (mCameramanFragment != null) {
                        transaction.remove(mCameramanFragment);
                    }
                    if (mAlbumFragment != null) {
                        transaction.remove(mAlbumFragment);
                    }
                    mMyFragment = null;
                    mCameramanFragment = null;
                    mAlbumFragment = null;
                    mySharedPrefences.edit().putString("isRelogin", "0").commit();
                }

                // All three fields are set together below and only one branch clears them, so this
                // test means the fragments were built while logged in. Login is not checked again
                // here; the role flags alone choose which fragment to show.
                if (mMyFragment != null && mCameramanFragment != null && mAlbumFragment != null) {
                    System.out.println("mySharedPrefences.getString(\"islogin\",\"\"):" + mySharedPrefences.getString("islogin", ""));
                    System.out.println("proid" + mySharedPrefences.getInt("proId", 0));
                    System.out.println("mySharedPrefences.getString(\"iscoop\",\"\"):" + mySharedPrefences.getString("isCoop", ""));
                    System.out.println("mySharedPrefences.getString(\"isCameraman\",\"\"):" + mySharedPrefences.getString("isCameraman", ""));
                    System.out.println("mMyFragment:" + mMyFragment);

                    // Role rule, shared with setChioceBackgroundColor: photographer needs
                    // isCameraman "1", isCoop "0" and a non-zero proId. Otherwise isCoop "1" picks
                    // the album page, else the user page. Example: "1", "0", proId 0 falls through
                    // to MyFragment.
                    if (mySharedPrefences.getString("isCameraman", "").equals("1") && mySharedPrefences.getString("isCoop", "").equals("0") && mySharedPrefences.getInt("proId", 0) != 0) {
                        System.out.println("mySharedPrefences.getString" + mySharedPrefences.getString("isCameraman", ""));
                        System.out.println("mCameramanFragment:" + mCameramanFragment);
                        transaction.show(mCameramanFragment);
                    } else if (mySharedPrefences.getString("isCoop", "").equals("1")) {
                        transaction.show(mAlbumFragment);
                    } else {
                        transaction.show(mMyFragment);
                    }
                } else {
                    // All three instances are created, but only the one the role rule picks is
                    // added to the container.
                    mAlbumFragment = new AlbumFragment();
                    mCameramanFragment = new CameramanFragment();
                    mMyFragment = new MyFragment();
                    if (mySharedPrefences.getString("islogin", "").equals("1")) {
                        if (mySharedPrefences.getString("isCameraman", "").equals("1") && mySharedPrefences.getString("isCoop", "").equals("0") && mySharedPrefences.getInt("proId", 0) != 0) {

                            System.out.println("mySharedPrefences.getString(\"isCameraman\",\"\"):" + mySharedPrefences.getString("isCameraman", ""));
                            transaction.add(R.id.fragment, mCameramanFragment);
                            transaction.show(mCameramanFragment);
                        } else if (mySharedPrefences.getString("isCoop", "").equals("1")) {
                            transaction.add(R.id.fragment, mAlbumFragment);
                            transaction.show(mAlbumFragment);
                        } else {
                            System.out.println("mySharedPrefences.getString(\"isCameraman\",\"\"):" + mySharedPrefences.getString("isCameraman", ""));
                            System.out.println("proid0000000:" + mySharedPrefences.getInt("proId", 0));
                            transaction.add(R.id.fragment, mMyFragment);
                            transaction.show(mMyFragment);
                        }
                    } else {
                        // Not logged in: the login screen opens with isOther false. The commit
                        // still runs, so the container is left with every page hidden.
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("isOther", false);
                        // Clearing this field makes the check above fail next time, so the next
                        // visit to this tab rebuilds the fragments.
                        mMyFragment = null;
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }
                }
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有fragment
     */
    private void hideFragment(final FragmentTransaction transaction) {
        // The null checks let this run before any fragment exists, as on the first call from
        // onCreate.
        if (mFindFragment != null) {
            transaction.hide(mFindFragment);
        }
        if (mActivityNewFragment != null) {
            transaction.hide(mActivityNewFragment);
        }
        if (mActivityFragment != null) {
            transaction.hide(mActivityFragment);
        }
        if (mMyFragment != null) {
            transaction.hide(mMyFragment);
        }
        if (mCameramanFragment != null) {
            transaction.hide(mCameramanFragment);
        }
        if (mAlbumFragment != null) {
            transaction.hide(mAlbumFragment);
        }

    }

    /**
     * 底部保持两种状态颜色
     */
    public void setChioceBackgroundColor(int index) {
        // In each case the selected tab's glyph and label get main_color and the other four text
        // views get backcolor; the title changes to match the tab.
        switch (index) {
            case 0://发现
                mTitleCenter.setText("热门");
                textmy.setTextColor(getResources().getColor(R.color.backcolor));
                textfind.setTextColor(getResources().getColor(R.color.main_color));

                myText.setTextColor(getResources().getColor(R.color.backcolor));
                activity_text.setTextColor(getResources().getColor(R.color.backcolor));
                findText.setTextColor(getResources().getColor(R.color.main_color));
                textact.setTextColor(getResources().getColor(R.color.backcolor));
                break;
            case 1://活动
                mTitleCenter.setText("活动");

                findText.setTextColor(getResources().getColor(R.color.backcolor));

                myText.setTextColor(getResources().getColor(R.color.backcolor));
                textmy.setTextColor(getResources().getColor(R.color.backcolor));
                activity_text.setTextColor(getResources().getColor(R.color.main_color));
                textact.setTextColor(getResources().getColor(R.color.main_color));
                textfind.setTextColor(getResources().getColor(R.color.backcolor));

                break;
            case 2://我的
                System.out.println("mySharedPrefences.getString(\"iscoop\",\"\"):" + mySharedPrefences.getString("isCoop", ""));
                System.out.println("mySharedPrefences.getString(\"islogin\",\"\"):" + mySharedPrefences.getString("islogin", ""));
                System.out.println("mySharedPrefences.getString(\"isCameraman\",\"\"):" + mySharedPrefences.getString("isCameraman", ""));
                System.out.println("proid:" + mySharedPrefences.getInt("proId", 0));

                // Same role test as in setChioceItem, so the title matches the fragment shown for
                // that role.
                if (mySharedPrefences.getString("isCameraman", "").equals("1") && mySharedPrefences.getString("isCoop", "").equals("0") && mySharedPrefences.getInt("proId", 0) != 0) {
                    mTitleCenter.setText("");
                    mTitleCenter.setText("云映摄影师");
                } else if (mySharedPrefences.getString("isCoop", "").equals("1")) {
                    mTitleCenter.setText("");
                    mTitleCenter.setText("云映开放平台");
                } else {
                    mTitleCenter.setText("");
                    mTitleCenter.setText("用户中心");
                }
                textact.setTextColor(getResources().getColor(R.color.backcolor));
                textmy.setTextColor(getResources().getColor(R.color.main_color));
                textfind.setTextColor(getResources().getColor(R.color.backcolor));

                findText.setTextColor(getResources().getColor(R.color.backcolor));
                activity_text.setTextColor(getResources().getColor(R.color.backcolor));
                myText.setTextColor(getResources().getColor(R.color.main_color));
                break;
            default:
                break;
        }
    }

    public void onResume() {
        super.onResume();

        // Umeng session tracking needs onResume and onPause to be called as a pair for each
        // visible period.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
}
