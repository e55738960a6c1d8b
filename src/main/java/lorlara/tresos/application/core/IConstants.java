/*
 * Shared constants for command-line handling: the tokens that request help, the extension point id
 * where argument handlers register, a system property key, and executable, mode and default
 * command names.
 */
package lorlara.tresos.application.core;

public interface IConstants {

	// Options that request the help output
	static final String[] OPTIONS_HELP = new String[] {
			"-h", "--help", "-help", "help", "-?", "\\?" };

	// Application specific extension handling
	static final String ARGUMENT_HANDLER_EXTENSION_POINT = "lorlara.tresos.application.core.plugin.argumenthandler";

	// System properties

	public static final String SYSTEM_CURRENT_APPLICATION_ID = "lorlara.tresos.application.current";

	static final String EXECUTABLE_CMD  = "tresos_cmd.bat";
	static final String MODE_CMD  = "cmd";
	static final String EXECUTABLE_GUI = "tresos_gui.exe";
	static final String MODE_GUI = "gui";
	static final String DEFAULTCMD_GUI = "show";

}
