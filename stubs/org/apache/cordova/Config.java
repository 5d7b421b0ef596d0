/*
 * Small stand-in for Apache Cordova (3.x API shape), written for this project. It keeps only the
 * members this code base calls.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads res/xml/config.xml: each &lt;feature name="Service"&gt; with a
 * &lt;param name="android-package" value="class"/&gt; names the plugin class for that service.
 */
public class Config {

    private static final String TAG = "CordovaConfig";
    private static final Map<String, String> plugins = new HashMap<String, String>();
    private static boolean initialized;

    public static synchronized void init(Activity activity) {
        if (initialized || activity == null) {
            return;
        }
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            Log.i(TAG, "res/xml/config.xml is missing");
            initialized = true;
            return;
        }
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            String service = null;
            int event = xml.getEventType();
            while (event != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String name = xml.getName();
                    if ("feature".equals(name)) {
                        service = xml.getAttributeValue(null, "name");
                    } else if ("param".equals(name) && service != null
                            && ("android-package".equals(xml.getAttributeValue(null, "name"))
                            || "android".equals(xml.getAttributeValue(null, "name")))) {
                        plugins.put(service, xml.getAttributeValue(null, "value"));
                    } else if ("plugin".equals(name)) {
                        plugins.put(xml.getAttributeValue(null, "name"),
                                xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlResourceParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                }
                event = xml.next();
            }
            initialized = true;
        } catch (Exception e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    public static synchronized String getPluginClass(String service) {
        return plugins.get(service);
    }
}
