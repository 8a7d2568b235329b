/*
 * Callbacks a yes/no dialog runs: onDone for positive, onCancel for negative.
 */
package com.jalrovio.dialogs;

public interface DialogDelegate {
	void onDone();

	void onCancel();
}
