/* Stand-in for the missing library lorlara.tresos.lib2: prints error log entries on System.err. */
package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ErrorLogPrinter {
    private static final ErrorLogPrinter INSTANCE = new ErrorLogPrinter();

    private final List<IErrorLogPrinterDelegate> m_printers = new CopyOnWriteArrayList<>();

    public static ErrorLogPrinter getInstance() {
        return INSTANCE;
    }

    public void addPrinter(IErrorLogPrinterDelegate printer) {
        m_printers.add(printer);
    }

    public void removePrinter(IErrorLogPrinterDelegate printer) {
        m_printers.remove(printer);
    }

    /**
     * Offers the entry to every added delegate, then prints it on the System.err current now.
     */
    void print(ErrorLogEntry entry) {
        for (IErrorLogPrinterDelegate printer : m_printers) {
            printer.print(entry);
        }
        System.err.println(entry);
    }
}
