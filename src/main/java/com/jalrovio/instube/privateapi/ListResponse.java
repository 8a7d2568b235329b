/*
 * Gson fills whichever of the three list fields the reply contains. ApiListFragment reads the
 * status to accept a reply and getList to fill its grid.
 */
package com.jalrovio.instube.privateapi;

import com.jalrovio.instube.models.FeedModel;

import java.util.List;

/**
 * The API's answer for a list: media items, users or tags, whichever the request asks for.
 */
public class ListResponse {
	/**
	 * Tag rows have no image, so RowAdapter shows this toString: name "sun" with media_count 12
	 * gives "#sun (12)".
	 */
	public static class Tag {
		String name;
		int media_count;

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "#" + name + " (" + media_count + ")";
		}
	}

	String status;
	List<FeedModel> items;
	List<User> users;
	List<Tag> results;

	public String getStatus() {
		return status;
	}

	/**
	 * The one list the answer holds.
	 */
	public List<?> getList() {
		// items takes precedence over users, and users over results. If none is present the result
		// is null.
		return items != null ? items : users != null ? users : results;
	}
}
