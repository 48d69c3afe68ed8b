/*
 * Starts the legacy app through LegacyRun and walks its splash, activities, hot and my tabs,
 * printing the texts each screen shows. Fixed idle spans are mixed with waits bounded at 5000 ms.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvebex.android.LegacyRun;
import com.ixvebex.android.R;
import com.ixvebex.android.activity.MainActivity;
import com.ixvebex.android.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubRunner;

/**
 * Starts the legacy native app under Robolectric with the stand-ins running and prints what its screens show.
 * Run: mvn -B -q -o test -Dtest=LegacyStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyStart {

	@Test
	public void start() throws Exception {
		MainActivity main = LegacyRun.start().get();
		System.out.println("[splash] " + LegacyRun.texts(LegacyRun.splash.getWindow().getDecorView()));
		// Advances 3100 ms before waiting for the album list.
		LegacyRun.idleFor(3100);
		// Waits until the list holds at least 14 rows, giving up after 5000 ms.
		LegacyRun.waitFor(() -> LegacyRun.count(main, R.id.recyclerview) >= 14, 5000);
		LegacyRun.idleFor(100);
		System.out.println("[main: activities tab] albums listed: " + LegacyRun.count(main, R.id.recyclerview));
		System.out.println("[main: activities tab] " + LegacyRun.texts(main.getWindow().getDecorView()));
		main.findViewById(R.id.find_layout).performClick();
		LegacyRun.idleFor(3100);
		LegacyRun.waitFor(() -> LegacyRun.count(main, R.id.recyclerview_hot) > 0, 5000);
		System.out.println("[main: hot tab] photos listed: " + LegacyRun.count(main, R.id.recyclerview_hot)
				+ ", title " + LegacyRun.texts(main.findViewById(R.id.title_textView)));
		main.findViewById(R.id.my_layout).performClick();
		// The my tab starts another activity; Robolectric records it, and null means nothing was
		// started.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("[main: my tab] opens " + (login == null ? null : login.getComponent().getShortClassName()));
	}
}
