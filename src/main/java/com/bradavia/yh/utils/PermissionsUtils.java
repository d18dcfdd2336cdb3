/*
 * Checks the fine location permission for one activity and, when it is missing, requests fine and
 * coarse location together. The user's answer arrives later in the activity's
 * onRequestPermissionsResult with request code LOCATION, so the caller must retry from there.
 */
package com.bradavia.yh.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionsUtils {

	/** 定位权限的请求码 */
	public static final int LOCATION = 40;

	private Activity activity;

	public PermissionsUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 已有定位权限返回true，否则申请（结果在 onRequestPermissionsResult 的请求码40）并返回false
	 */
	public boolean location() {
		// Only the fine permission is checked, so holding just coarse location still triggers a
		// request.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION);
		return false;
	}
}
