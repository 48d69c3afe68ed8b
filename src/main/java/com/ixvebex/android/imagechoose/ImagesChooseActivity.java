/*
 * Lists every jpg, jpeg and png path found by walking the public DCIM and Pictures folders and
 * shows them in a multi-choice grid. Each tap toggles a path in a separate picked list. That list
 * survives recreation through the saved instance state, and the title shows picked count over
 * total. The confirm button returns the picked paths together with the actid and speid extras the
 * activity was started with.
 */
package com.ixvebex.android.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvebex.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 从手机相册选择要上传到活动子相册的照片（extras：actid 活动ID，speid 子相册ID）。
 * 列出 DCIM 和 Pictures 里的 jpg、png，点选后“确定”把所选路径连同 actid、speid 返回。
 */
public class ImagesChooseActivity extends Activity {

	/**
	 * Filled once in onCreate, before the adapter and the first count are set up, so the total in
	 * the title is already final.
	 */
	private final ArrayList<String> mImages = new ArrayList<String>();
	/**
	 * Paths in the order they were picked; a path is never held twice, because a second tap
	 * removes it.
	 */
	private final ArrayList<String> mChosen = new ArrayList<String>();
	private String actid;
	private String speid;
	private TextView mTitleCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_choose);
		actid = getIntent().getStringExtra("actid");
		speid = getIntent().getStringExtra("speid");
		for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
			addImages(Environment.getExternalStoragePublicDirectory(dir));
		}
		if (savedInstanceState != null && savedInstanceState.getStringArrayList("chosen") != null) {
			mChosen.addAll(savedInstanceState.getStringArrayList("chosen"));
		}
		mTitleCenter = (TextView) findViewById(R.id.title_textView);
		showCount();
		final GridView grid = (GridView) findViewById(R.id.choose_grid);
		grid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mImages));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mImages.get(position);
				// remove returns false when the path was not picked yet, so one tap adds it and
				// the next tap takes it out again.
				if (!mChosen.remove(path)) {
					mChosen.add(path);
				}
				showCount();
			}
		});
		((Button) findViewById(R.id.btn_sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("actid", actid);
				data.putExtra("speid", speid);
				data.putStringArrayListExtra("images", mChosen);
				// An empty pick still sends the data intent, but with RESULT_CANCELED, so callers
				// see RESULT_OK only with at least one path.
				setResult(mChosen.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.title_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void addImages(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, and that folder then adds
		// nothing.
		if (files == null) {
			return;
		}
		// File sorts by path name, so entries in each folder come in name order; the extension
		// test below ignores case, so IMG_1.JPG is kept.
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				addImages(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				mImages.add(f.getAbsolutePath());
			}
		}
	}

	private void showCount() {
		mTitleCenter.setText("已选" + mChosen.size() + "/" + mImages.size());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("chosen", mChosen);
	}
}
