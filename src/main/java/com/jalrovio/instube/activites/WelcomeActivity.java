/*
 * Calls the inherited movetohome as soon as the screen is built and starts the sign-in page when
 * the login button is pressed.
 */
package com.jalrovio.instube.activites;

import android.os.Bundle;
import android.view.View;

import com.jalrovio.instube.R;

/**
 * The launcher: goes home when a token is stored, else offers sign-in.
 */
public class WelcomeActivity extends BaseActivity {
	@Override
	protected int getLayout() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initGui(Bundle savedInstanceState) {
		movetohome();
	}

	/**
	 * Public with a View parameter so a layout onClick attribute can call it.
	 */
	public void login_click(View view) {
		showWebActivity();
	}
}
