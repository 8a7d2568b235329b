// Stand-in for the persistent cookie jar library (not served): keeps each cookie in
// SharedPreferences as its Set-Cookie text, beside the address it came from.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
	private final SharedPreferences preferences;

	public SharedPrefsCookiePersistor(Context context) {
		preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
	}

	public List<Cookie> loadAll() {
		List<Cookie> cookies = new ArrayList<>();
		for (Object value : preferences.getAll().values()) {
			String[] saved = ((String) value).split(" ", 2);
			Cookie cookie = Cookie.parse(HttpUrl.parse(saved[0]), saved[1]);
			if (cookie != null) {
				cookies.add(cookie);
			}
		}
		return cookies;
	}

	public void saveAll(Collection<Cookie> cookies) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Cookie cookie : cookies) {
			// Each cookie is stored as an http address plus its Set-Cookie text, whereas the
			// library stores a serialized cookie under a key of scheme, domain, path and name.
			editor.putString(SetCookieCache.key(cookie), "http://" + cookie.domain() + cookie.path() + " " + cookie);
		}
		editor.commit();
	}

	public void removeAll(Collection<Cookie> cookies) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Cookie cookie : cookies) {
			editor.remove(SetCookieCache.key(cookie));
		}
		editor.commit();
	}

	public void clear() {
		preferences.edit().clear().commit();
	}
}
