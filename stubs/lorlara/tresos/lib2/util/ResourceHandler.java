/* Stand-in for the missing library lorlara.tresos.lib2: resource bundles registered under a key. */
package lorlara.tresos.lib2.util;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceHandler {
    private static final Map<String, Pair<String, ClassLoader>> s_bundles = new ConcurrentHashMap<>();

    public static void registerResourceBundle(String key, String baseName, ClassLoader loader) {
        s_bundles.put(key, new Pair<>(baseName, loader));
    }

    /**
     * @param locale the locale, or null for the base bundle
     */
    public static ResourceBundle getBundle(String key, Locale locale) {
        Pair<String, ClassLoader> bundle = s_bundles.get(key);
        return ResourceBundle.getBundle(bundle.getFirst(), locale != null ? locale : Locale.ROOT, bundle.getLast());
    }
}
