/*
 * Shows the simple-mode flash upload screen by inflating its layout on creation, with no behaviour
 * beyond that.
 */
package android.alltuu.com.newalltuuapp.flash.view;

import android.alltuu.com.newalltuuapp.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class AlbumFlashSimpleModeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout alone defines what this screen shows.
        setContentView(R.layout.activity_flashupload_simple_mode_layout);
    }
}
