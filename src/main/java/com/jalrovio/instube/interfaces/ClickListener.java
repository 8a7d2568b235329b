/*
 * Implemented by the host activities. ApiListFragment casts its activity to this type and calls
 * the first three methods on taps.
 */
package com.jalrovio.instube.interfaces;

import com.jalrovio.instube.models.FeedModel;

/**
 * What the lists ask of the screen that hosts them.
 */
public interface ClickListener {
	void onItemClick(FeedModel image);

	/**
	 * The user arrives as the decimal string of the pk.
	 */
	void loadProfile(String user);

	void loadTags(String tag);

	void onMoreItemClick(int index);

	void shareVia(String packagename);
}
