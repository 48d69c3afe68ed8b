package com.ixvebex.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reads for the legacy screens' tests (waiting is LegacyRun.waitFor): Volley answers arrive while the main looper idles. */
final class LegacyBRun {

	private LegacyBRun() {
	}

	/** Advances the main looper's clock (the screens' Handler delays). */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Texts of the shown TextViews under v, in layout order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	static int count(View root, int recyclerId) {
		RecyclerView rv = (RecyclerView) root.findViewById(recyclerId);
		return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
	}

	static int count(Activity a, int recyclerId) {
		return count(a.getWindow().getDecorView(), recyclerId);
	}
}
