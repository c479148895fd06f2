// Stand-in for Apache Cordova 2.x (served by no registry): the base of the app's plugins.
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public abstract class CordovaPlugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/**
	 * Abstract here; Cordova's default returns false.
	 */
	public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext);

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
