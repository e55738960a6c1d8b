/* Stand-in for the missing library lorlara.tresos.lib2: the codes of the status types and their severities. */
package lorlara.tresos.lib2.util.eclipse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OperationStatusRegistry {
    private static final Map<String, Integer> s_severities = new ConcurrentHashMap<>();

    /**
     * @param name the name of the status, such as UNKNOWN_COMMANDLINE_PARAMETER
     * @param id the code of the status, such as APPC_1
     * @return the code
     */
    public static String register(Class<?> statusClass, String name, String id, int severity) {
        s_severities.put(statusClass.getName() + "#" + id, severity);
        return id;
    }

    public static int getSeverity(Class<?> statusClass, String code) {
        return s_severities.get(statusClass.getName() + "#" + code);
    }
}
