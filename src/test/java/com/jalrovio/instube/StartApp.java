/*
 * Launches the app as a device would and records what appears. It starts an ApiServer on a free
 * port, points the api_url preference at it, finds the launcher activity declared in the manifest
 * and drives that activity to the resumed state. It then prints every visible text in the view
 * tree and renders the window into target/start.png. The native graphics mode is what makes the
 * drawing produce real pixels.
 */
package com.jalrovio.instube;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import photoservice.ApiServer;

/**
 * The start (not a test): runs the API stand-in, lets Robolectric create the application from the
 * manifest, launches the launcher activity, prints the texts it shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer(0);
		// The address is written before launch so that the first screen already talks to the local
		// server.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("api_url", server.url()).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// This takes the first activity that matches MAIN and LAUNCHER for this package, and
		// get(0) throws if none is declared.
		ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0).activityInfo;
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class),
				launch).setup().get();
		System.out.println("API stand-in: " + server.url() + "\nScreen: " + activity.getClass().getSimpleName());
		View screen = activity.getWindow().getDecorView();
		print(screen);
		// The bitmap has the size of the laid-out window, which the qualifiers fix at 360 by 640
		// dp at xhdpi.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or opening the stream fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}

	private static void print(View view) {
		// The walk is depth-first: only TextViews currently on screen are printed, which includes
		// buttons since they extend TextView, and each group's children are visited in order.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
