/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.util;

import java.util.Date;

public interface IOperationStatusFactory<T extends OperationStatus> {
    T newStatus(String code, Object[] params);

    T newStatus(String code, Object[] params, Date timestamp);
}
