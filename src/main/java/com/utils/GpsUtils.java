/*
 * Returns the first non-null last-known location among the enabled providers, without requesting a
 * new fix.
 */
package com.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.ellavel.app.ShareApplication;

public class GpsUtils {
	/** 最近一次已知的位置，没有定位权限或没有位置时为null */
	public static Location getLocation() {
		Context c = ShareApplication.shaer;
		if (c.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return null;
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// Providers are tried in the order LocationManager lists them, so an older fix from an
		// earlier provider wins over a newer one from a later provider.
		for (String p : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(p);
			if (l != null)
				return l;
		}
		return null;
	}
}
