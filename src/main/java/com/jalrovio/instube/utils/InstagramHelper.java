/*
 * Checks whether the package named by PACKAGE is installed. If it is not, the helper offers its
 * market page in a yes/no dialog.
 */
package com.jalrovio.instube.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.jalrovio.instube.R;

/**
 * Finds the Instagram app, or offers its store page.
 */
public class InstagramHelper {
	static final String PACKAGE = "com.instagram.android";

	public static boolean isInstagramAvailable(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so reaching
			// the next line means it is installed.
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showDownloadDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.install_instagram)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The market scheme is handed to whichever app on the device handles it.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + PACKAGE)));
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}
}
