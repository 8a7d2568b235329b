/*
 * Drives HomeActivity and ShareActivity against the server from AppTest. The tests check the order
 * of the menu rows, that the search buttons reject an empty field, that logout clears the token
 * and both cookie stores after a confirmation that survives recreation, and that sharing targets
 * the tapped package.
 */
package com.jalrovio.instube;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrovio.instube.activites.BaseActivity;
import com.jalrovio.instube.activites.HolderActivity;
import com.jalrovio.instube.activites.HomeActivity;
import com.jalrovio.instube.activites.ProfileActivity;
import com.jalrovio.instube.activites.ShareActivity;
import com.jalrovio.instube.activites.WelcomeActivity;
import com.jalrovio.instube.utils.RapidRepostManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.HttpUrl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks HomeActivity's menu, search buttons and logout, and ShareActivity's sharing, against the
 * server from AppTest.
 */
public class HomeTest extends AppTest {
	private HomeActivity home() throws Exception {
		// Signing in stores a token through WebActivity. next() then discards the intent it
		// started, so later next() calls see only this test's intents.
		signIn("alice", "alice-pass");
		next();
		return start(HomeActivity.class, null);
	}

	private Intent item(HomeActivity home, int index) {
		ListView list = (ListView) home.findViewById(R.id.list);
		// Index doubles as position and id, matching how HomeActivity forwards only the position.
		list.performItemClick(list.getChildAt(index), index, index);
		return next();
	}

	@Test
	public void menuOpensFeedPopularFavouritesShareAndRate() throws Exception {
		HomeActivity home = home();
		assertEquals(HolderActivity.HOME_FEED_LINEAR, item(home, 0).getIntExtra(HolderActivity.KPARAM, -1));
		assertEquals(HolderActivity.POPULAR, item(home, 1).getIntExtra(HolderActivity.KPARAM, -1));
		assertEquals(HolderActivity.FAVORITES, item(home, 2).getIntExtra(HolderActivity.KPARAM, -1));
		assertEquals(ShareActivity.class.getName(), item(home, 3).getComponent().getClassName());
		// Row 4 starts a view of the app's own market page.
		assertEquals(Uri.parse("market://details?id=com.jalrovio.instube"), item(home, 4).getData());
	}

	@Test
	public void searchButtonsOpenResultsAndAnEmptyFieldOnlyTells() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.btn_users).performClick();
		// With the field empty no intent is started, only a toast.
		assertNull(next());
		assertEquals("Type something to search", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.search)).setText("sun");
		home.findViewById(R.id.btn_tags).performClick();
		Intent tags = next();
		assertEquals(HolderActivity.SEARCH_TAGS, tags.getIntExtra(HolderActivity.KPARAM, -1));
		assertEquals("sun", tags.getStringExtra(HolderActivity.LPARAM));
		home.findViewById(R.id.btn_users).performClick();
		assertEquals(HolderActivity.SEARCH_USERS, next().getIntExtra(HolderActivity.KPARAM, -1));
		home.findViewById(R.id.btn_profile).performClick();
		Intent profile = next();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertNull(profile.getExtras());
	}

	@Test
	public void logoutAsksThenClearsTokenAndCookies() throws Exception {
		signIn("alice", "alice-pass");
		next();
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = screen.get();
		HttpUrl api = HttpUrl.parse(server.url());
		// Loading a grid makes a real request, so the server can set cookies that the client then
		// holds.
		rows(holder(HolderActivity.POPULAR, null), 5);
		assertFalse(RapidRepost.getInstance().getHttpClient().cookieJar().loadForRequest(api).isEmpty());
		assertFalse(app.getSharedPreferences("CookiePersistence", 0).getAll().isEmpty());
		item(home, 5);
		shadowOf(getMainLooper()).idle();
		// Recreating the screen after the logout tap checks that the question is still shown
		// afterwards.
		screen.recreate();
		shadowOf(getMainLooper()).idle();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(question.isShowing());
		assertEquals("Do you want to log out?", shadowOf(question).getMessage());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertNull(new RapidRepostManager(app).getAccessToken());
		// Both the client's cookie jar and the "CookiePersistence" preferences must be empty after
		// logout.
		assertTrue(RapidRepost.getInstance().getHttpClient().cookieJar().loadForRequest(api).isEmpty());
		assertTrue(app.getSharedPreferences("CookiePersistence", 0).getAll().isEmpty());
		assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void shareTheAppToAChosenPackage() throws Exception {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Send";
		// The registered intent must equal the query ShareActivity builds, action and type alike,
		// for the list to contain this entry.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
		ShareActivity share = start(ShareActivity.class, null);
		ListView list = (ListView) share.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent sent = next();
		assertEquals("org.example.mail", sent.getPackage());
		// Sharing leaves "newicon.png" in the public directory named by
		// BaseActivity.IMAGE_FILE_DIR.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(BaseActivity.IMAGE_FILE_DIR), "newicon.png").exists());
		assertTrue(share.isFinishing());
	}
}
