/*
 * Tests RepostActivity on items from the popular list. It checks which view shows an image or a
 * video, the favourite toggle stored in DataProvider, downloads, sharing with a caption, reposting
 * to Instagram and a refused storage permission. repost() signs in and opens the screen with the
 * intent that a tapped popular row starts. click() taps a button, first granting storage when
 * asked to, and then idles the main looper. The intents the screen starts are read back with
 * next().
 */
package com.jalrovio.instube;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.jalrovio.instube.activites.HolderActivity;
import com.jalrovio.instube.activites.RepostActivity;
import com.jalrovio.instube.models.FeedModel;
import com.jalrovio.instube.persistance.DataProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepostTest extends AppTest {
	/** Taps the video (first) or an image (second) of popular, as a user would, and opens it. */
	private RepostActivity repost(boolean video) throws Exception {
		signIn("alice", "alice-pass");
		next();
		HolderActivity popular = holder(HolderActivity.POPULAR, null);
		rows(popular, 5);
		// Popular is ordered by likes, and that order decides which item each test gets: row 0 is
		// the video and row 1 is an image.
		return start(RepostActivity.class, tap(popular, video ? 0 : 1));
	}

	private static FeedModel feed(RepostActivity screen) {
		// This is the FeedModel that the tapped row put in the intent; tests build their expected
		// URLs and caption from it.
		return screen.getIntent().getParcelableExtra(RepostActivity.KFEED);
	}

	private RepostActivity click(RepostActivity screen, int button, boolean permitted) {
		if (permitted) {
			// With the grant in place, PermissionUtil's ask() finds every permission granted and
			// runs the action at once, without asking the system.
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		screen.findViewById(button).performClick();
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	/** Taps a share button of an image not saved yet: the share waits until the file is written. */
	private Intent share(RepostActivity screen, int button) throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.findViewById(button).performClick();
		// The image file is written in the background, so nothing may have been started right
		// after the tap.
		assertNull(next());
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = next()) != null);
		// A chooser carries the actual send intent in EXTRA_INTENT, while a direct share is the
		// send intent itself.
		Intent send = started[0].hasExtra(Intent.EXTRA_INTENT) ? started[0].getParcelableExtra(Intent.EXTRA_INTENT) : started[0];
		// The shared stream must point to a file that already has bytes in it.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		return started[0];
	}

	@Test
	public void imageAndVideoScreens() throws Exception {
		RepostActivity image = repost(false);
		assertEquals(View.GONE, image.findViewById(R.id.video1).getVisibility());
		// Up navigation from this screen leads back to HolderActivity.
		assertEquals(HolderActivity.class.getName(), image.getSupportParentActivityIntent().getComponent().getClassName());
		RepostActivity video = repost(true);
		assertEquals(View.GONE, video.findViewById(R.id.image1).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.video1).getVisibility());
	}

	@Test
	public void favouriteTurnsOnAndOff() throws Exception {
		RepostActivity screen = click(repost(false), R.id.btn_fav, false);
		ImageView star = (ImageView) screen.findViewById(R.id.btn_fav);
		// Favourites are stored in the database under the image URL.
		assertTrue(DataProvider.getSharedInstance().ispresent(feed(screen).getImage_url()));
		// The star shows filled while the item is saved and outlined once it is removed.
		assertEquals(R.drawable.ic_star_white_48dp, shadowOf(star.getDrawable()).getCreatedFromResId());
		click(screen, R.id.btn_fav, false);
		assertFalse(DataProvider.getSharedInstance().ispresent(feed(screen).getImage_url()));
		assertEquals(R.drawable.ic_star_outline_white_48dp, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadWritesTheImageAndQueuesTheVideo() throws Exception {
		RepostActivity image = click(repost(false), R.id.btn_download, true);
		final File file = new File(Environment.getExternalStoragePublicDirectory(RepostActivity.IMAGE_FILE_DIR),
				RepostActivity.getMappedKey(feed(image).getImage_url()) + ".png");
		waitFor(() -> file.length() > 0);
		// Downloading an image starts no activity.
		assertNull(next());
		RepostActivity video = click(repost(true), R.id.btn_download, true);
		DownloadManager downloads = (DownloadManager) video.getSystemService(Context.DOWNLOAD_SERVICE);
		// A video is not written by the screen; it is queued with DownloadManager at its
		// low-bandwidth URL, and the first queued request is checked.
		assertEquals(Uri.parse(feed(video).getLow_bandwidth_url()), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
	}

	@Test
	public void shareOffersTheChooserWithTheCaption() throws Exception {
		RepostActivity screen = repost(false);
		((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
		Intent chooser = share(screen, R.id.btn_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The expected text is the caption, a blank line, then the credit to the poster.
		assertEquals("Red sunset\n\nCredit: @bob", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void repostGoesToInstagramOrOffersToInstallIt() throws Exception {
		RepostActivity screen = click(repost(false), R.id.btn_instashare, true);
		// No Instagram package is installed yet, so the button offers to install it in a support
		// AlertDialog.
		Dialog offer = ShadowDialog.getLatestDialog();
		((android.support.v7.app.AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The dialog's positive button opens the store page for the package.
		assertEquals(Uri.parse("market://details?id=com.instagram.android"), next().getData());
		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		// Once the package exists, the share intent is aimed straight at it and the caption is
		// copied to the clipboard.
		shadowOf(app.getPackageManager()).installPackage(instagram);
		((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
		assertEquals("com.instagram.android", share(screen, R.id.btn_instashare).getPackage());
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(feed(screen).getCaptionForShare(), clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void refusedStoragePermissionIsNotPermitted() throws Exception {
		RepostActivity asked = click(repost(false), R.id.btn_download, false);
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Without the grant, the tap asks the system for the storage permission.
		assertEquals(permissions[0], shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
		asked.onRequestPermissionsResult(101, permissions, new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(getMainLooper()).idle();
		// The denial on its own must show no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A new screen on the same intent is expected to remember the refusal, so this tap reports
		// 'Not Permitted' instead of asking again.
		click(start(RepostActivity.class, asked.getIntent()), R.id.btn_download, false);
		assertEquals("Not Permitted", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
