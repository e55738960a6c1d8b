/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.util;

import java.io.File;
import java.io.IOException;

public class Files {
    public static byte[] read(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
