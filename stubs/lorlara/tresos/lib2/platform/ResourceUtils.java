/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.platform;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class ResourceUtils {
    /** @return the entry of the bundle or one of its fragments as a file, or null if there is none */
    public static File getFileInBundle(Bundle bundle, String path) throws IOException {
        URL url = FileLocator.find(bundle, new Path(path), null);
        return url == null ? null : new File(FileLocator.toFileURL(url).getPath());
    }
}
