/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.util;

import java.util.List;
import java.util.stream.Collectors;

public class StringUtils {
    /** @return the string forms of the elements with the separator between them */
    public static String join(List<?> list, String separator) {
        return list.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
