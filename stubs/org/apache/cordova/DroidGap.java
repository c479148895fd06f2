// Stand-in for Apache Cordova 2.x (served by no registry): the activity that hosts the web view and its plugins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class DroidGap extends Activity implements CordovaInterface {
	public CordovaWebView appView;
	private CordovaPlugin activityResultCallback;

	public void init() {
		Config.init(this);
		appView = new CordovaWebView(this);
		setContentView(appView);
	}

	public void loadUrl(String url) {
		// Fails before init here; Cordova's loadUrl runs init itself first.
		appView.loadUrl(url);
	}

	public Activity getActivity() {
		return this;
	}

	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	// Hands the result of an activity that a plugin started back to that plugin
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
