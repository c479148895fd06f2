// Stand-in for Apache Cordova 2.x (served by no registry): reads res/xml/config.xml.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

public class Config {
	private static String startUrl;
	private static final Map<String, String> plugins = new HashMap<String, String>();

	// Reads the start page and the plugins, service name to class name
	public static void init(Activity activity) {
		int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		XmlResourceParser xml = activity.getResources().getXml(id);
		try {
			for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlResourceParser.START_TAG) {
					continue;
				}
				// Only content and plugin tags are read in this stub; Cordova's Config also
				// applies access tags to its whitelist and reads preference tags.
				if (xml.getName().equals("content")) {
					startUrl = "file:///android_asset/www/" + xml.getAttributeValue(null, "src");
				} else if (xml.getName().equals("plugin")) {
					plugins.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Unreadable res/xml/config.xml", e);
		} finally {
			xml.close();
		}
	}

	public static String getStartUrl() {
		return startUrl;
	}

	static String getPluginClass(String service) {
		return plugins.get(service);
	}
}
