/*
 * Shows one list fragment chosen from the KPARAM extra and sets a matching title, with LPARAM
 * supplying the tag or search text. BaseActivity's onMoreItemClick and loadTags start it. The up
 * arrow acts as Back here.
 */
package com.jalrovio.instube.activites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.jalrovio.instube.R;
import com.jalrovio.instube.fragments.RRepostFragment;
import com.jalrovio.instube.fragments.RapidRepostLFragment;
import com.jalrovio.instube.fragments.RapidRepostLocalFragment;
import com.jalrovio.instube.fragments.TagListFragment;
import com.jalrovio.instube.fragments.UserListFragment;
import com.jalrovio.instube.utils.Constants;
import com.jalrovio.instube.utils.Type;

/**
 * Hosts one list fragment chosen by KPARAM; LPARAM carries the tag or query text for TAG_BASED,
 * SEARCH_USERS and SEARCH_TAGS.
 */
public class HolderActivity extends BaseActivity {
	public static final String KPARAM = "kparam";
	public static final int HOME_FEED_LINEAR = 0;
	public static final int FAVORITES = 1;
	public static final int POPULAR = 2;
	public static final int TAG_BASED = 3;
	public static final int SEARCH_USERS = 4;
	public static final int SEARCH_TAGS = 5;
	public static final String LPARAM = "lparam";

	private int param;

	@Override
	protected int getLayout() {
		return R.layout.activity_holder;
	}

	@Override
	protected void initGui(Bundle savedInstanceState) {
		// A missing KPARAM gives -1, which matches no case, so the container stays empty and no
		// title is set.
		param = getIntent().getIntExtra(KPARAM, -1);
		Fragment fragment = null;

		switch (param) {
		case HOME_FEED_LINEAR:
			fragment = new RapidRepostLFragment();
			setTitle(R.string.feed);
			break;
		case FAVORITES:
			fragment = new RapidRepostLocalFragment();
			setTitle(getString(R.string.favorites));
			break;
		case POPULAR:
			fragment = RRepostFragment.newInstance(null, Type.POPULAR);
			setTitle(R.string.popular);
			break;
		case TAG_BASED:
			fragment = RRepostFragment.newInstance(getIntent()
					.getStringExtra(LPARAM), Type.MEDIATAG);
			// For example, LPARAM "sunset" gives the title "#sunset", while the MEDIATAG fragment
			// receives "sunset" without the #.
			setTitle("#" + getIntent().getStringExtra(LPARAM));
			break;
		case SEARCH_USERS:
			// Both search cases pass the query through Constants helpers, so the fragments get
			// what those helpers build rather than the raw text.
			fragment = UserListFragment.getInstance(Constants.getUsersByQuery(getIntent()
					.getStringExtra(LPARAM)));
			setTitle(getIntent().getStringExtra(LPARAM));
			break;
		case SEARCH_TAGS:
			fragment = TagListFragment.getInstance(Constants.getRelatedTags(getIntent()
					.getStringExtra(LPARAM)));
			setTitle("#" + getIntent().getStringExtra(LPARAM));
			break;
		default:
			break;
		}

		// After recreation, savedInstanceState is non-null and the fragment manager restores the
		// earlier fragment itself, so adding again would stack a second copy.
		if (fragment != null && savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
		}

	}

	@Override
	protected int getToolbarIcon() {
		return R.drawable.abc_ic_ab_back_mtrl_am_alpha;
	}

	/**
	 * Up/Home returns to whatever screen lies below, not to the intent from
	 * getSupportParentActivityIntent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
