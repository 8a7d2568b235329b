/*
 * Application subclass that builds process-wide state once in onCreate, which other code then
 * reaches through getInstance(). That state is a font loaded from assets, the DataProvider shared
 * instance, an interstitial ad, a per-install UUID kept in default preferences, and an OkHttp
 * client whose cookies persist in shared preferences. getInstance() returns null until onCreate
 * has run. show() displays the interstitial only once it has loaded, then starts the next load.
 * logout() clears the cookie jar that the HTTP client sends.
 */
package com.jalrovio.instube;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalrovio.instube.persistance.DataProvider;

import java.util.Locale;
import java.util.UUID;

import okhttp3.OkHttpClient;

public class RapidRepost extends Application {

	public static final String TAG = RapidRepost.class.getSimpleName();

	private static RapidRepost mInstance;
	private Typeface globalTypeface;
	private String accessToken;
	private int counter;

	InterstitialAd interstitialAd;


	ClearableCookieJar cookieJar;
	OkHttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance() is already valid for any code called later in this
		// method.
		mInstance = this;
		globalTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		DataProvider._sharedInstance = new DataProvider(getApplicationContext());

		this.counter = 0;

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_interstatial));

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (TextUtils.isEmpty(settings.getString("uuid", ""))) {
			// The UUID is written only when none is stored, so it stays the same across launches.
			// commit() writes synchronously before startup continues.
			settings.edit().putString("uuid", UUID.randomUUID().toString().toUpperCase(Locale.US)).commit();
		}

		// The jar is kept in a field so logout() can clear the very cookies this client sends.
		cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this));
		httpClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();

		// Starts the first ad load so that a later show() can find an ad ready.
		reload();
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	public void reload() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	public void show() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			reload();
		}
	}

	public static synchronized RapidRepost getInstance() {
		return mInstance;
	}

	public Typeface getGlobalTypeface() {
		return globalTypeface;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getCounter() {
		return counter;
	}

	public void logout() {
		cookieJar.clear();
	}

}
