/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface ITimeConstants {
    /** Dates such as 17-Dec-2026; one format per thread, since SimpleDateFormat is not thread-safe */
    ThreadLocal<DateFormat> DATE_DDMMMYYYY_US = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd-MMM-yyyy", Locale.US));
}
