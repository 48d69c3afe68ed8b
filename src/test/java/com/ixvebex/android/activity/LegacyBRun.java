package com.ixvebex.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;

/** Reads for the legacy screens' tests (waiting is LegacyRun.waitFor): Volley answers arrive while the main looper idles. */
final class LegacyBRun {

	private LegacyBRun() {
	}

	/** Advances the main looper's clock (the screens' Handler delays). */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int count(View root, int recyclerId) {
		RecyclerView rv = (RecyclerView) root.findViewById(recyclerId);
		return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
	}

	static int count(Activity a, int recyclerId) {
		return count(a.getWindow().getDecorView(), recyclerId);
	}
}
