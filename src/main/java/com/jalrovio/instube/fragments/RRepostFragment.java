/*
 * Builds the API address for one of the three Type values and creates a three-column grid through
 * withArguments.
 */
package com.jalrovio.instube.fragments;

import com.jalrovio.instube.utils.Constants;
import com.jalrovio.instube.utils.Type;

/**
 * A grid of popular media, of one tag's media (param is the tag) or of one user's (param is the
 * user id).
 */
public class RRepostFragment extends ApiListFragment {
	public static RRepostFragment newInstance(String param, Type type) {
		// Any type other than POPULAR or MEDIATAG, including MEDIA, gets the user media address.
		// Only the tag is URL-encoded; the user id goes in as given.
		String url = type == Type.POPULAR ? Constants.getPopularUrl()
				: type == Type.MEDIATAG ? Constants.getTagMediaUrl(param) : Constants.getUserMediaUrl(param);
		return withArguments(new RRepostFragment(), url, 3);
	}
}
