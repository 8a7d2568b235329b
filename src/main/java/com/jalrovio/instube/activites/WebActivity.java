/*
 * Loads the login URL in a WebView and watches every navigation. Page start and finish toggle the
 * inherited progress indicator. Any URL beginning with REDIRECT_URI is intercepted, its two values
 * are saved through RapidRepostManager, and movetohome runs.
 */
package com.jalrovio.instube.activites;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrovio.instube.R;
import com.jalrovio.instube.utils.Constants;
import com.jalrovio.instube.utils.RapidRepostManager;

/**
 * The service's sign-in page. Its redirect to Constants.REDIRECT_URI carries the access token and
 * the user id in the fragment; they are stored and the home screen opens.
 */
public class WebActivity extends BaseActivity {
	@Override
	protected int getLayout() {
		return R.layout.activity_web;
	}

	@Override
	protected void initGui(Bundle savedInstanceState) {
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setProgressVisible();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setProgressInVisible();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load ordinary pages of the login flow itself.
				if (!url.startsWith(Constants.REDIRECT_URI)) {
					return false;
				}
				Uri answer = Uri.parse(url.replace('#', '?'));
				RapidRepostManager manager = new RapidRepostManager(WebActivity.this);
				manager.setAccessToken(answer.getQueryParameter("access_token"));
				// Both values are saved before movetohome, because RapidRepostManager commits
				// synchronously and the next screen can read them at once.
				manager.setId(answer.getQueryParameter("user_id"));
				movetohome();
				// True keeps the WebView from trying to load the custom-scheme address.
				return true;
			}
		});
		webView.loadUrl(Constants.getLoginUrl());
	}
}
