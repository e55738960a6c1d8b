/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

public interface IErrorLogPrinterDelegate {
    boolean print(ErrorLogEntry entry);

    void newLogFileCreated();
}
