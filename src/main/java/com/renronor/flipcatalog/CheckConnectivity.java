/*
 * Reports whether any network the system lists is connected, asking through the activity's
 * application context.
 */
package com.renronor.flipcatalog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnectivity {
	//Network check for the plugins - check is online or not
	public static boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) FlipCatalogActivity.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One connected network is enough; none connected, or an empty list, gives false.
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}
}
