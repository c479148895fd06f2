// Stand-in for Apache Cordova 2.x (served by no registry): the web view and the bridge to the plugins.
package org.apache.cordova;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaWebView extends WebView {
	private final CordovaInterface cordova;
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public CordovaWebView(CordovaInterface cordova) {
		super(cordova.getActivity());
		this.cordova = cordova;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "_cordovaNative");
	}

	// The call behind the page's cordova.exec: runs the action on the service's one plugin
	@JavascriptInterface
	public boolean exec(String service, String action, String callbackId, String jsonArgs) throws JSONException {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null) {
			try {
				plugin = (CordovaPlugin) Class.forName(Config.getPluginClass(service)).newInstance();
			} catch (Exception e) {
				// An unknown service gives false here; Cordova answers the page with a
				// class-not-found error.
				return false;
			}
			plugin.initialize(cordova, this);
			plugins.put(service, plugin);
		}
		return plugin.execute(action, new JSONArray(jsonArgs), new CallbackContext());
	}
}
