/*
 * Parses the command line into a command and its arguments, checks them against the handlers
 * registered for that command and mode, prints usage and help, and runs the command.
 * processCommandline returns the pair that runCommand takes, null on error, or HELP_GIVEN after
 * help was printed, so a caller must tell these apart before running. While a handler runs, this
 * object is attached to ErrorLogPrinter, where it counts error and warning entries that feed the
 * exit code and the closing summary. Output goes to the ConsoleService "Console" streams when
 * present, otherwise to System.out and System.err.
 */
package lorlara.tresos.application.core.commandline;

import lorlara.tresos.application.core.IConstants;
import lorlara.tresos.application.core.generated.nls.ApplicationCoreNLS;
import lorlara.tresos.application.core.generated.operationstatus.ApplicationCoreOperationStatus;
import lorlara.tresos.lib2.console.ConsoleService;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.errorlog.ErrorLogPrinter;
import lorlara.tresos.lib2.errorlog.IErrorLogPrinterDelegate;
import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;
import lorlara.tresos.lib2.platform.IExitCode;
import lorlara.tresos.lib2.util.Arrays;
import lorlara.tresos.lib2.util.CommandLineOptions;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.Pair;
import lorlara.tresos.lib2.util.Text;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.Platform;

public class CommandlineManager implements IErrorLogPrinterDelegate {

    /**
     * Returned after help was printed. Both fields are null, so callers can tell it apart from a
     * real result and from the plain null returned on errors only by reference.
     */
    public static final Pair<String, List<String>> HELP_GIVEN = new Pair<String, List<String>>(null, null);

    private PrintStream m_outStream;
    private PrintStream m_errStream;

    public CommandlineManager() {
        super();
        this.m_outStream = System.out;
        this.m_errStream = System.err;
        // The stream choice is the same as in AbstractCommandLineArgHandler: console streams if
        // ConsoleService provides them, with non-PrintStreams wrapped.
        OutputStream outputStream = ConsoleService.INSTANCE.getOutputStream("Console");
        if (outputStream != null) {
            m_outStream = outputStream instanceof PrintStream ? (PrintStream)outputStream : new PrintStream(outputStream);
        }
        OutputStream errorStream = ConsoleService.INSTANCE.getErrorStream("Console");
        if (errorStream != null) {
            m_errStream = errorStream instanceof PrintStream ? (PrintStream)errorStream : new PrintStream(errorStream);
        }
    }

    /**
     * processes the command line arguments and returns the command and the corresponding commandline
     * arguments
     */
    public Pair<String, List<String>> processCommandline(String executable, String mode, String[] args) {
        return processCommandline(executable, mode, null, args);
    }

    /**
     * processes the command line arguments and returns the command and the corresponding commandline
     * arguments<br>
     * if no command is given, then the defaultCommand is used
     * */
    public Pair<String, List<String>> processCommandline(String executable, String mode, String defaultCommand, String[] args) {
        // The first argument that is a help token or does not start with "-" becomes the command.
        // Dash arguments before it are logged as unknown and dropped, and all later arguments are
        // kept in order. Example: {"-x", "generate", "-o", "out"} logs -x, gives command
        // "generate" and args {"-o", "out"}.
        String command = null;
        ArrayList<String> commandArgs = new ArrayList<String>();
        // separate commands, options, and parameters
        for (int i = 0;i < args.length; i++) {
            if (command == null) {
                if (Arrays.contains(IConstants.OPTIONS_HELP, args[i]) || !args[i].startsWith("-")) {
                    command = args[i];
                } else {
                    ErrorLog.INSTANCE.log(ApplicationCoreOperationStatus.UNKNOWN_COMMANDLINE_PARAMETER(args[i]));
                    continue;
                }
            } else {
                commandArgs.add(args[i]);
            }
        }
        // The default command may itself be null. No registration can match a null command,
        // because every registered name is non-empty, so that case ends in the usage branch below.
        if (command == null) {
            command = defaultCommand;
        }
        // check if the command is "-h" or if an unknown command is used
        CommandlineRegistry[] registrations = CommandlineRegistry.getRegistrations(mode, command);
        // No handler matches, so the workspace and usage are printed. A help token returns
        // HELP_GIVEN. An unknown command adds an error line and returns null. A missing command
        // also returns null, but without an error line.
        if (registrations == null || registrations.length == 0) {
            printWorkspaceInfo();
            m_outStream.println();
            final boolean helpCase = (command != null) && (Arrays.contains(IConstants.OPTIONS_HELP, command));
            String error = null;
            if ((command != null && !helpCase)) {
                error = ApplicationCoreNLS.UNKNOWN_COMMAND(command);
            }
            usage(executable, mode, error);
            return (helpCase) ? CommandlineManager.HELP_GIVEN : null;
        }
        // let the argument handler(s) check the command line parameters
        String subMode = commandArgs != null && commandArgs.size() > 0 ? commandArgs.get(0) : null;
        boolean gotHelp = usageForSubMode(command, registrations, subMode);
        if (gotHelp) {
            return CommandlineManager.HELP_GIVEN;
        }
        // Arguments are checked only after the sub-mode check passed. A failure has already
        // printed its diagnostics, so only null is returned.
        if (!checkParameters(command, commandArgs.toArray(new String[commandArgs.size()]), registrations)) return null;
        return new Pair<String, List<String>>(command, commandArgs);
    }

