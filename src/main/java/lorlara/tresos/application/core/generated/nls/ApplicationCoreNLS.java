/*
 * Produces message text for command-line handling, usage, summaries and variant errors by looking
 * up keys in a resource bundle that the static block registers with ResourceHandler when the class
 * initializes. Each message has a public key constant and two static methods with the same
 * parameters. The plain one calls the inherited getLocalizedMessage and the NONLS_ one calls
 * getMessage, both passing the bundle alias, this class's loader, the key and the arguments packed
 * into an Object array. Class initialization finishes before any static method runs, so the bundle
 * is registered before the first lookup. The DUMMY overloads format their arguments without any
 * bundle.
 */
package lorlara.tresos.application.core.generated.nls;

import lorlara.tresos.lib2.nls.NLS;
import lorlara.tresos.lib2.util.ResourceHandler;

public class ApplicationCoreNLS extends NLS {
	/**
	 * Alias shared by the registration in the static block and by every lookup below; the lookups
	 * name the bundle only through this value, never by the full base name given at registration.
	 */
	private static final String RESOURCE_BUNDLE = "ApplicationCoreNLS";

	static {
		// initialize resource handler
		ResourceHandler
				.registerResourceBundle(
						RESOURCE_BUNDLE,
						"lorlara.tresos.application.core.generated.resources.ApplicationCoreNLS",
						ApplicationCoreNLS.class.getClassLoader());
	}

	/** NLS message identifier */
	public static final String ID_UNKNOWN_COMMAND = "UNKNOWN_COMMAND";

