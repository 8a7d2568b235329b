/*
 * Asks the package manager which activities accept an ACTION_SEND of any image type and lists
 * their labels in that order. A tap hands the chosen activity's package name to the inherited
 * shareVia. An empty query result gives an empty list with nothing to tap.
 */
package com.jalrovio.instube.activites;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrovio.instube.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that take a shared image; a tap shares the app with the chosen one.
 */
public class ShareActivity extends BaseActivity {
	@Override
	protected int getLayout() {
		return R.layout.activity_share;
	}

	@Override
	protected void initGui(Bundle savedInstanceState) {
		setTitle(R.string.share_app);
		// The intent is only a query template and is never started. It is the same intent HomeTest
		// registers a ResolveInfo for.
		final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_SEND).setType("image/*"), 0);
		List<CharSequence> labels = new ArrayList<>();
		for (ResolveInfo app : apps) {
			// Labels are added in the same order as apps, which is what lets the clicked position
			// index apps below.
			labels.add(app.loadLabel(getPackageManager()));
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the package name is passed, so the target app picks which of its activities
				// receives the share.
				shareVia(apps.get(position).activityInfo.packageName);
			}
		});
	}
}
