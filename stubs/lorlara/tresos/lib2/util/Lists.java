/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.util;

import java.util.List;

public class Lists {
    public static String join(List<?> list, String separator) {
        return StringUtils.join(list, separator);
    }
}
