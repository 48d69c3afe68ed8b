/*
 * Shows a draggable overlay ball that reports flash-upload progress and opens the upload screen
 * when tapped. getInstance creates one shared manager whose constructor builds the ball view and
 * attaches its touch and click handlers. showFloatBall checks overlay permission first, and
 * showBallView adds the ball to the window manager. The remaining methods pass status values
 * straight through to the ball view. Taps read the login token from shared preferences and the
 * album and category state from CameraService static fields.
 */
package android.alltuu.com.newalltuuapp.flash.flashball;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneForCameraWifiActivity;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;

public class AlbumFlashUploadBallManager {

    private static AlbumFlashUploadBallManager manager;
    private Context context;
    private WindowManager windowManager;
    private AlbumFlashUploadBall floatBall;
    private WindowManager.LayoutParams floatBallParams;
    /**
     * Request code for the overlay-permission settings screen, so the top activity's
     * onActivityResult can recognise that return.
     */
    public static int WINDOWS_REQUEST_CODE = 1111;
    SharedPreferences sharedPreferences;
    MaterialDialog materialDialog;
    String TAG = "UploadBall";
    private AlbumFlashUploadBallManager(Context context) {
        this.context = context;
        init();
    }


    // 创建悬浮球并设置触摸、点击事件
    private void init() {

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatBall = new AlbumFlashUploadBall(context);
        // 设置触摸 -- 决定是否移动
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            // startX/startY are reset after every move, so each ACTION_MOVE applies only the step
            // since the last event; tempX/tempY keep the down point for the click-or-drag decision
            // on UP.
            float startX;
            float startY;
            float tempX;
            float tempY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 判定是否要移动还是点击事件
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取起始位置
                        startX = event.getRawX();
                        startY = event.getRawY();
                        tempX = event.getRawX();
                        tempY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // 按下的距离 - 移动的距离 并更新布局
                        float moveX = event.getRawX() - startX;
                        float moveY = event.getRawY() - startY;
                        // With RIGHT gravity, x is the distance from the right edge, so a finger
                        // moving right must lower x: x=50 and moveX=10 gives x=40, and the ball
                        // moves 10px right. With CENTER_VERTICAL, y is an offset from the centre
                        // that grows downward, so it is added.
                        floatBallParams.x -= moveX;
                        floatBallParams.y += moveY;
                        windowManager.updateViewLayout(floatBall, floatBallParams);

                        // 刷新初始位置
                        startX = event.getRawX();
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 当前的位置 - 初始位置来判定 事件的类型
                        float endX = event.getRawX();
                        float endY = event.getRawY();

                        // The UP event is consumed, so no click fires, when either axis moved
                        // more than 6px.
                        if (Math.abs(endX - tempX) > 6 || Math.abs(endY - tempY) > 6) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the view's own touch handling run, which fires the click
                // listener on an UP that moved 6px or less.
                return false;
            }
        };

        View.OnClickListener onClickLister = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preferences are read on every tap, so a login or logout since the last tap is
                // seen; a missing token reads as "".
                sharedPreferences = context.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
                if (sharedPreferences.getString("token", "").equals("")) {
                    // If the login screen is already on top, nothing happens. When there is no top
                    // activity, the prompt and logout still run.
                    if (ActivityUtils.getTopActivity() == null || !ActivityUtils.getTopActivity().getComponentName().getClassName().equals("android.alltuu.com.newalltuuapp.login.LoginActivity")) {
                        showDialog("温馨提示", "您还未登录，请您登录后再试");
                        IxvebexReactModule.loginOut(0);
                    }
                } else {
                    if (ActivityUtils.getTopActivity() != null && ActivityUtils.getTopActivity().getComponentName().getClassName().equals("android.alltuu.com.newalltuuapp.flash.view.uploadlist.AlbumFlashUploadTwoActivity")) {
                        // 上传列表页已在前台时不做处理
                    } else {
                        // Both ids must be non-null and neither may equal "-2"; otherwise the user
                        // is told to pick an album and category first.
                        if (CameraService.actId != null && CameraService.sepId != null && !CameraService.actId.equals("-2") && !CameraService.sepId.equals("-2")) {
                            Intent intent;
                            // The Wi-Fi camera mode gets its own upload activity; both receive the
                            // same extras copied from CameraService.
                            if (!CameraService.isCameraWifi) {
                                intent = new Intent(context, AlbumFlashUploadOneActivity.class);
                            } else {
                                intent = new Intent(context, AlbumFlashUploadOneForCameraWifiActivity.class);
                            }
                            intent.putExtra("actid", CameraService.actId);
                            intent.putExtra("sepid", CameraService.sepId);
                            intent.putExtra("isNewOssPath", CameraService.isNewOssPath);
                            intent.putExtra("isOrigin", CameraService.isAllowOriginal);//是否允许传原图
                            intent.putExtra("isOldCompress", CameraService.isOldCompress);//是否使用老版压缩方式
                            intent.putExtra("isRaw", CameraService.isAllowUploadRaw);//是否允许上传RAW
                            intent.putExtra("isVideo", CameraService.isAllowVideo);//是否允许传视频
                            context.startActivity(intent);
                        } else {
                            showDialog("温馨提示", "您还未选择相册与分类，请您前往相册列表，点击相册左下角的“闪传”按钮，选择相册的分类");
                        }
                    }
                }
            }
        };

        floatBall.setOnTouchListener(onTouchListener);
        floatBall.setOnClickListener(onClickLister);
    }

    private void showDialog(String title, String message) {
        // The dialog is built on the manager's stored context, which need not be an activity, so
        // its window is given an overlay type to be shown at all.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        // From API 26, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= 26) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alertDialog.show();
    }

    public void showFloatBall() {
        // Before API 23, overlay permission is granted at install time, so the ball is shown
        // without a check.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasPermission = Settings.canDrawOverlays(context);
            IxvebexUtils.IxvebexLoggerD(TAG,hasPermission?"hasPermission":"noPermission");
            if (hasPermission) {
                showBallView();
            } else {

                sharedPreferences = context.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
                // The prompt appears only while "xuanfuqiu" is 0; choosing "暂时不开" stores 1, so it
                // is not asked again. Dismissing the dialog any other way leaves it at 0.
                if (sharedPreferences.getInt("xuanfuqiu", 0) == 0) {
                    materialDialog = new MaterialDialog.Builder(context).title("温馨提示").content("检测到您未开启悬浮小球权限，您可以在悬浮小球上便捷的查看闪传信息，是否前去开启？").positiveText("去开启").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ToastUtils.showLong("请开启悬浮窗开关已显示闪传小球");
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            // The "package:" URI opens the overlay switch for this app rather than
                            // the full list.
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            // The settings screen is started from the current top activity so that
                            // activity receives the result under WINDOWS_REQUEST_CODE.
                            ActivityUtils.getTopActivity().startActivityForResult(intent, WINDOWS_REQUEST_CODE);
                        }
                    }).negativeText("暂时不开").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            sharedPreferences.edit().putInt("xuanfuqiu", 1).apply();
                        }
                    }).show();
                }
            }
        } else {
            showBallView();
        }
    }

    public void showBallView() {
        // 悬浮球只添加一次
        if (floatBallParams == null) {
            floatBallParams = new WindowManager.LayoutParams();
            // The ball is 160×75 dp, converted to pixels for the current screen density.
            floatBallParams.width = ConvertUtils.dp2px(160);
            floatBallParams.height = ConvertUtils.dp2px(75);
            floatBallParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            if (Build.VERSION.SDK_INT >= 26) {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // NOT_TOUCH_MODAL passes touches outside the ball to the windows below, and
            // NOT_FOCUSABLE keeps key input and the back key with the app underneath.
            floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floatBallParams.format = 1;
            windowManager.addView(floatBall, floatBallParams);
        }
    }

    /**
     * This is a lazy singleton. The first context passed is kept for every later use, and later
     * calls ignore their argument.
     */
    public static AlbumFlashUploadBallManager getInstance(Context context) {
        if (manager == null) {
            manager = new AlbumFlashUploadBallManager(context);
        }
        return manager;
    }

    /**
     * These pass-throughs work before showBallView, because the constructor already creates
     * floatBall; they only change the view's state.
     */
    public void changeBallConnected(int isConnected) {
        floatBall.changeConnected(isConnected);
    }

    public int getBallConnectedState() {
        return floatBall.getConnectedState();
    }

    public void ballWhatToShow(int state) {
        floatBall.whatToShow(state);
    }

    public void setReadingNum(String num) {
        floatBall.setReadingNum(num);
    }


    public void setBallSpeed(String speed) {
        floatBall.setSpeed(speed);
    }

    public void setBallSum(int num) {
        floatBall.setPhotoSum(num);
    }

    /**
     * Takes a View visibility constant, so it hides or shows the ball without removing it from the
     * window manager.
     */
    public void setBallVisibility(int visibility) {
        floatBall.setVisibility(visibility);
    }

    public int getBallVisibility() {
        return floatBall.getVisibility();
    }

    public void setFailedSum(int num) {
        floatBall.setFailedSum(num);
    }

}
