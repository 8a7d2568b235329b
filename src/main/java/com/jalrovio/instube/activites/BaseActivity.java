/*
 * Base for the app's screens. onCreate runs preload, inflates the subclass layout, calls initGui,
 * starts a banner ad if the layout has one, and only then sets up the toolbar, so the toolbar
 * field is still null while initGui runs. It answers the ClickListener callbacks by building
 * intents to RepostActivity, ProfileActivity and HolderActivity, and maps overflow-menu indexes to
 * lists, sharing, rating and a logout confirmation. The launching screen's class name travels in
 * the KPARENT extra and drives Up navigation.
 */
package com.jalrovio.instube.activites;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalrovio.dialogs.DialogDelegate;
import com.jalrovio.dialogs.MessageDialog;
import com.jalrovio.dialogs.YesNoDialogFragment;
import com.jalrovio.instube.R;
import com.jalrovio.instube.RapidRepost;
import com.jalrovio.instube.interfaces.ClickListener;
import com.jalrovio.instube.models.FeedModel;
import com.jalrovio.instube.utils.Constants;
import com.jalrovio.instube.utils.RapidRepostManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseActivity extends AppCompatActivity implements ClickListener {
	public static final String KPARENT = "kparent";
	static final String BASE_URL = "https://play.google.com/store/apps/details?id=";
	public static final String IMAGE_FILE_DIR = "rapidrepost/images";

	private Toolbar toolbar;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preload();
		setContentView(getLayout());
		initGui(savedInstanceState);
		configureAds();
		postload();
	}

	protected void preload() {

	}

	protected abstract void initGui(Bundle savedInstanceState);

	protected abstract int getLayout();

	/**
	 * Subclasses override this to change the navigation icon that postload applies.
	 */
	protected int getToolbarIcon() {
		return R.mipmap.ic_launcher;
	}

	private void postload() {
		configureToolbar(getToolbarIcon(),
				Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
	}

	/**
	 * Leaves this screen only when a stored token exists. The application-wide copy is run through
	 * Constants.encode before it is kept.
	 */
	protected void movetohome() {
		RapidRepostManager manager = new RapidRepostManager(this);
		if (manager.getAccessToken() != null) {
			RapidRepost.getInstance().setAccessToken(Constants.encode(manager.getAccessToken()));
			pushActivity(HomeActivity.class);
			finish();
		}
	}

	protected Toolbar getToolbar() {
		return toolbar;
	}

	protected void setActionBarIcon(int iconRes) {
		toolbar.setNavigationIcon(iconRes);
	}

	protected void setToolbarTitle(CharSequence title) {
		toolbar.setTitle(title);

	}

	/**
	 * Layouts without R.id.toolbar leave toolbar null. setActionBarIcon, setToolbarTitle and the
	 * progress methods assume it is non-null.
	 */
	private void configureToolbar(int resIcon, Typeface typeface) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(resIcon);

			// Only the first TextView child found gets the typeface, then the loop stops.
			for (int i = 0; i < toolbar.getChildCount(); i++) {
				View view = toolbar.getChildAt(i);
				if (view instanceof TextView) {
					TextView titleView = (TextView) view;
					if (titleView != null) {
						titleView.setTypeface(typeface);
					}
					break;
				}
			}

		}
	}

	protected void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A fragment transaction can throw IllegalStateException once state is saved. That exception
	 * is ignored here, so in that case no dialog appears.
	 */
	public void showDialogMessage(String message) {
		MessageDialog newFragment;
		try {
			newFragment = new MessageDialog();
			newFragment.setPositveindicator(getString(R.string.positive_indicator));
			newFragment.setTitle(getString(R.string.app_name));
			newFragment.setMessage(message);
			newFragment.show(getSupportFragmentManager(), "dialog");
		} catch (IllegalStateException e) {
		}
	}

	public void showWebActivity() {
		pushActivity(WebActivity.class);
	}

	/**
	 * Expects a progress_spinner view inside the toolbar's layout.
	 */
	protected void setProgressVisible() {
		toolbar.findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
	}

	protected void setProgressInVisible() {
		toolbar.findViewById(R.id.progress_spinner).setVisibility(View.GONE);
	}

	protected void pushActivity(Intent in) {
		startActivity(in);
	}

	protected void pushActivity(Context c, Class<? extends Object> activity) {
		Intent intent = new Intent(c, activity);
		pushActivity(intent);
	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above it
	 * are cleared instead of a new copy being stacked on top. The Context overload sets no flags.
	 */
	protected void pushActivity(Class<? extends Object> activity) {
		Intent intent = new Intent(getApplicationContext(),
				activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pushActivity(intent);
	}

	/**
	 * Returns a plain intent without flags, so callers can add extras before passing it to
	 * pushActivity(Intent).
	 */
	protected Intent getPushIntent(Class<? extends Object> activity) {
		return new Intent(getApplicationContext(),
				activity);
	}

	/**
	 * Always uses request code 0.
	 */
	protected void pushActivityForResult(
			Class<? extends Object> activity) {
		Intent intent = new Intent(getApplicationContext(),
				activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	/**
	 * Takes a View, so it can serve as an android:onClick target. Calling super skips any
	 * onBackPressed override in subclasses.
	 */
	public void implicit_back(View v) {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// adView stays null when the layout has no ad view, hence the checks in each lifecycle
		// method.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * This class's name goes in KPARENT, so Up from RepostActivity rebuilds an intent back to this
	 * screen through getSupportParentActivityIntent.
	 */
	@Override
	public void onItemClick(FeedModel image) {
		Intent intent = getPushIntent(RepostActivity.class);
		intent.putExtra("kfeed", image);
		intent.putExtra(KPARENT, getClass().getName());
		pushActivity(intent);
	}

	@Override
	public void loadProfile(String user) {
		Intent intent = getPushIntent(ProfileActivity.class);
		intent.putExtra("kuser", user);
		pushActivity(intent);
	}

	@Override
	public void loadTags(String tag) {
		Intent intent = getPushIntent(HolderActivity.class);
		intent.putExtra(HolderActivity.KPARAM, HolderActivity.TAG_BASED);
		intent.putExtra(HolderActivity.LPARAM, tag);
		pushActivity(intent);
	}

	public void hideViews() {

	}

	public void showViews() {

	}

	/**
	 * Menu positions do not match HolderActivity's constants. Index 1 opens POPULAR (value 2) and
	 * index 2 opens FAVORITES (value 1). Indexes 3 to 5 open sharing, rating and logout, and other
	 * values do nothing.
	 */
	@Override
	public void onMoreItemClick(int index) {
		switch (index) {
		case 0: {
			Intent intent = getPushIntent(HolderActivity.class);
			intent.putExtra(HolderActivity.KPARAM, HolderActivity.HOME_FEED_LINEAR);
			pushActivity(intent);
		}
			break;
		case 1: {
			Intent intent = getPushIntent(HolderActivity.class);
			intent.putExtra(HolderActivity.KPARAM, HolderActivity.POPULAR);
			pushActivity(intent);
		}
			break;
		case 2: {
			Intent intent = getPushIntent(HolderActivity.class);
			intent.putExtra(HolderActivity.KPARAM, HolderActivity.FAVORITES);
			pushActivity(intent);
		}
			break;
		case 3:
			pushActivity(ShareActivity.class);
			break;
		case 4:
			rateApp();
			break;
		case 5:
			logout();
			break;
		default:
			break;
		}
	}

	@Override
	public void shareVia(String packagename) {
		share(packagename);
	}

	/**
	 * The icon file is written only on the first share. Later shares reuse the existing file.
	 */
	private void share(String packagename) {
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_old);
		String imagefilename = "newicon.png";
		String subPath = Environment
				.getExternalStoragePublicDirectory(IMAGE_FILE_DIR)
				.getAbsolutePath();

		String fullPath = subPath + "/" + imagefilename;

		File f = new File(fullPath);
		if (!f.exists()) {
			FileOutputStream fileOutPutStream = null;
			try {
				File dir = new File(subPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File imageFile = new File(fullPath);
				fileOutPutStream = new FileOutputStream(imageFile);
				// The quality of 80 has no effect for PNG, which is lossless.
				icon.compress(Bitmap.CompressFormat.PNG, 80, fileOutPutStream);
				fileOutPutStream.flush();
				fileOutPutStream.close();
			} catch (IOException exception) {
				// A partial file would be reused by later shares, so it is closed and removed.
				if (fileOutPutStream != null) {
					try {
						fileOutPutStream.close();
					} catch (IOException e) {
					}
				}
				// Deleting the file lets the next share try to write it again instead of sending a
				// broken image.
				f.delete();
				return;
			}
		}

		Uri uri = Uri.parse("file://" + fullPath);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TITLE, getUrl());
		shareIntent.putExtra(Intent.EXTRA_TEXT, getUrl());
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getUrl());
		// Limits the share to that one package. startActivity throws ActivityNotFoundException if
		// the package has no matching activity.
		shareIntent.setPackage(packagename);

		startActivity(shareIntent);

		try {
			icon.recycle();
		} catch (Exception e) {
		}

		// This screen closes right after handing off the share.
		finish();
	}

	private void rateApp() {
		String marketLink = "market://details?id=" + getAppPackageName();
		Uri uri = Uri.parse(marketLink);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void logout() {

		YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
		dialogFrag.setPositveindicator(getString(R.string.yes));
		dialogFrag.setNegativeindicator(getString(R.string.no));
		dialogFrag.setTitle(getString(R.string.app_name));
		dialogFrag.setMessage(getString(R.string.confirm_logout));
		// On the positive button, the stored token is reset, the in-memory token emptied and the
		// cookies cleared. Then WelcomeActivity opens with CLEAR_TOP and this screen finishes.
		// Cancel does nothing.
		dialogFrag.setListener(new DialogDelegate() {

			@Override
			public void onDone() {
				RapidRepostManager manager = new RapidRepostManager(
						BaseActivity.this);
				manager.resetAccessToken();
				RapidRepost.getInstance().setAccessToken("");
				RapidRepost.getInstance().logout();
				pushActivity(WelcomeActivity.class);
				finish();
			}

			@Override
			public void onCancel() {

			}
		});
		dialogFrag.show(getSupportFragmentManager(), "tag");

	}

	private String getUrl() {
		return String.format("%s%s", BASE_URL, getAppPackageName());
	}

	private String getAppPackageName() {
		// This fallback is returned only if the lookup throws.
		String pkgName = "com.jalrovio.rapidrepost";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			pkgName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pkgName;
	}

	/**
	 * Only a view that is an AdView under R.id.adView is used. Anything else leaves adView null.
	 */
	private void configureAds() {
		View view = findViewById(R.id.adView);
		if (view != null && view instanceof AdView) {
			adView = (AdView) view;
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Up goes to the class named in KPARENT when it is present, otherwise to the parent that the
	 * superclass resolves. An unknown class name makes this method return null.
	 */
	@Override
	public Intent getSupportParentActivityIntent() {

		Intent newIntent;

		String className = getIntent().getStringExtra(KPARENT);

		if (className == null || TextUtils.isEmpty(className)) {
			newIntent = super.getSupportParentActivityIntent();
		} else {
			newIntent = null;
			try {
				newIntent = new Intent(this, Class.forName(className));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return newIntent;
	}
}
