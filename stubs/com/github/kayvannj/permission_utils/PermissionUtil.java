// Stand-in for the permission helper library (not served). ask() runs onAllGranted at once when
// every permission is granted; it runs onAnyDenied at once when one was refused for good (the
// system said no and will show no rationale any more); else it asks the system, whose answer
// onRequestPermissionsResult turns into one of the two.
package com.github.kayvannj.permission_utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
	public static PermissionRequestObject with(Activity activity) {
		return new PermissionRequestObject(activity);
	}

	public static class PermissionRequestObject {
		private final Activity activity;
		private final SharedPreferences refused;
		private String[] permissions;
		private Func granted;
		private Func denied;
		private int requestCode;

		PermissionRequestObject(Activity activity) {
			this.activity = activity;
			refused = activity.getSharedPreferences("refused_permissions", Context.MODE_PRIVATE);
		}

		public PermissionRequestObject request(String... permissions) {
			this.permissions = permissions;
			return this;
		}

		public PermissionRequestObject onAllGranted(Func granted) {
			this.granted = granted;
			return this;
		}

		public PermissionRequestObject onAnyDenied(Func denied) {
			this.denied = denied;
			return this;
		}

		public PermissionRequestObject ask(int requestCode) {
			this.requestCode = requestCode;
			boolean all = true;
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					if (refused.getBoolean(permission, false)) {
						denied.call();
						return this;
					}
					all = false;
				}
			}
			if (all) {
				granted.call();
			} else {
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
			}
			return this;
		}

		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != this.requestCode) {
				return;
			}
			boolean all = grantResults.length > 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					all = false;
					refused.edit().putBoolean(permissions[i],
							!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])).commit();
				}
			}
			(all ? granted : denied).call();
		}
	}
}
