/* Stand-in for the missing library lorlara.tresos.lib2: messages from registered bundles. */
package lorlara.tresos.lib2.nls;

import lorlara.tresos.lib2.util.ResourceHandler;

import java.text.MessageFormat;
import java.util.Locale;

public class NLS {
    /** @return the message of the default locale, formatted with args */
    public static String getLocalizedMessage(String bundleKey, ClassLoader loader, String id, Object[] args) {
        return MessageFormat.format(ResourceHandler.getBundle(bundleKey, Locale.getDefault()).getString(id), args);
    }

    /** @return the message of the base bundle, formatted with args */
    public static String getMessage(String bundleKey, ClassLoader loader, String id, Object[] args) {
        return MessageFormat.format(ResourceHandler.getBundle(bundleKey, null).getString(id), args);
    }
}
