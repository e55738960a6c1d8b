/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

public interface IErrorLogFilter {
    /** (Re-)reads the filter's settings. */
    void init();

    /** @return true if the entry is to be printed */
    boolean select(ErrorLogEntry entry);
}
