/*
 * Wraps an indeterminate ProgressDialog in a support DialogFragment. The fragment manager can then
 * show it and recreate it along with the host activity.
 */
package com.jalrovio.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog.
 */
public class ProgressDialogFragment extends DialogFragment {
	/**
	 * Takes no arguments, so every instance is the same spinner with no title or message.
	 */
	public static ProgressDialogFragment newInstance() {
		return new ProgressDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// Indeterminate mode shows a spinner instead of a progress value.
		dialog.setIndeterminate(true);
		return dialog;
	}
}
