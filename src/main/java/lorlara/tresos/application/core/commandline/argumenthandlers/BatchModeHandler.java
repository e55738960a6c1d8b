package lorlara.tresos.application.core.commandline.argumenthandlers;

import lorlara.tresos.application.core.IConstants;
import lorlara.tresos.application.core.commandline.AbstractCommandLineArgHandler;
import lorlara.tresos.application.core.commandline.CommandlineManager;
import lorlara.tresos.application.core.generated.nls.ApplicationCoreNLS;
import lorlara.tresos.application.core.generated.operationstatus.ApplicationCoreOperationStatus;
import lorlara.tresos.lib2.platform.IExitCode;
import lorlara.tresos.lib2.util.CommandLineOptions;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.Pair;
import lorlara.tresos.lib2.util.StringUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Executes tresos_cmd.bat commands from a batch file
 */
public class BatchModeHandler extends AbstractCommandLineArgHandler {

    /** Defines how batch file commands should be delegated to */
    private final BatchModeTresosCmdCommand cmdTresosCommand;

    private static final String CMD_BATCH = "batch";

    private static final String OPTION_CONTINUE_ON_ERROR = "continueOnError";

    /** Default command that calls tresos_cmd.bat */
    private static final IBatchModeCommand DEFAULT_COMMAND = new IBatchModeCommand() {
        /** {@inheritDoc} */
        @Override
        public void execute(List<String> parameters, OperationStatus status) {
            CommandlineManager clm = new CommandlineManager();
            Pair<String, List<String>> parsedParams = clm.processCommandline(IConstants.EXECUTABLE_CMD,
                    IConstants.MODE_CMD, parameters.toArray(new String[0]));
            // HELP_GIVEN is compared by identity. When help was printed, nothing runs and the
            // status stays unchanged, so a help request inside a batch file never counts as a
            // failure.
            if (parsedParams != CommandlineManager.HELP_GIVEN) {
                // A null parse result is treated like exit code 1, so an entry that cannot be
                // parsed is reported as failed, not skipped.
                int exitCode = parsedParams != null ? clm.runCommand(IConstants.MODE_CMD, parsedParams.getFirst(),
                        parsedParams.getLast(), true) : 1;
                if (exitCode != IExitCode.OK) {
                    // The message repeats the entry's arguments joined by single spaces, e.g.
                    // [generate, -p, X] becomes "generate -p X".
                    String cmd = StringUtils.join(parameters, " ");
                    status.addStatus(ApplicationCoreOperationStatus.COMMAND_NOT_SUCCESSFUL(cmd));
                }
            }
        }
    };

    /**
     * Creates a new batch command handler. To create a new handler let this class be the superclass:
     * Constructor for this class is public, so you may create anonymous classes from default handler
     * and modify its behavior.
     * @param command optional: the command for executing tresos_cmd.bat commands. may be
     *        <code>null</code> to use default.
     */
    public BatchModeHandler(IBatchModeCommand command) {
        if (command == null) {
            command = DEFAULT_COMMAND;
        }
        // Custom commands are wrapped as well, so -D properties, stream redirection and -data
        // removal apply before any delegate runs.
        cmdTresosCommand = new BatchModeTresosCmdCommand(command);
    }

    /**
     * Creates a new batch command handler with default tresos_cmd.bat execution
     */
    public BatchModeHandler() {
        this(null);
    }

    /** {@inheritDoc} */
    @Override
    public CommandLineOptions getCommandLineOptions(String command, String[] args) {
        return new CommandLineOptions(args, new String[] { OPTION_CONTINUE_ON_ERROR }, null, null, 1, 1, -1, false);
    }

