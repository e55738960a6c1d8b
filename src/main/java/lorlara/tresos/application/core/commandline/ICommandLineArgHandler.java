package lorlara.tresos.application.core.commandline;

import lorlara.tresos.lib2.util.CommandLineOptions;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.List;

/**
 * Implemented by classes contributed to the argument handler extension point. CommandlineManager
 * calls getSubModes, then getCommandLineOptions, then process, creating the handler anew for each
 * lookup.
 */
public interface ICommandLineArgHandler {

    /**
     * Unlike IConstants.OPTIONS_HELP, this list has no "help" or "\?". CommandlineManager checks
     * against the IConstants list.
     */
    static final String[] OPTIONS_HELP = new String[] { "-h", "--help", "-help", "-?" };
    /**
     * A handler listing this in getSubModes accepts any first argument, or none, so the
     * unknown-mode check is skipped for it.
     */
    static final String CMD_CUSTOM = "<custom>";

    /**
     * Returns the attributes of the command line of this handler.
     * If the help has been called instead of the real command processing the default command
     * line options of the handler are returned.
     * @param command
     * @param args
     * @return null, if command is not for this ArgHandler
     */
    CommandLineOptions getCommandLineOptions(String command, String[] args);

    /**
     * Processes the given command.
     * @param command
     * @param args
     * @param status collects the status of the processing
     * @return the exit code
     */
    int process(final String command, final List<String> args, OperationStatus status);

    /**
     * Returns longer help on the given command.
     *
     * @param command the command the help is needed for. Must not be null.
     * @param args the command arguments.
     * @return the longer help.
     */
    String getDetailedHelp(String command, String[] args);

    /**
     * Returns a short description of the given command.
     *
     * @param command the command the short description is needed for. Must not be null.
     * @return the short description.
     */
    String getShortDescription(String command);

    /**
     * Returns all of this Addin's command modes.
     * 
     * @param command The command. Must not be null.
     * @return All of this Addin's command modes or null.
     */
    List<String> getSubModes(String command);

    /**
     * Returns a short description of the given command's mode.
     * 
     * @param command The command. Must not be null.
     * @param subMode The command mode. Must not be null.
     * @return the short description of the mode
     */
    String getShortDescriptionForSubMode(String command, String subMode);

    /**
     * Returns a longer help description of the given command's mode
     * 
     * @param command the command. Must not be null.
     * @param subMode the command mode. Must not be null.
     * @return the longer description.
     */
    String getDetailedHelpForSubMode(String command, String subMode);
}
