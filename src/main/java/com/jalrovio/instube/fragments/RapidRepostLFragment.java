/*
 * Overrides the address with the timeline URL, which ignores the fragment arguments.
 */
package com.jalrovio.instube.fragments;

import com.jalrovio.instube.utils.Constants;

/**
 * The signed-in user's home feed as a list.
 */
public class RapidRepostLFragment extends ApiListFragment {
	@Override
	protected String getUrl() {
		return Constants.getTimelineUrl();
	}
}
