/*
 * Shows a title and message taken from the YesNoDialogFragment base with a single positive button.
 * That button has no listener, so pressing it only dismisses the dialog.
 */
package com.jalrovio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * A message with one button that only closes it.
 */
public class MessageDialog extends YesNoDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The positive button's label comes from the inherited getPositveindicator.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getTitle())
				.setMessage(getMessage())
				.setPositiveButton(getPositveindicator(), null)
				.create();
	}
}