	/**
	 * Wraps the command in a one-element array, so it is the only argument the lookup receives for
	 * this key.
	 */
	public static final String UNKNOWN_COMMAND(final String cmd) {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(), ID_UNKNOWN_COMMAND,
				new Object[] { cmd });
	}

	/**
	 * Uses the same key, loader and arguments as UNKNOWN_COMMAND and differs only in calling
	 * getMessage instead of getLocalizedMessage; every NONLS_ method pairs with its namesake this
	 * way, so adding a message means adding both methods and keeping their parameters in step.
	 */
	public static final String NONLS_UNKNOWN_COMMAND(final String cmd) {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(), ID_UNKNOWN_COMMAND,
				new Object[] { cmd });
	}

	/** NLS message identifier */
	public static final String ID_INVALID_COMMANDLINE_OPTION = "INVALID_COMMANDLINE_OPTION";

	public static final String INVALID_COMMANDLINE_OPTION(final String option) {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_INVALID_COMMANDLINE_OPTION, new Object[] { option });
	}

	public static final String NONLS_INVALID_COMMANDLINE_OPTION(
			final String option) {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_INVALID_COMMANDLINE_OPTION, new Object[] { option });
	}

	/** NLS message identifier */
	public static final String ID_MISSING_COMMANDLINE_OPTION = "MISSING_COMMANDLINE_OPTION";

	public static final String MISSING_COMMANDLINE_OPTION(final String option) {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_MISSING_COMMANDLINE_OPTION, new Object[] { option });
	}

	public static final String NONLS_MISSING_COMMANDLINE_OPTION(
			final String option) {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_MISSING_COMMANDLINE_OPTION, new Object[] { option });
	}

	/** NLS message identifier */
	public static final String ID_ERROR_DURING_EXECUTION = "ERROR_DURING_EXECUTION";

	/**
	 * Messages without parameters still pass an empty Object array rather than null, so the lookup
	 * is always handed an array.
	 */
	public static final String ERROR_DURING_EXECUTION() {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_ERROR_DURING_EXECUTION, new Object[] {});
	}

	public static final String NONLS_ERROR_DURING_EXECUTION() {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_ERROR_DURING_EXECUTION, new Object[] {});
	}

	/** NLS message identifier */
	public static final String ID_CMD_SUMMARY = "CMD_SUMMARY";

	/**
	 * The two counts are boxed Integers placed in the array as errors then warnings; that is the
	 * argument order the lookup receives, so swapping them would swap the numbers in the produced
	 * text.
	 */
	public static final String CMD_SUMMARY(final Integer errors,
			final Integer warnings) {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(), ID_CMD_SUMMARY,
				new Object[] { errors, warnings });
	}

	public static final String NONLS_CMD_SUMMARY(final Integer errors,
			final Integer warnings) {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(), ID_CMD_SUMMARY,
				new Object[] { errors, warnings });
	}

	/** NLS message identifier */
	public static final String ID_CMD_USAGE_SIMPLE = "CMD_USAGE_SIMPLE";

	public static final String CMD_USAGE_SIMPLE(final String exec) {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(), ID_CMD_USAGE_SIMPLE,
				new Object[] { exec });
	}

	public static final String NONLS_CMD_USAGE_SIMPLE(final String exec) {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(), ID_CMD_USAGE_SIMPLE,
				new Object[] { exec });
	}

	/** NLS message identifier */
	public static final String ID_VARIANT_ERROR_TITLE = "VARIANT_ERROR_TITLE";

	public static final String VARIANT_ERROR_TITLE() {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_VARIANT_ERROR_TITLE, new Object[] {});
	}

	public static final String NONLS_VARIANT_ERROR_TITLE() {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_VARIANT_ERROR_TITLE, new Object[] {});
	}

	/** NLS message identifier */
	public static final String ID_VARIANT_ERROR = "VARIANT_ERROR";

	/**
	 * Takes the messages already combined into one String and passes it as a single argument.
	 */
	public static final String VARIANT_ERROR(final String messages) {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(), ID_VARIANT_ERROR,
				new Object[] { messages });
	}

	public static final String NONLS_VARIANT_ERROR(final String messages) {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(), ID_VARIANT_ERROR,
				new Object[] { messages });
	}

	/** NLS message identifier */
	public static final String ID_INFO_WORKSPACE_LOCATION = "INFO_WORKSPACE_LOCATION";

	public static final String INFO_WORKSPACE_LOCATION(
			final String workspacePath) {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_INFO_WORKSPACE_LOCATION, new Object[] { workspacePath });
	}

	public static final String NONLS_INFO_WORKSPACE_LOCATION(
			final String workspacePath) {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_INFO_WORKSPACE_LOCATION, new Object[] { workspacePath });
	}

	/** NLS message identifier */
	public static final String ID_MSG_HELP_BATCH_COMMANDLINE_HANDLER = "MSG_HELP_BATCH_COMMANDLINE_HANDLER";

	public static final String MSG_HELP_BATCH_COMMANDLINE_HANDLER() {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_MSG_HELP_BATCH_COMMANDLINE_HANDLER, new Object[] {});
	}

	public static final String NONLS_MSG_HELP_BATCH_COMMANDLINE_HANDLER() {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_MSG_HELP_BATCH_COMMANDLINE_HANDLER, new Object[] {});
	}

	/** NLS message identifier */
	public static final String ID_MSG_BATCH_USAGE_SHORT = "MSG_BATCH_USAGE_SHORT";

	public static final String MSG_BATCH_USAGE_SHORT() {
		return getLocalizedMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_MSG_BATCH_USAGE_SHORT, new Object[] {});
	}

	public static final String NONLS_MSG_BATCH_USAGE_SHORT() {
		return getMessage(RESOURCE_BUNDLE,
				ApplicationCoreNLS.class.getClassLoader(),
				ID_MSG_BATCH_USAGE_SHORT, new Object[] {});
	}

	/**
	 * Dummy placeholder method.
	 */
	public static final String DUMMY(Object arg) {
		// Returns arg.toString() directly, so a null argument throws NullPointerException; a
		// one-argument call such as DUMMY("x") resolves to this overload rather than the varargs
		// one and returns "x".
		return arg.toString();
	}

	/**
	 * Joins the string forms of the arguments with a comma and a space, for example DUMMY("a", 2,
	 * true) gives "a, 2, true"; a call with no arguments gives an empty string.
	 */
	public static final String DUMMY(Object... args) {
		StringBuffer result = new StringBuffer();
		if (args.length > 0) {
			// The first element is appended before the loop so the separator appears only between
			// elements, never before the first or after the last; a null element throws
			// NullPointerException at its toString call.
			result.append(args[0].toString());
			for (int i = 1; i < args.length; i++) {
				result.append(", ");
				result.append(args[i].toString());
			}
		}
		return result.toString();
	}
}
