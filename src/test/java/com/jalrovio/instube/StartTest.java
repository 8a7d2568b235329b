/*
 * Tests the first screen: the launcher opens WelcomeActivity, and its sign-in button starts
 * WebActivity. A stored token sends it straight to HomeActivity and finishes it, while a wrong
 * password stores no token and starts nothing.
 */
package com.jalrovio.instube;

import android.content.Intent;

import com.jalrovio.instube.activites.HomeActivity;
import com.jalrovio.instube.activites.WebActivity;
import com.jalrovio.instube.activites.WelcomeActivity;
import com.jalrovio.instube.utils.RapidRepostManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
	@Test
	public void launcherShowsWelcomeAndSignInOpensTheForm() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = start(WelcomeActivity.class, launch);
		welcome.findViewById(R.id.sign_in).performClick();
		assertEquals(WebActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void storedTokenMovesHome() throws Exception {
		signIn("alice", "alice-pass");
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		// The stored id is alice's user id, 1.
		assertEquals("1", new RapidRepostManager(app).getId());
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void wrongPasswordStoresNothing() throws Exception {
		// For a wrong password the server answers with the form again, with no redirect carrying a
		// token.
		signIn("alice", "wrong");
		assertNull(new RapidRepostManager(app).getAccessToken());
		assertNull(next());
	}
}
