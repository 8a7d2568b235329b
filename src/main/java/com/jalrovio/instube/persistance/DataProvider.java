/*
 * Stores favourites as FeedModel JSON in one SQLite table, keyed by image URL. A favourite is
 * added with insert, checked with ispresent, removed with delete and listed newest first with
 * getFavorites. RapidRepostLocalFragment reads it through getSharedInstance.
 */
package com.jalrovio.instube.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.jalrovio.instube.models.FeedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites, kept in SQLite and keyed by image URL.
 */
public class DataProvider extends SQLiteOpenHelper {
	/**
	 * The shared instance is read through getSharedInstance. Anything assigned here is what every
	 * caller gets.
	 */
	public static DataProvider _sharedInstance;
	private final Gson gson = new Gson();

	public DataProvider(Context context) {
		// Version 1. SQLiteOpenHelper runs onCreate the first time the database file is opened.
		super(context, "favorites.db", null, 1);
	}

	public static DataProvider getSharedInstance() {
		return _sharedInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The url column is the primary key, which gives each image URL at most one row.
		db.execSQL("CREATE TABLE favorites (url TEXT PRIMARY KEY, feed TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean ispresent(String url) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT url FROM favorites WHERE url = ?", new String[]{url});
		// moveToFirst is true only if at least one row matched.
		boolean present = cursor.moveToFirst();
		cursor.close();
		return present;
	}

	public void insert(FeedModel feed) {
		ContentValues values = new ContentValues();
		values.put("url", feed.getImage_url());
		values.put("feed", gson.toJson(feed));
		// Adding an existing URL replaces the old row. SQLite does this by deleting and inserting,
		// so the entry counts as newest again.
		getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(String url) {
		getWritableDatabase().delete("favorites", "url = ?", new String[]{url});
	}

	public List<FeedModel> getFavorites() {
		List<FeedModel> favorites = new ArrayList<>();
		// Ordering by rowid descending lists the most recently inserted first. An empty table
		// gives an empty list.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT feed FROM favorites ORDER BY rowid DESC", null);
		while (cursor.moveToNext()) {
			favorites.add(gson.fromJson(cursor.getString(0), FeedModel.class));
		}
		cursor.close();
		return favorites;
	}
}
