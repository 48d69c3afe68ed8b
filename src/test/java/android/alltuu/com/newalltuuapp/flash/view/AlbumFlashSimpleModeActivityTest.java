package android.alltuu.com.newalltuuapp.flash.view;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The simple-mode screen nothing in the app starts: started by an intent, it shows its layout. */
@RunWith(stubs.server.StubRunner.class)
public class AlbumFlashSimpleModeActivityTest {

    @Test
    public void showsTheSimpleModeLayout() {
        AlbumFlashSimpleModeActivity simple = Robolectric.buildActivity(AlbumFlashSimpleModeActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) simple.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("简易模式", ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
