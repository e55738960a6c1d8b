/* Stand-in for the missing library lorlara.tresos.lib2: this program has no console view, so no streams. */
package lorlara.tresos.lib2.console;

import java.io.OutputStream;

public enum ConsoleService {
    INSTANCE;

    /** @return null: callers fall back to System.out */
    public OutputStream getOutputStream(String consoleName) {
        return null;
    }

    /** @return null: callers fall back to System.err */
    public OutputStream getErrorStream(String consoleName) {
        return null;
    }
}
