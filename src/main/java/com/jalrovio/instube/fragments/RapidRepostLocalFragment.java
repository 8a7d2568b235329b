/*
 * Replaces the network load with a synchronous read of the device's favourites from DataProvider.
 */
package com.jalrovio.instube.fragments;

import com.jalrovio.instube.persistance.DataProvider;

/**
 * The favourites stored on this device.
 */
public class RapidRepostLocalFragment extends ApiListFragment {
	@Override
	protected void load() {
		// Runs from onCreateView, so reopening the fragment rereads the table.
		show(DataProvider.getSharedInstance().getFavorites());
	}
}
