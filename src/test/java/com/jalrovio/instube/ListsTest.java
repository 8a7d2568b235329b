/*
 * Tests that HolderActivity shows the right rows in each list mode: the home feed, popular, tag
 * media, user and tag search, and favourites. It also checks that a refused or failed reply leaves
 * the list empty. Each test signs in where the server needs a token and opens a HolderActivity in
 * one mode, with an optional argument. It then compares the row texts that rows gives; the search
 * tests also tap a row and check the intent it starts.
 */
package com.jalrovio.instube;

import android.content.Intent;

import com.jalrovio.instube.activites.HolderActivity;
import com.jalrovio.instube.activites.ProfileActivity;
import com.jalrovio.instube.models.FeedModel;
import com.jalrovio.instube.persistance.DataProvider;

import org.junit.Test;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTest {
	@Test
	public void homeFeedShowsTheFollowedUsersMedia() throws Exception {
		signIn("alice", "alice-pass");
		// Bob appears twice because the timeline keeps every media item of each followed user, in
		// the order the server's data lists them.
		assertEquals(Arrays.asList("@bob", "@carol", "@bob"), rows(holder(HolderActivity.HOME_FEED_LINEAR, null), 3));
	}

	@Test
	public void popularIsOrderedByLikes() throws Exception {
		signIn("alice", "alice-pass");
		// ApiServer sorts popular items with a stable List.sort on negated likes, so items with
		// equal likes keep their data order.
		assertEquals(Arrays.asList("@carol", "@bob", "@bob", "@dave", "@alice"),
				rows(holder(HolderActivity.POPULAR, null), 5));
	}

	@Test
	public void tagMediaHasTheTagAsTitle() throws Exception {
		signIn("alice", "alice-pass");
		HolderActivity tag = holder(HolderActivity.TAG_BASED, "sunset");
		assertEquals("#sunset", tag.getTitle().toString());
		assertEquals(Arrays.asList("@bob", "@bob"), rows(tag, 2));
	}

	@Test
	public void userSearchOpensTheTappedProfile() throws Exception {
		signIn("alice", "alice-pass");
		HolderActivity users = holder(HolderActivity.SEARCH_USERS, "ar");
		// The query 'ar' is matched against the username or the full name, ignoring case, so alice
		// matches through the full name Alice Archer.
		assertEquals(Arrays.asList("alice", "carol"), rows(users, 2));
		Intent profile = tap(users, 1);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		// Row 1 is carol, so her profile opens with user id 3.
		assertEquals("3", profile.getStringExtra(ProfileActivity.TAGUSER));
	}

	@Test
	public void tagSearchOpensTheTappedTagsMedia() throws Exception {
		signIn("alice", "alice-pass");
		HolderActivity tags = holder(HolderActivity.SEARCH_TAGS, "s");
		// Tags containing 's' are counted over all media and come back in alphabetical order,
		// because ApiServer gathers the counts in a TreeMap.
		assertEquals(Arrays.asList("#sea (2)", "#sunset (2)"), rows(tags, 2));
		Intent media = tap(tags, 1);
		assertEquals(HolderActivity.TAG_BASED, media.getIntExtra(HolderActivity.KPARAM, -1));
		assertEquals("sunset", media.getStringExtra(HolderActivity.LPARAM));
	}

	@Test
	public void favouritesComeFromTheDatabase() throws Exception {
		// There is no sign-in here because favourites are read from the local database, so
		// inserting a row directly is enough.
		DataProvider.getSharedInstance().insert(new FeedModel("image", "dave", server.url() + "media/4.png", null, "Trail"));
		assertEquals(Arrays.asList("@dave"), rows(holder(HolderActivity.FAVORITES, null), 1));
	}

	@Test
	public void failedOrRefusedAnswersLeaveTheListEmpty() throws Exception {
		// This screen opens while the server is up but with no token, so ApiServer answers status
		// fail; the next one opens after stop, so its request cannot connect.
		HolderActivity refused = holder(HolderActivity.POPULAR, null);
		server.stop();
		HolderActivity failed = holder(HolderActivity.POPULAR, null);
		// The wait and the idle let any late background result reach the main thread before both
		// lists are checked.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, rows(refused, 0).size());
		assertEquals(0, rows(failed, 0).size());
	}
}
