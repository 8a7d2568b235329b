// Stand-in for the persistent cookie jar library (not served): a CookieJar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
	/**
	 * Only clear() is declared here; the library's interface also has clearSession().
	 */
	void clear();
}
