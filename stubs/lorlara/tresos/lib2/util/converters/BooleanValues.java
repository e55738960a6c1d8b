/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.util.converters;

public class BooleanValues {
    /**
     * @return true or false for "true" or "false", else the default value
     */
    public static boolean toBoolean(String value, boolean defaultValue, boolean ignoreCase) {
        if (ignoreCase ? "true".equalsIgnoreCase(value) : "true".equals(value)) {
            return true;
        }
        if (ignoreCase ? "false".equalsIgnoreCase(value) : "false".equals(value)) {
            return false;
        }
        return defaultValue;
    }
}
