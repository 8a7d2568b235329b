/*
 * Tests ProfileActivity: the counts and posts of your own profile, the private-profile notice, the
 * following and followers tabs, a tapped user reloading the same screen, and unknown or error
 * replies. profile() signs in, drops the intent that sign-in starts with next(), and opens the
 * screen for a user id. Passing no id gives a null intent, which opens the signed-in user's own
 * profile. Loading runs in the background, so results are awaited with waitFor, or with a sleep
 * followed by idling the main looper.
 */
package com.jalrovio.instube;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.jalrovio.instube.activites.ProfileActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {
	private ProfileActivity profile(String user) throws Exception {
		signIn("alice", "alice-pass");
		next();
		return start(ProfileActivity.class, user == null ? null
				: new Intent(app, ProfileActivity.class).putExtra(ProfileActivity.TAGUSER, user));
	}

	private static TextView text(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	private void tab(Activity screen, int id) {
		((View) screen.findViewById(id).getParent()).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void ownProfileShowsTheCountsAndPosts() throws Exception {
		final ProfileActivity own = profile(null);
		waitFor(() -> text(own, R.id.text1).getText().toString().equals("Alice Archer"));
		assertEquals("alice", text(own, R.id.text2).getText().toString());
		// Alice has one post, three users follow her, and she follows two.
		assertEquals("1", text(own, R.id.tv_posts_count).getText().toString());
		assertEquals("3", text(own, R.id.tv_followers_count).getText().toString());
		assertEquals("2", text(own, R.id.tv_following_count).getText().toString());
		assertEquals(Arrays.asList("@alice"), rows(own, 1));
	}

	@Test
	public void privateProfileIsSaidToBe() throws Exception {
		profile("3");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("This profile is private.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void tabsListFollowsAndATappedUserReloadsTheHeader() throws Exception {
		final ProfileActivity profile = profile("1");
		tab(profile, R.id.tv_following);
		assertEquals(app.getResources().getColor(R.color.color3), text(profile, R.id.tv_following).getCurrentTextColor());
		assertEquals(Arrays.asList("bob", "carol"), rows(profile, 2));
		tab(profile, R.id.tv_followers);
		assertEquals(Arrays.asList("bob", "carol", "dave"), rows(profile, 3));
		// Tapping a user starts no activity; the same screen reloads its header with that user
		// instead.
		assertNull(tap(profile, 0));
		waitFor(() -> text(profile, R.id.text1).getText().toString().equals("Bob Brook"));
		tab(profile, R.id.tv_posts);
		assertEquals(Arrays.asList("@bob", "@bob"), rows(profile, 2));
		// loadProfile can be called directly, and here it switches the screen back to user 1.
		profile.loadProfile("1");
		waitFor(() -> text(profile, R.id.text1).getText().toString().equals("Alice Archer"));
		assertEquals(Arrays.asList("@alice"), rows(profile, 1));
	}

	@Test
	public void unknownUserOrAnErrorReplyLeavesTheHeaderEmpty() throws Exception {
		// ApiServer has no user 99, so its lookup throws and the reply is status fail.
		ProfileActivity unknown = profile("99");
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals("", text(unknown, R.id.text1).getText().toString());
		assertEquals(0, rows(unknown, 0).size());
		// The body sits in a one-element array so the handler lambda can read a value the test
		// changes later: a JSON error first, then an HTML page.
		String[] reply = {"{\"message\": \"login_required\"}"};
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer error = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		error.createContext("/", exchange -> {
			byte[] body = reply[0].getBytes();
			exchange.sendResponseHeaders(400, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		error.start();
		// commit() writes synchronously, so the new address is stored before the loads below.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("api_url", "http://127.0.0.1:" + error.getAddress().getPort() + "/").commit();
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception thrown on a background thread lands in this list instead of ending the
		// run, and the previous handler is put back afterwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		unknown.loadProfile("1");
		Thread.sleep(500);
		reply[0] = "<html>Bad gateway</html>";
		unknown.loadProfile("1");
		shadowOf(getMainLooper()).idle();
		Thread.sleep(500);
		Thread.setDefaultUncaughtExceptionHandler(before);
		error.stop(0);
		// An empty list means that neither the 400 JSON reply nor the non-JSON body threw on any
		// thread.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}
}
