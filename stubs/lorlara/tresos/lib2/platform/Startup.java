/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.platform;

import java.awt.GraphicsEnvironment;

public enum Startup {
    INSTANCE;

    /** @return true when the JVM has no display */
    public boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }
}
