/*
 * Gson fills the fields by their JSON names. A missing number reads as 0, a missing boolean as
 * false and a missing string as null.
 */
package com.jalrovio.instube.privateapi;

/**
 * A user as the API answers it, parsed by Gson.
 */
public class User {
	/**
	 * ApiListFragment turns this into the string passed to ClickListener.loadProfile.
	 */
	long pk;
	String username;
	String full_name;
	String profile_pic_url;
	boolean is_private;
	int media_count;
	int follower_count;
	int following_count;

	public long getPk() {
		return pk;
	}

	public String getUsername() {
		return username;
	}

	public String getFullName() {
		return full_name;
	}

	public String getProfilePicUrl() {
		return profile_pic_url;
	}

	public boolean getIsPrivate() {
		return is_private;
	}

	public int getMediaCount() {
		return media_count;
	}

	public int getFollowerCount() {
		return follower_count;
	}

	public int getFollowingCount() {
		return following_count;
	}
}
