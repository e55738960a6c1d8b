/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.util;

import java.util.Objects;

public class Arrays {
    public static boolean contains(Object[] array, Object value) {
        for (Object element : array) {
            if (Objects.equals(element, value)) {
                return true;
            }
        }
        return false;
    }
}
