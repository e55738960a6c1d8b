/*
 * Defines the statuses this application core reports, each carrying a code, a severity, message
 * parameters and a user-status flag that the shown code always sets to false. During class
 * initialization the static block registers the resource bundle, and each CODE_ field is filled in
 * declaration order by OperationStatusRegistry.register with a name, an APPC_ identifier and a
 * severity. Static methods build a status for one fixed code with its parameters, while the nested
 * factory builds one from any code and takes the severity from the registry.
 */
package lorlara.tresos.application.core.generated.operationstatus;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

public class ApplicationCoreOperationStatus extends OperationStatus {
	/**
	 * Lets generic code create statuses of this class from a code string; both newStatus variants
	 * set userStatus to false and ask OperationStatusRegistry.getSeverity for the severity, keyed
	 * by this class and the code.
	 */
	public static class ApplicationCoreOperationStatusFactory implements
			IOperationStatusFactory<ApplicationCoreOperationStatus> {

		@Override
		public ApplicationCoreOperationStatus newStatus(String code,
				Object[] params) {
			return new ApplicationCoreOperationStatus(code,
					OperationStatusRegistry
							.getSeverity(ApplicationCoreOperationStatus.class,
									code), params, false);
		}

		public Class<ApplicationCoreOperationStatus> getOperationStatusClass() {
			return ApplicationCoreOperationStatus.class;
		}

		/**
		 * The timestamp variant goes through the public five-argument constructor, while the other
		 * uses the protected four-argument one and leaves the timestamp to the superclass.
		 */
		@Override
		public ApplicationCoreOperationStatus newStatus(String code,
				Object[] params, Date timestamp) {
			return new ApplicationCoreOperationStatus(code,
					OperationStatusRegistry
							.getSeverity(ApplicationCoreOperationStatus.class,
									code), params, false, timestamp);
		}
	}

	protected ApplicationCoreOperationStatus(final String code,
			final int severity, final Object[] parameters,
			final boolean userStatus) {
		super(code, severity, parameters, userStatus);
	}

	public ApplicationCoreOperationStatus(final String code,
			final int severity, final Object[] parameters,
			final boolean userStatus, final Date timestamp) {
		super(code, severity, parameters, userStatus, timestamp);
	}

	/**
	 * Returns the same key the static block registers the bundle under, so the two strings have to
	 * stay identical.
	 */
	public String getResourceBundleName() {
		return "ApplicationCoreOperationStatus";
	}

	public static final String CODEPREFIX = "APPC";

	static {
		// initialize resource handler
		ResourceHandler
				.registerResourceBundle(
						"ApplicationCoreOperationStatus",
						"lorlara.tresos.application.core.generated.resources.OperationStatus",
						ApplicationCoreOperationStatus.class.getClassLoader());
	}

	public static final ApplicationCoreOperationStatus UNKNOWN_COMMANDLINE_PARAMETER(
			final String commandLine) {
		// The severity 2 here is written separately from the 2 passed to register below, so the
		// two have to be changed together; every factory method pairs with its registration this
		// way, with 2 for the first three codes and 4 for the rest.
		return new ApplicationCoreOperationStatus(
				CODE_UNKNOWN_COMMANDLINE_PARAMETER, 2,
				new Object[] { commandLine }, false);
	}

	/**
	 * Assigned during class initialization in declaration order, after the static block above; the
	 * factory method above reads it only when called, which is why it can be declared before this
	 * field.
	 */
	public static final String CODE_UNKNOWN_COMMANDLINE_PARAMETER = OperationStatusRegistry
			.register(ApplicationCoreOperationStatus.class,
					"UNKNOWN_COMMANDLINE_PARAMETER", "APPC_1", 2);

	public static final ApplicationCoreOperationStatus MESSAGE_SEVERITIES_FILTERED(
			final String severityLevel) {
		return new ApplicationCoreOperationStatus(
				CODE_MESSAGE_SEVERITIES_FILTERED, 2,
				new Object[] { severityLevel }, false);
	}

	public static final String CODE_MESSAGE_SEVERITIES_FILTERED = OperationStatusRegistry
			.register(ApplicationCoreOperationStatus.class,
					"MESSAGE_SEVERITIES_FILTERED", "APPC_2", 2);

	public static final ApplicationCoreOperationStatus MESSAGES_FILTERED(
			final String filter) {
		return new ApplicationCoreOperationStatus(CODE_MESSAGES_FILTERED, 2,
				new Object[] { filter }, false);
	}

	public static final String CODE_MESSAGES_FILTERED = OperationStatusRegistry
			.register(ApplicationCoreOperationStatus.class,
					"MESSAGES_FILTERED", "APPC_3", 2);

	public static final ApplicationCoreOperationStatus BATCHFILE_ACCESS_ERROR(
			final String batchFileName, final String reason) {
		// The file name and the reason go into the parameter array in that order.
		return new ApplicationCoreOperationStatus(CODE_BATCHFILE_ACCESS_ERROR,
				4, new Object[] { batchFileName, reason }, false);
	}

	public static final String CODE_BATCHFILE_ACCESS_ERROR = OperationStatusRegistry
			.register(ApplicationCoreOperationStatus.class,
					"BATCHFILE_ACCESS_ERROR", "APPC_4", 4);

	public static final ApplicationCoreOperationStatus COMMAND_NOT_SUCCESSFUL(
			final String commandName) {
		return new ApplicationCoreOperationStatus(
				CODE_COMMAND_NOT_SUCCESSFUL, 4,
				new Object[] { commandName }, false);
	}

	public static final String CODE_COMMAND_NOT_SUCCESSFUL = OperationStatusRegistry
			.register(ApplicationCoreOperationStatus.class,
					"COMMAND_NOT_SUCCESSFUL", "APPC_5", 4);

	/**
	 * Has no parameters, so an empty array is passed rather than null.
	 */
	public static final ApplicationCoreOperationStatus BATCH_MODE_EXECUTION_ERROR() {
		return new ApplicationCoreOperationStatus(
				CODE_BATCH_MODE_EXECUTION_ERROR, 4, new Object[] {},
				false);
	}

	public static final String CODE_BATCH_MODE_EXECUTION_ERROR = OperationStatusRegistry
			.register(ApplicationCoreOperationStatus.class,
					"BATCH_MODE_EXECUTION_ERROR", "APPC_6", 4);

	public static final ApplicationCoreOperationStatus STREAM_REDIRECTION_ERROR(
			final String fileName) {
		return new ApplicationCoreOperationStatus(
				CODE_STREAM_REDIRECTION_ERROR, 4,
				new Object[] { fileName }, false);
	}

	public static final String CODE_STREAM_REDIRECTION_ERROR = OperationStatusRegistry
			.register(ApplicationCoreOperationStatus.class,
					"STREAM_REDIRECTION_ERROR", "APPC_7", 4);
}
