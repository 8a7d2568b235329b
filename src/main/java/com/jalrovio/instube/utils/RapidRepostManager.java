/*
 * Wraps a private SharedPreferences file holding the access token and user id, read and written as
 * strings. WebActivity writes both after sign-in, and resetAccessToken removes both together.
 */
package com.jalrovio.instube.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's access token and id across launches.
 */
public class RapidRepostManager {
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ID = "id";
	private final SharedPreferences preferences;

	public RapidRepostManager(Context context) {
		preferences = context.getSharedPreferences("rapidrepost", Context.MODE_PRIVATE);
	}

	public String getAccessToken() {
		// Null when nothing is stored, which is what HomeTest checks after logout.
		return preferences.getString(ACCESS_TOKEN, null);
	}

	public void setAccessToken(String token) {
		// commit() writes synchronously, so a read right after this call already sees the new
		// value.
		preferences.edit().putString(ACCESS_TOKEN, token).commit();
	}

	public void resetAccessToken() {
		// The id is cleared along with the token so no stale id outlives a logout.
		preferences.edit().remove(ACCESS_TOKEN).remove(ID).commit();
	}

	public String getId() {
		return preferences.getString(ID, null);
	}

	public void setId(String id) {
		preferences.edit().putString(ID, id).commit();
	}
}
