/*
 * Starts a local ApiServer before each test and stops it after. It writes the server's address
 * into the default preferences' api_url, which Constants reads on every request. The helpers start
 * screens through Robolectric, read the next started intent, sign in by posting the login form and
 * feeding the redirect to WebActivity, and poll the main looper until a grid has loaded.
 */
package com.jalrovio.instube;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrovio.instube.activites.HolderActivity;
import com.jalrovio.instube.activites.WebActivity;
import com.jalrovio.instube.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import photoservice.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the API stand-in for each test and points the app's api_url setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApiServer server;
	protected Application app;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, and server.url() reports the address in use.
		server = new ApiServer(0);
		app = RuntimeEnvironment.getApplication();
		// Committed before any screen starts, so the first request already goes to this server.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_url", server.url()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() drives the activity through create, start and resume, so initGui has run.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected Intent next() {
		// Each call removes the intent it returns. It returns null when no activity was started
		// since the last call.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Posts the pair to the sign-in form as the page would and hands the answer to WebActivity. */
	protected void signIn(String username, String password) throws IOException {
		WebActivity web = start(WebActivity.class, null);
		WebView view = (WebView) web.findViewById(R.id.webview);
		// Redirects are not followed, so the Location header can be read. Without that header the
		// login URL itself is used, which does not start with REDIRECT_URI, so WebActivity stores
		// nothing.
		String location = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder()
				.url(Constants.getLoginUrl())
				.post(new FormBody.Builder().add("username", username).add("password", password).build())
				.build()).execute().header("Location", Constants.getLoginUrl());
		// Called directly on the client WebActivity installed, as the WebView would do on the
		// redirect.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location);
	}

	protected void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 200 rounds. Each round runs posted main-thread tasks, such as
		// ApiListFragment's runOnUiThread, for 50 ms of looper time, then sleeps 20 ms of real
		// time so OkHttp's threads can progress.
		for (int i = 0; i < 200; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static GridView grid(Activity screen) {
		// Assumes the first child of R.id.container is the GridView that ApiListFragment creates.
		return (GridView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
	}

	protected Intent tap(Activity screen, int position) {
		// A null view is enough because ApiListFragment.onItemClick reads only the position.
		grid(screen).performItemClick(null, position, position);
		return next();
	}

	/** The texts of the rows that the screen's list shows, once loaded. */
	protected List<String> rows(Activity screen, int count) throws Exception {
		final GridView grid = grid(screen);
		// Waits only for at least count rows. All rows present at that moment are returned.
		waitFor(() -> grid.getAdapter().getCount() >= count);
		List<String> rows = new ArrayList<>();
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so no recycled state is
			// read.
			View row = adapter.getView(i, null, grid);
			rows.add(((TextView) row.findViewById(R.id.text)).getText().toString());
		}
		return rows;
	}

	protected HolderActivity holder(int mode, String param) {
		return start(HolderActivity.class, new Intent(app, HolderActivity.class)
				.putExtra(HolderActivity.KPARAM, mode).putExtra(HolderActivity.LPARAM, param));
	}
}
