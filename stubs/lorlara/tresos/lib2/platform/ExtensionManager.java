/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.platform;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class ExtensionManager {
    /**
     * @return true when the contributor cannot load the class that the attribute names because a
     *         bundle that it requires optionally is absent
     */
    public static boolean executableExtensionRequiresMissingOptionalPlugin(IConfigurationElement element,
            String attribute) {
        Bundle bundle = Platform.getBundle(element.getContributor().getName());
        String className = element.getAttribute(attribute);
        if (bundle == null || className == null) {
            return false;
        }
        try {
            bundle.loadClass(className.split(":")[0]);
            return false;
        } catch (ClassNotFoundException | LinkageError e) {
            try {
                ManifestElement[] required = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE,
                        bundle.getHeaders().get(Constants.REQUIRE_BUNDLE));
                for (ManifestElement requiredBundle : required != null ? required : new ManifestElement[0]) {
                    if (Constants.RESOLUTION_OPTIONAL.equals(requiredBundle.getDirective(Constants.RESOLUTION_DIRECTIVE))
                            && Platform.getBundle(requiredBundle.getValue()) == null) {
                        return true;
                    }
                }
            } catch (BundleException parseError) {
                // an unreadable header requires nothing
            }
            return false;
        }
    }
}
