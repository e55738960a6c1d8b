/* Stand-in for the missing library lorlara.tresos.lib2: reads the system properties as they are now. */
package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.util.converters.BooleanValues;

import java.util.Set;

public class SystemProperties {
    public static boolean getBoolean(String key, boolean defaultValue) {
        return BooleanValues.toBoolean(System.getProperty(key), defaultValue, true);
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static Set<Object> getKeySet() {
        return System.getProperties().keySet();
    }
}
