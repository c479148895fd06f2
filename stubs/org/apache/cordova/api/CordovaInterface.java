// Stand-in for Apache Cordova 2.x (served by no registry): what a plugin sees of its activity.
package org.apache.cordova.api;

import android.app.Activity;

/**
 * Cordova's also has startActivityForResult, missing here.
 */
public interface CordovaInterface {
	Activity getActivity();

	void setActivityResultCallback(CordovaPlugin plugin);
}
