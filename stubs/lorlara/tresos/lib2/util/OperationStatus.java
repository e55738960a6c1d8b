/* Stand-in for the missing library lorlara.tresos.lib2: the result of an operation, with child results. */
package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.nls.NLS;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperationStatus {
    private final String m_code;
    private int m_severity;
    private final Object[] m_params;
    private final List<OperationStatus> m_children = new ArrayList<>();

    /**
     * @param severity 0 OK, 1 info, 2 warning, 4 error
     */
    public OperationStatus(String code, int severity, Object[] params, boolean userStatus) {
        this(code, severity, params, userStatus, null);
    }

    /** Neither userStatus nor the timestamp is kept: nothing here reads them. */
    public OperationStatus(String code, int severity, Object[] params, boolean userStatus, Date timestamp) {
        m_code = code;
        m_severity = severity;
        m_params = params;
    }

    /** @return a new status without code that collects the statuses added to it */
    public static OperationStatus getOkStatus() {
        return new OperationStatus(null, 0, null, false);
    }

    /** Adds a child; this status takes the child's severity when that is higher. */
    public void addStatus(OperationStatus status) {
        m_children.add(status);
        m_severity = Math.max(m_severity, status.getSeverity());
    }

    /** The exception is not kept: the statuses that are added with one carry its text as a param. */
    public void addStatus(OperationStatus status, Throwable exception) {
        addStatus(status);
    }

    /** @return false only from error severity on */
    public boolean isOk() {
        return m_severity < 4;
    }

    public boolean isAbsolutelyOk() {
        return m_severity == 0;
    }

    public String getCode() {
        return m_code;
    }

    public int getSeverity() {
        return m_severity;
    }

    public List<OperationStatus> getChildren() {
        return m_children;
    }

    /** @return the key of the bundle that holds the messages of this status type, or null */
    public String getResourceBundleName() {
        return null;
    }

    /** @return the bundle entry for the code formatted with the params, or the code itself */
    public String getMessage() {
        String bundle = getResourceBundleName();
        return bundle == null ? m_code : NLS.getMessage(bundle, null, m_code, m_params);
    }
}
