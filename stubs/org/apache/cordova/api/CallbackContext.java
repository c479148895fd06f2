// Stand-in for Apache Cordova 2.x (served by no registry): names the page's call that an action answers.
package org.apache.cordova.api;

public class CallbackContext {
	private final String callbackId;

	public CallbackContext(String callbackId) {
		this.callbackId = callbackId;
	}
}
