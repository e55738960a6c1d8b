package lorlara.tresos.application.core.commandline;

import lorlara.tresos.application.core.generated.operationstatus.ApplicationCoreOperationStatus;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.errorlog.IErrorLogFilter;
import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;
import lorlara.tresos.lib2.util.SystemProperties;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This filter can be used to deactivate error messages based on system properties. For every message code
 * a property key can be defined of the form "msg<i>message code</i>", e. g. <code>msg201100</code>. This
 * filter checks an error entry, if the value of the property is set to <code>false</code>.
 */
public class SystemPropertyBasedErrorLogFilter implements IErrorLogFilter {

    /**
     * Created eagerly, so init() runs once at class load. Call init() again to pick up later
     * property changes.
     */
    private static final SystemPropertyBasedErrorLogFilter instance = new SystemPropertyBasedErrorLogFilter();

    public static SystemPropertyBasedErrorLogFilter getInstance() {
        return instance;
    }

    /**
     * A set of message codes, which should be suppressed.
     */
    private Set<String> filteredMessageCodes = Collections.emptySet();

    private SystemPropertyBasedErrorLogFilter() {
        super();
        init();
    }

    @Override
    public void init() {
        HashSet<String> messageCodes = new HashSet<String>();
        for (Object obj : SystemProperties.getKeySet()) {
            if (!(obj instanceof String)) {
                continue;
            }
            String key = (String)obj;
            if (key.startsWith("msg")) {
                if (!SystemProperties.getBoolean(key, true)) {
                    messageCodes.add(key.substring("msg".length()));
                }
            }
        }
        // Replaced in one assignment rather than modified, and read-only to callers.
        filteredMessageCodes = Collections.unmodifiableSet(messageCodes);
    }

    /**
     * @return a collection of message codes (Strings) to filter.
     */
    public Set<String> getFilteredMessageCodes() {
        return filteredMessageCodes;
    }

    /**
     * OK and ERROR entries always pass. INFO and WARNING entries are dropped per code or when the
     * "info" or "warning" property is false. Other severities can be dropped only per code.
     */
    public boolean select(ErrorLogEntry entry) {
        if ("OK".equals(entry.getSeverity())) {
            return true;
        }
        if ("ERROR".equals(entry.getSeverity())) {
            return true;
        }
        return !isSingleMessageFiltered(entry) && !isMessageSeverityFiltered(entry);
    }

    /**
     * @param entry
     * @return true, the entry has to be filtered
     */
    private boolean isSingleMessageFiltered(ErrorLogEntry entry) {
        return filteredMessageCodes.contains(entry.getCode());
    }

    /**
     * @param entry
     * @return true, the entry has to be filtered
     */
    private boolean isMessageSeverityFiltered(ErrorLogEntry entry) {
        final String sevProperty = getSevProperty(entry.getSeverity());
        if (sevProperty == null) {
            return false;
        }
        return !SystemProperties.getBoolean(sevProperty, true);
    }

    /**
     * @param entrySev the severity of an error entry
     * @return the system property key controlling this severity, or null if there is none
     */
    private String getSevProperty(String entrySev) {
        if ("INFO".equals(entrySev)) {
            return "info";
        } else if ("WARNING".equals(entrySev)) {
            return "warning";
        } else {
            return null;
        }
    }

    /**
     * Inserts messages into the error log, listing the severities and message codes that are
     * filtered by system properties.
     */
    public void logWarningAboutFilteredMessages() {
        String[] severitiesConsidered = {"INFO", "WARNING"};
        StringBuilder sb = new StringBuilder();
        for (String entrySev : severitiesConsidered) {
            // getSevProperty is never null for the two severities considered here.
            if (!SystemProperties.getBoolean(getSevProperty(entrySev), true)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(entrySev);
            }
        }
        if (sb.length() > 0) {
            ErrorLog.INSTANCE.log(ApplicationCoreOperationStatus.MESSAGE_SEVERITIES_FILTERED(sb.toString()));
        }
        if (!filteredMessageCodes.isEmpty()) {
            sb = new StringBuilder();
            // Codes appear in set iteration order, which is unspecified.
            for (String messageCode: filteredMessageCodes) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(messageCode);
            }
            ErrorLog.INSTANCE.log(ApplicationCoreOperationStatus.MESSAGES_FILTERED(sb.toString()));
        }
    }
}
