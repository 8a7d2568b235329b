/*
 * Gson's target for a user info reply: the status string and the nested User.
 */
package com.jalrovio.instube.privateapi;

/**
 * The API's answer to users/{pk}/info/.
 */
public class UserInfo {
	String status;
	User user;

	public String getStatus() {
		return status;
	}

	public User getUser() {
		return user;
	}
}
