/* Stand-in for the missing library lorlara.tresos.lib2: one message of the error log. */
package lorlara.tresos.lib2.errorlog.entry;

public class ErrorLogEntry {
    private final String m_severity;
    private final String m_code;
    private final String m_message;

    /**
     * @param severity 0 OK, 1 INFO, 2 WARNING, 4 ERROR
     */
    public ErrorLogEntry(int severity, String code, String message) {
        m_severity = severity >= 4 ? "ERROR" : severity >= 2 ? "WARNING" : severity == 1 ? "INFO" : "OK";
        m_code = code;
        m_message = message;
    }

    public String getSeverity() {
        return m_severity;
    }

    public String getCode() {
        return m_code;
    }

    @Override
    public String toString() {
        return m_severity + (m_code != null ? " " + m_code : "") + ": " + m_message;
    }
}
