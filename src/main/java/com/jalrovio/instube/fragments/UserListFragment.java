/*
 * A one-column list; a user tap reaches ClickListener.loadProfile with the user's pk.
 */
package com.jalrovio.instube.fragments;

/**
 * Users loaded from the given API address; a tap opens the user's profile.
 */
public class UserListFragment extends ApiListFragment {
	public static UserListFragment getInstance(String url) {
		return withArguments(new UserListFragment(), url, 1);
	}
}