    /** {@inheritDoc} */
    @Override
    public int process(String command, List<String> args, OperationStatus status) {
        if (!isValidCommand(command)) {
            // A different command means this handler was called for a command it does not own.
            // That is a programming error rather than bad user input, so it throws instead of
            // adding to the status.
            throw new IllegalStateException("Handler was called with wrong command '" + command + "'!?");
        }

        CommandLineOptions clo = getCommandLineOptions(command, args.toArray(new String[args.size()]));
        String batchFileArg = clo.getArgumentAt(0);
        boolean continueOnError = clo.hasOption(OPTION_CONTINUE_ON_ERROR);
        // Relative batch file paths resolve against the workspace root, not the process working
        // directory.
        Path batchFilePath = getBatchFilePath(batchFileArg);
        int ret;
        try {
            // The whole file is read and parsed before the first entry runs, so an unreadable file
            // runs nothing and yields 1.
            ret = doProcess(getBatchModeCommands(batchFilePath), continueOnError, status);
        } catch (IOException e) {
            status.addStatus(ApplicationCoreOperationStatus.BATCHFILE_ACCESS_ERROR(batchFilePath.toString(), e.getMessage()), e);
            ret = 1;
        }

        return ret;
    }

    /**
     * Checks whether this handler is responsible for the given command
     * @param command the command to check
     * @return true if the command is the batch command
     */
    protected boolean isValidCommand(String command) {
        return CMD_BATCH.equals(command);
    }

    /**
     * Performs the actual batch command execution
     * @param cmdAndArgs the list of batch commands and their arguments
     * @param continueOnError if true the batch operation continues even if a commands error-level
     *        changed after execution
     * @param status global status of batch command execution
     * @return exit code of batch command execution
     */
    private int doProcess(List<BatchModeParser.CommandAndArguments> cmdAndArgs, boolean continueOnError,
            OperationStatus status) {
        // An empty batch file runs nothing and returns OK.
        int ret = IExitCode.OK;
        for (BatchModeParser.CommandAndArguments cmdAndArg : cmdAndArgs) {
            // Only the arguments are handed on. The entry's command name does not choose a
            // delegate, so every entry goes to the same command.
            IBatchModeCommand cmd = getCommand();
            cmd.execute(cmdAndArg.arguments, status);
            // This reads the shared status, which also holds messages from earlier entries.
            // Whenever it is not OK after an entry, the result becomes 1, and without
            // continueOnError no further entry runs.
            if (!status.isOk()) {
                ret = 1;
                if (!continueOnError) {
                    break;
                }
            }
        }
        return ret;
    }

    private IBatchModeCommand getCommand() {
        return cmdTresosCommand;
    }

    /**
     * calculates the absolute or workspace-relative path of a batchFileArg
     * @param batchFileArg
     * @return the absolute or workspace-relative path of a batchFileArg
     */
    private Path getBatchFilePath(String batchFileArg) {
        // Paths.get throws InvalidPathException for a string that is not a valid path on this
        // platform, and process does not catch it.
        Path batchFilePath = Paths.get(batchFileArg);
        if (!batchFilePath.isAbsolute()) {
            batchFilePath = getWorkspaceRelativePathAsAbsolute(batchFilePath);
        }
        return batchFilePath;
    }

    /**
     * Retrieves a list of commands and their arguments from a file
     * @param batchFilePath the file path to read the batch commands from
     * @return a list of commands and their arguments
     * @throws IOException in case file cannot be opened or read
     */
    private List<BatchModeParser.CommandAndArguments> getBatchModeCommands(Path batchFilePath) throws IOException {
        return BatchModeParser.parse(batchFilePath.toFile());
    }

    /** {@inheritDoc} */
    @Override
    public String getDetailedHelp(String command, String[] args) {
        return ApplicationCoreNLS.MSG_HELP_BATCH_COMMANDLINE_HANDLER();
    }

    /** {@inheritDoc} */
    @Override
    public String getShortDescription(String command) {
        return ApplicationCoreNLS.MSG_BATCH_USAGE_SHORT();
    }

    /**
     * Calculates the absolute path of a workspace relative path
     * @param relPath Workspace relative Path of File/Folder
     * @return Absolute path in the workspace
     */
    static Path getWorkspaceRelativePathAsAbsolute(Path relPath) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Package-visible and static so that stream redirection resolves relative targets against
        // the same workspace root.
        final Path workspacePath = Paths.get(workspace.getRoot().getLocationURI());
        return workspacePath.resolve(relPath);
    }
}
