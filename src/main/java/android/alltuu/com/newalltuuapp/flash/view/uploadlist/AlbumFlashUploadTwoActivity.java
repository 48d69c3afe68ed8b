/*
 * Hosts the upload screen, swapping the success-list fragment and the failure-list fragment in one
 * container and keeping a badge with the failed-upload count. Both fragments are created once in
 * onCreate and reused on every swap. The title, back arrows and badge visibility are switched
 * together with each swap. The badge is redrawn from CameraService.uploadFailedList at start and
 * whenever an UploadFailedEvent arrives. onNewIntent always returns the screen to the success
 * list.
 */
package android.alltuu.com.newalltuuapp.flash.view.uploadlist;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.event.UploadFailedEvent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFlashUploadTwoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once and reused for every replace, so each fragment's own fields live on across
     * swaps.
     */
    AlbumFlashUploadSuccessFragment albumFlashUploadSuccessFragment;
    AlbumFlashUploadFailureFragment albumFlashUploadFailureFragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    TextView gotoFailureFragmentText;
    TextView backToOneActivityText;
    TextView backToSuccessFragmentText;
    TextView titleText;
    TextView failedSum;
    Context context;
    FrameLayout failedSumLayout;
    String TAG = "AlbumFlashUploadTwoActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature request has to come before setContentView, so this order must stay.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flashupload_two_layout);
        context = this;
        fragmentManager = getSupportFragmentManager();
        albumFlashUploadSuccessFragment = new AlbumFlashUploadSuccessFragment();
        albumFlashUploadFailureFragment = new AlbumFlashUploadFailureFragment();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    void initView() {
        gotoFailureFragmentText = findViewById(R.id.go_to_failurefragment_text);
        backToOneActivityText = findViewById(R.id.back_to_oneactivity_text);
        backToSuccessFragmentText = findViewById(R.id.back_to_successfragment_text);
        titleText = findViewById(R.id.title_text);
        failedSum = findViewById(R.id.failure_sum);
        failedSumLayout = findViewById(R.id.failure_sum_layout);


        // Both back arrows draw their glyphs from this icon font asset.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        backToSuccessFragmentText.setTypeface(iconfont);
        backToOneActivityText.setTypeface(iconfont);

        backToSuccessFragmentText.setOnClickListener(this);
        backToOneActivityText.setOnClickListener(this);
        gotoFailureFragmentText.setOnClickListener(this);

        // The success list is the starting page; each later swap also uses replace, so only one
        // fragment is attached at a time.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.album_flashupload_fragment_view, albumFlashUploadSuccessFragment);
        fragmentTransaction.commit();
    }

    private void initData() {
        failedSumLayout.setVisibility(View.VISIBLE);
        setFailedSumText();
    }

    /**
     * Shows the number of failed uploads, and hides it when the list is null or empty. Example: 3
     * failures shows "3".
     */
    private void setFailedSumText() {
        if (CameraService.uploadFailedList != null && CameraService.uploadFailedList.size() > 0) {
            failedSum.setVisibility(View.VISIBLE);
            failedSum.setText(CameraService.uploadFailedList.size()+"");
        }else{
            failedSum.setVisibility(View.GONE);
        }
    }

    /**
     * When the running activity receives a new intent, it resets the same views as the
     * back-to-success branch in onClick and shows the success list again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        titleText.setText("上传列表");
        backToOneActivityText.setVisibility(View.VISIBLE);
        backToSuccessFragmentText.setVisibility(View.GONE);
        gotoFailureFragmentText.setVisibility(View.VISIBLE);
        failedSumLayout.setVisibility(View.VISIBLE);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.album_flashupload_fragment_view, albumFlashUploadSuccessFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the title, the arrows and the badge together with the fragment swap, so
        // the header always matches the page that is shown.
        switch (v.getId()) {
            case R.id.go_to_failurefragment_text:
                titleText.setText("错误列表");
                backToOneActivityText.setVisibility(View.GONE);
                backToSuccessFragmentText.setVisibility(View.VISIBLE);
                gotoFailureFragmentText.setVisibility(View.GONE);
                failedSumLayout.setVisibility(View.GONE);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.album_flashupload_fragment_view, albumFlashUploadFailureFragment);
                fragmentTransaction.commit();
                break;
            case R.id.back_to_successfragment_text:
                titleText.setText("上传列表");
                backToOneActivityText.setVisibility(View.VISIBLE);
                backToSuccessFragmentText.setVisibility(View.GONE);
                gotoFailureFragmentText.setVisibility(View.VISIBLE);
                failedSumLayout.setVisibility(View.VISIBLE);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.album_flashupload_fragment_view, albumFlashUploadSuccessFragment);
                fragmentTransaction.commit();
                break;
            case R.id.back_to_oneactivity_text:
                finish();
                break;
        }
    }

    /**
     * Swaps are not added to a back stack, so back closes the screen even while the failure list
     * is showing.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadFailedChange(UploadFailedEvent event) {
        setFailedSumText();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
