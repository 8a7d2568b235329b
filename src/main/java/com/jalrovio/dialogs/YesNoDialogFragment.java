package com.jalrovio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Yes/no dialog whose texts and listener live in plain fields, so all setters must be called
 * before show(). The instance is retained, so they outlast a recreated activity.
 */
public class YesNoDialogFragment extends DialogFragment {
	String positveindicator;
	String negativeindicator;
	String message;
	String title;
	DialogDelegate listener;

	public String getPositveindicator() {
		return positveindicator;
	}

	public void setPositveindicator(String positveindicator) {
		this.positveindicator = positveindicator;
	}

	public String getNegativeindicator() {
		return negativeindicator;
	}

	public void setNegativeindicator(String negativeindicator) {
		this.negativeindicator = negativeindicator;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public DialogDelegate getListener() {
		return listener;
	}

	public void setListener(DialogDelegate listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		// The old dialog's dismissal must not remove this retained fragment.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Texts are read when the dialog is built, so a setter called after show() does not change
		// a visible dialog.
		builder.setMessage(getMessage())
				.setTitle(getTitle())
				.setPositiveButton(getPositveindicator(),
						new DialogInterface.OnClickListener() {
							// Dismisses before notifying, so the listener may start another screen
							// or finish the activity; listener must be non-null here.
							public void onClick(DialogInterface dialog, int id) {
								YesNoDialogFragment.this.dismiss();
								listener.onDone();
							}
						})
				.setNegativeButton(getNegativeindicator(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								YesNoDialogFragment.this.dismiss();
								listener.onCancel();
							}
						});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
