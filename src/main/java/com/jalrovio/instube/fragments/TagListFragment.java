/*
 * A one-column list; a tag tap reaches ClickListener.loadTags through ApiListFragment.
 */
package com.jalrovio.instube.fragments;

/**
 * Tags loaded from the given API address; a tap opens the tag's media.
 */
public class TagListFragment extends ApiListFragment {
	public static TagListFragment getInstance(String url) {
		return withArguments(new TagListFragment(), url, 1);
	}
}
