/*
 * Status ball view that inflates album_flashupload_ball_view into itself and exposes setters for
 * what it shows. changeConnected sets the background image and label and remembers the state for
 * getConnectedState. whatToShow swaps between that label and the speed layout. Counts are written
 * as text, and failure-count visibility is decided by the static CameraService.uploadFailedList
 * rather than by the value passed in.
 */
package android.alltuu.com.newalltuuapp.flash.flashball;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlbumFlashUploadBall extends FrameLayout {
    View view;

    ImageView ballBackground;

    TextView ballConnectedText;

    LinearLayout ballSpeedLayout;
    TextView ballSpeed;
    TextView ballPhotoSum, failedSum;

    int state;

    public AlbumFlashUploadBall(Context context) {
        super(context, null);
        // Inflating with this as root attaches the layout's children directly to the ball, and
        // initView must follow so its findViewById lookups find them.
        view = LayoutInflater.from(context).inflate(R.layout.album_flashupload_ball_view, this);
        initView();
    }

    public AlbumFlashUploadBall(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        view = LayoutInflater.from(context).inflate(R.layout.album_flashupload_ball_view, this);
        initView();
    }

    public AlbumFlashUploadBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = LayoutInflater.from(context).inflate(R.layout.album_flashupload_ball_view, this);
        initView();
    }

    private void initView() {
        ballBackground = (ImageView) view.findViewById(R.id.album_flashupload_ball_background);
        ballConnectedText = (TextView) view.findViewById(R.id.album_flashupload_ball_connected_text);
        ballSpeedLayout = (LinearLayout) view.findViewById(R.id.album_flashupload_ball_speed_layout);
        ballSpeed = (TextView) view.findViewById(R.id.album_flashupload_ball_speed_text);
        ballPhotoSum = (TextView) view.findViewById(R.id.album_flashupload_ball_sum);
        failedSum = (TextView) view.findViewById(R.id.failure_sum);
    }

    /**
     * Only 0 counts as disconnected; any other value, negatives included, shows the connected
     * image and text.
     */
    public void changeConnected(int state) {
        this.state = state;
        if (state == 0) {
            ballBackground.setImageResource(R.mipmap.album_flashupload_ball_disconnected);
            ballConnectedText.setText("相机未连接");
        } else {
            ballBackground.setImageResource(R.mipmap.album_flashupload_ball_connected);
            ballConnectedText.setText("相机已连接");
        }
    }

    /**
     * 0 shows the connection label and any other value shows the speed layout, so the two are
     * never visible together.
     */
    public void whatToShow(int order) {
        if (order == 0) {
            ballConnectedText.setVisibility(VISIBLE);
            ballSpeedLayout.setVisibility(GONE);
        } else {
            ballConnectedText.setVisibility(GONE);
            ballSpeedLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Writes into the same TextView as changeConnected, so whichever of the two is called last
     * decides the text.
     */
    public void setReadingNum(String readingNum) {
        ballConnectedText.setText(readingNum);
    }

    public int getConnectedState() {
        return state;
    }

    /**
     * 设置上传右上角进度
     */
    public void setPhotoSum(int sum) {
        // Appending "" turns the int into text; setText with a bare int would be read as a string
        // resource ID.
        ballPhotoSum.setText(sum + "");
    }

    public void setSpeed(String speed) {

        ballSpeed.setText(speed);
    }

    public void setFailedSum(int sum) {
        // Visibility follows the shared failed list, not sum. For example, sum 3 with an empty
        // list hides the count, while sum 0 with a non-empty list shows "0".
        if (CameraService.uploadFailedList != null && CameraService.uploadFailedList.size() > 0) {
            failedSum.setVisibility(View.VISIBLE);
            failedSum.setText(sum + "");
        } else {
            failedSum.setVisibility(View.GONE);
        }
    }

}
