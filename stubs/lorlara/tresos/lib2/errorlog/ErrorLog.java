/* Stand-in for the missing library lorlara.tresos.lib2: turns statuses into filtered log entries. */
package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;
import lorlara.tresos.lib2.util.OperationStatus;

public enum ErrorLog {
    INSTANCE;

    private IErrorLogFilter m_filter;

    public IErrorLogFilter getFilter() {
        return m_filter;
    }

    public void setFilter(IErrorLogFilter filter) {
        m_filter = filter;
    }

    /**
     * Logs one entry for the status, if it has a code, and for each of its children.
     */
    public void log(OperationStatus status) {
        if (status.getCode() != null) {
            log(new ErrorLogEntry(status.getSeverity(), status.getCode(), status.getMessage()));
        }
        for (OperationStatus child : status.getChildren()) {
            log(child);
        }
    }

    public void log(Throwable throwable) {
        log(new ErrorLogEntry(4, null, throwable.toString()));
    }

    private void log(ErrorLogEntry entry) {
        if (m_filter == null || m_filter.select(entry)) {
            ErrorLogPrinter.getInstance().print(entry);
        }
    }
}
