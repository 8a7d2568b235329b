package com.jalrovio.instube.utils;

import android.preference.PreferenceManager;

import com.jalrovio.instube.RapidRepost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;

/**
 * The API's addresses, under the "api_url" setting of the default preferences.
 */
public class Constants {
	/**
	 * Default used when the "api_url" preference is unset. Every address below is appended to it,
	 * so it must end with "/".
	 */
	public static final String API_URL = "https://i.instagram.com/api/v1/";
	public static final String REDIRECT_URI = "instube://auth";

	/**
	 * Form-encodes text as UTF-8, for example "sun set" becomes "sun+set". Java guarantees UTF-8,
	 * so the fallback of returning the raw text does not occur in practice.
	 */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * The preference is read on every call, so a changed api_url, as AppTest sets it, applies to
	 * the next request without a restart.
	 */
	static String getApiUrl() {
		return PreferenceManager.getDefaultSharedPreferences(RapidRepost.getInstance())
				.getString("api_url", API_URL);
	}

	public static String getLoginUrl() {
		return getApiUrl() + "accounts/login/?redirect_uri=" + encode(REDIRECT_URI);
	}

	public static String getUserAboutUrl(String user) {
		// The user id goes into the path unencoded, as it does in the other path-based addresses
		// that are not tags.
		return getApiUrl() + "users/" + user + "/info/";
	}

	public static String getUserFollowsUrl(String user) {
		return getApiUrl() + "friendships/" + user + "/following/";
	}

	public static String getUserFollowedUrl(String user) {
		return getApiUrl() + "friendships/" + user + "/followers/";
	}

	public static String getUsersByQuery(String query) {
		return getApiUrl() + "users/search/?q=" + encode(query);
	}

	public static String getRelatedTags(String query) {
		return getApiUrl() + "tags/search/?q=" + encode(query);
	}

	public static String getTimelineUrl() {
		return getApiUrl() + "feed/timeline/";
	}

	public static String getPopularUrl() {
		return getApiUrl() + "feed/popular/";
	}

	public static String getTagMediaUrl(String tag) {
		return getApiUrl() + "feed/tag/" + encode(tag) + "/";
	}

	public static String getUserMediaUrl(String user) {
		return getApiUrl() + "feed/user/" + user + "/";
	}

	/**
	 * Adds the application's access token, which movetohome stored already encoded.
	 */
	public static Request requestreformer(Request request) {
		// Builds a new Request and leaves the given one untouched. The token is appended after any
		// existing query, for example "?q=sun&access_token=...".
		return request.newBuilder().url(request.url().newBuilder()
				.addEncodedQueryParameter("access_token", RapidRepost.getInstance().getAccessToken())
				.build()).build();
	}
}
