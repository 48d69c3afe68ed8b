/*
 * Inflates the activity_forshow layout into the container without attaching it, and adds no other
 * behaviour.
 */
package com.ixvebex.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvebex.android.R;

public class ForShowFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
		return inflate.inflate(R.layout.activity_forshow, container, false);
	}

}