    /**
     * Asks each handler, in registration order, for its CommandLineOptions and stops at the first
     * one whose options are null or fail checking, or at once if any argument is a help token.
     * Handlers that cannot be created are logged and skipped. On failure it lists invalid and
     * missing options (not when help was asked), then prints one of three things: the detailed
     * help of the sub-mode named by the first argument, a sorted table of all sub-modes, or the
     * handler's detailed help. It then returns false.
     */
    private boolean checkParameters(String command, String[] args, CommandlineRegistry[] registrations) {
        for (CommandlineRegistry registration : registrations) {
            ICommandLineArgHandler handler;
            try {
                handler = registration.createArgumentHandler();
            } catch (Exception e) {
                ErrorLog.INSTANCE.log(e);
                continue;
            }
            CommandLineOptions clo = handler.getCommandLineOptions(command, args);
            boolean helpWanted = false;
            // A help token anywhere in the arguments forces the help path, even when the options
            // are otherwise valid.
            for (String arg : args) {
                helpWanted |= Arrays.contains(IConstants.OPTIONS_HELP, arg);
            }
            if (helpWanted || clo == null || !clo.checkArguments() || !clo.checkOptions()) {
                // print default error message
                if (!helpWanted && clo != null && clo.getInvalidOptions() != null) {
                    for (String option : clo.getInvalidOptions()) {
                        this.m_errStream.println(ApplicationCoreNLS.INVALID_COMMANDLINE_OPTION(option));
                    }
                }
                if (!helpWanted && clo != null && clo.getMissingOptions() != null) {
                    for (String option : clo.getMissingOptions()) {
                        this.m_errStream.println(ApplicationCoreNLS.MISSING_COMMANDLINE_OPTION(option));
                    }
                }
                printWorkspaceInfo();
                this.m_errStream.println();
                // Sub-mode help is used only when there is a first argument and the handler
                // declares sub-modes.
                if (args.length > 0 && handler.getSubModes(command) != null) {
                    TreeSet<String> sortedSubModes = new TreeSet<String>(handler.getSubModes(command));
                    for (String subMode : sortedSubModes) {
                        if (subMode.equals(args[0])) {
                            String help = handler.getDetailedHelpForSubMode(command, subMode);
                            help = Text.wrap(help, MAX_TEXT_LENGTH, -1);
                            this.m_errStream.println(help);
                            return false;
                        }
                    }
                    // Pads "command subMode: " with spaces up to 19 characters so the descriptions
                    // line up, and longer prefixes get no padding. Example: "gen a: " is 7
                    // characters long, so 12 spaces follow.
                    int tab = 19;
                    for (String subMode : new TreeSet<String>(handler.getSubModes(command))) {
                        String err = command + " " + subMode + ": ";
                        for (int i = err.length();i < tab; i++) {
                            err += " ";
                        }
                        err += handler.getShortDescriptionForSubMode(command, subMode);
                        err = Text.wrap(err, MAX_TEXT_LENGTH, -1);
                        this.m_errStream.println(err);
                    }
                } else {
                    String help = handler.getDetailedHelp(command, args);
                    help = Text.wrap(help, MAX_TEXT_LENGTH, -1);
                    this.m_errStream.println(help);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Flags help when a handler declares sub-modes and subMode is neither one of them nor covered
     * by CMD_CUSTOM. Handlers returning null sub-modes are never checked. The wrapped description
     * lines of every flagging handler are joined into one block, printed under an error header,
     * and true is returned.
     */
    private boolean usageForSubMode(String command, CommandlineRegistry[] registrations, String subMode) {
        boolean gotHelp = false;
        String error = "";
        int tab = 19;
        for (CommandlineRegistry registration : registrations) {
            ICommandLineArgHandler handler;
            try {
                handler = registration.createArgumentHandler();
            } catch (Exception e) {
                ErrorLog.INSTANCE.log(e);
                continue;
            }
            List<String> handlersSubModes = handler.getSubModes(command);
            if (handlersSubModes != null) {
                if (!handlersSubModes.contains(subMode) && !handlersSubModes.contains(ICommandLineArgHandler.CMD_CUSTOM)) {
                    gotHelp = true;
                    TreeSet<String> sortedSubModes = new TreeSet<String>(handlersSubModes);
                    for (String handlersSubMode : sortedSubModes) {
                        String prefix = command + " " + handlersSubMode + ": ";
                        for (int i = prefix.length();i < tab; i++) {
                            prefix += " ";
                        }
                        prefix += handler.getShortDescriptionForSubMode(command, handlersSubMode);
                        prefix = Text.wrap(prefix, MAX_TEXT_LENGTH, -1);
                        error += prefix;
                    }
                }
            }
        }
        if (gotHelp) {
            this.m_errStream.println("ERROR: Unknown mode for command " + command);
            this.m_errStream.println("Available modes:");
            this.m_errStream.println("----------------");
            this.m_errStream.println(error);
        }
        return gotHelp;
    }


    /**
     * Uses the strict setting, so logged errors or a non-OK status force exit code 1 and a summary
     * is printed.
     */
    public int runCommand(final String mode, final Pair<String, List<String>> commandData) {
        boolean exitCodeNotOkOnErrors = true;
        return runCommand(mode, commandData, exitCodeNotOkOnErrors);
    }

    public int runCommand(final String mode, final Pair<String, List<String>> commandData, boolean exitCodeNotOkOnErrors) {
        return runCommand(mode, commandData.getFirst(), commandData.getLast(), exitCodeNotOkOnErrors);
    }

    public int runCommand(final String mode, final String command, final String[] args, boolean exitCodeNotOkOnErrors) {
        return runCommand(mode, command, java.util.Arrays.asList(args), exitCodeNotOkOnErrors);
    }

    /**
     * Runs every handler registered for the command and mode, in order, and combines their exit
     * codes. Once any handler returns 1 or throws, the result stays 1; otherwise a larger handler
     * code replaces the current one, starting from IExitCode.OK. Example: a handler returning 3
     * followed by one returning 1 gives 1. A lookup failure or an unknown command returns 1
     * without running anything.
     */
    public int runCommand(final String mode, final String command, final List<String> args, boolean exitCodeNotOkOnErrors) {
        CommandlineRegistry[] registrations;
        try {
            registrations = CommandlineRegistry.getRegistrations(mode, command);
        } catch (Exception e) {
            ErrorLog.INSTANCE.log(e);
            return 1;
        }
        if (registrations == null || registrations.length == 0) {
            return 1;
        }
        int result = IExitCode.OK;
        OperationStatus status = null;
        for (CommandlineRegistry registration : registrations) {
            try {
                // A fresh status is made before the handler is created, so the finally block can
                // still inspect it when creation throws.
                status = OperationStatus.getOkStatus();
                ICommandLineArgHandler handler = registration.createArgumentHandler();
                // the delegate is attached to the ErrorLogPrinter so that we can count errors and
                // warnings to display a summary at the end of the run
                ErrorLogPrinter.getInstance().addPrinter(this);
                int handlerResult = handler.process(command, args, status);
                if (handlerResult == 1) {
                    result = 1;
                }
                if ((result != 1) && handlerResult > result) {
                    result = handlerResult;
                }
                // m_errors accumulates over all handlers and earlier runs of this instance, so an
                // error counted before this handler also forces 1.
                if (exitCodeNotOkOnErrors && ((!status.isOk()) || m_errors > 0)) {
                    result = 1;
                }
            } catch (Exception e) {
                ErrorLog.INSTANCE.log(e);
                result = 1;
            } finally {
                // A status that is not absolutely OK is logged after the handler ends. The
                // delegate is detached in every case, so counting happens only while a handler
                // runs.
                if (!status.isAbsolutelyOk()) {
                    ErrorLog.INSTANCE.log(status);
                }
                // now the delegate is removed again
                ErrorLogPrinter.getInstance().removePrinter(this);
            }
        }
        // Flushed before the summary so that handler output appears ahead of it.
        m_outStream.flush();
        m_errStream.flush();
        if (exitCodeNotOkOnErrors) {
            // a short summary of the issues which occurred during the run
            m_outStream.println();
            m_outStream.println(ApplicationCoreNLS.CMD_SUMMARY(m_errors, m_warnings));
        }
        return result;
    }

    /**
     * Column limit passed to Text.wrap for all help and usage text.
     */
    private static final int MAX_TEXT_LENGTH = 80;

    /*
     * output the general workspace information
     */
    public void printWorkspaceInfo() {
        // The workspace path is printed only when an instance location exists and has been set;
        // otherwise nothing is printed.
        if (Platform.getInstanceLocation() != null && Platform.getInstanceLocation().isSet()) {
            URL wsPath = Platform.getInstanceLocation().getURL();
            this.m_outStream.println("");
            this.m_outStream.println(ApplicationCoreNLS.INFO_WORKSPACE_LOCATION(new File(wsPath.getFile()).getAbsolutePath()));
            m_outStream.flush();
        }
    }

    /**
     * Incremented by print while this delegate is attached during runCommand; no shown code resets
     * them.
     */
    private int m_errors;
    private int m_warnings;

    /**
     * Prints the optional error, the usage header, and one line per handler for each known command
     * of the mode, with commands in sorted order. Command names are padded so the descriptions
     * start after 13 characters: "show: " gets 11 - 4 = 7 spaces. Empty wrapped text is skipped,
     * but a line break still follows each command.
     */
    private void usage(String executable, String mode, String error) {
        if (error != null) {
            m_errStream.println(error);
            m_errStream.println();
        }
        int tab = 11;
        m_errStream.print(ApplicationCoreNLS.CMD_USAGE_SIMPLE(executable));
        TreeSet<String> sortedCommands = new TreeSet<String>(java.util.Arrays.asList(CommandlineRegistry.getKnownCommands(mode)));
        for (String cmd : sortedCommands) {
            for (CommandlineRegistry registration : CommandlineRegistry.getRegistrations(mode, cmd)) {
                ICommandLineArgHandler handler;
                try {
                    handler = registration.createArgumentHandler();
                } catch (Exception e) {
                    ErrorLog.INSTANCE.log(e);
                    continue;
                }
                String help = cmd + ": ";
                for (int i = 0;i < tab - cmd.length(); i++) {
                    help += " ";
                }
                help += handler.getShortDescription(cmd);
                help = Text.wrap(help, MAX_TEXT_LENGTH, -1);
                if ((help != null) && !"".equals(help)) {
                    this.m_errStream.print(help);
                }
            }
            this.m_errStream.println();
        }
    }

    /**
     * Only counts entries by their severity string, ERROR or WARNING; nothing is printed here.
     */
    public boolean print(ErrorLogEntry entry) {
        if ("ERROR".equals(entry.getSeverity())) {
            m_errors++;
        }
        if ("WARNING".equals(entry.getSeverity())) {
            m_warnings++;
        }
        return false;
    }

    public void newLogFileCreated() {
    }
}
