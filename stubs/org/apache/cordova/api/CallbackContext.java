// Stand-in for Apache Cordova 2.x (served by no registry): the answer to the page's call, which no plugin here uses.
package org.apache.cordova.api;

/**
 * Empty here; Cordova's answers the page with success and error.
 */
public class CallbackContext {
}
