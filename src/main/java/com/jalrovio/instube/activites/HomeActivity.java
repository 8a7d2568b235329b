/*
 * Wires the home screen to the inherited navigation helpers. A tap on a list row passes its
 * position to onMoreItemClick. The two search buttons launch HolderActivity with a mode and the
 * typed query. The profile button opens ProfileActivity without extras, and HomeTest checks that
 * the extras are null.
 */
package com.jalrovio.instube.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrovio.instube.R;

/**
 * The six menu items, the search field with its users and tags buttons, and the own profile.
 */
public class HomeActivity extends BaseActivity {
	EditText search;

	@Override
	protected int getLayout() {
		return R.layout.activity_home;
	}

	@Override
	protected void initGui(Bundle savedInstanceState) {
		// Kept in a field because search() reads the text when a button is pressed, not when the
		// screen is built.
		search = (EditText) findViewById(R.id.search);
		((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the row position is passed on. HomeTest expects positions 0 to 5 to map to
				// home feed, popular, favourites, share, rate and log out.
				onMoreItemClick(position);
			}
		});
	}

	/**
	 * Public with a View parameter, the form a layout onClick attribute calls. initGui sets no
	 * listener on the buttons.
	 */
	public void search_users(View view) {
		search(HolderActivity.SEARCH_USERS);
	}

	public void search_tags(View view) {
		search(HolderActivity.SEARCH_TAGS);
	}

	private void search(int mode) {
		// Trimming makes input of only spaces count as empty, and " sun " is sent as "sun".
		String query = search.getText().toString().trim();
		if (query.isEmpty()) {
			// No activity is started here. HomeTest checks that next() is null and that a toast
			// appears.
			showMessage(getString(R.string.empty_search));
			return;
		}
		Intent intent = getPushIntent(HolderActivity.class);
		// KPARAM chooses what HolderActivity lists and LPARAM carries the query text.
		intent.putExtra(HolderActivity.KPARAM, mode);
		intent.putExtra(HolderActivity.LPARAM, query);
		pushActivity(intent);
	}

	public void my_profile(View view) {
		// No extras are added, so the profile screen receives no user id.
		pushActivity(this, ProfileActivity.class);
	}
}
