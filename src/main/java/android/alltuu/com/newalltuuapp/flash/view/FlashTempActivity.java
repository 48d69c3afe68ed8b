/*
 * Routes a request to open flash upload. When an album and a category have been chosen in
 * CameraService, it may launch the upload list with those settings as extras. Otherwise it shows a
 * toast telling the user to pick them first. In every case it closes itself at once.
 */
package android.alltuu.com.newalltuuapp.flash.view;

import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.List;

public class FlashTempActivity extends Activity {

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids must be set and neither may be "-2"; null or "-2" in either one sends control
        // to the toast branch.
        if (CameraService.actId != null && CameraService.sepId != null
                && !CameraService.actId.equals("-2") && !CameraService.sepId.equals("-2")) {

            // The upload list opens only when the screen this one was started from is not a flash
            // screen, so it is not stacked a second time. This routing screen itself is on top.
            List<Activity> activities = ActivityUtils.getActivityList();
            // Index 0 is taken as this screen and index 1 as the one below it; with a single
            // activity there is nothing below, so the upload list opens.
            Activity below = activities.size() > 1 ? activities.get(1) : null;
            if (below == null || !below.getComponentName().getClassName().contains("android.alltuu.com.newalltuuapp.flash")) {
                Intent intent = new Intent(this, AlbumFlashUploadOneActivity.class);
                intent.putExtra("actid", CameraService.actId);
                intent.putExtra("sepid", CameraService.sepId);
                intent.putExtra("isNewOssPath", CameraService.isNewOssPath);
                intent.putExtra("isOrigin", CameraService.isAllowOriginal);
                intent.putExtra("isOldCompress", CameraService.isOldCompress);
                intent.putExtra("isRaw", CameraService.isAllowUploadRaw);
                intent.putExtra("isVideo", CameraService.isAllowVideo);
                startActivity(intent);
            }
            // Finishing after startActivity leaves the upload list, or the screen below, on top
            // instead of this routing screen.
            finish();

        } else {
            ToastUtils.showShort("您还未选择相册与分类，请您前往相册列表，点击相册左下角的“闪传”按钮，选择相册的分类");
            finish();
        }
    }
}
