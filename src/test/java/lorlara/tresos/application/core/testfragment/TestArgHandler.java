/*
 * Provides a configurable command handler for the fragment. Its extension data decides which
 * argument an instance reads and whether it has sub-modes. process turns that argument into an
 * exit code, a status entry, an error-log entry or output of each kind. Several instances can be
 * registered under one command, each with its own data, which is how the commandline tests drive
 * them together. Help and descriptions embed the data, so the output shows which instance produced
 * it.
 */
package lorlara.tresos.application.core.testfragment;

import lorlara.tresos.application.core.commandline.AbstractCommandLineArgHandler;
import lorlara.tresos.application.core.generated.operationstatus.ApplicationCoreOperationStatus;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.util.CommandLineOptions;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * A handler of the test fragment. Its initialization data (class="...TestArgHandler:data") is its
 * index k, or its sub-modes separated by commas. Handler k takes its action from argument k (the
 * first argument if it has sub-modes): an exit code, "error" (an error status), "warning" (a warning status), "logged" (an error in the
 * error log) or "output" (the four kinds of output).
 */
public class TestArgHandler extends AbstractCommandLineArgHandler implements IExecutableExtension {
    private String m_data = "0";

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        // Replaces the default "0" with the text after the colon.
        m_data = (String) data;
    }

    @Override
    public CommandLineOptions getCommandLineOptions(String command, String[] args) {
        if ("opts".equals(command)) {
            // Only "opts" declares options: "flag" without a value, and "key" with one, "key" also
            // being listed as required.
            return new CommandLineOptions(args, new String[] { "flag" }, new String[] { "key" }, new String[] { "key" }, 0, 0, -1, false);
        }
        return new CommandLineOptions(args, null, null, null, 0, -1, -1, true);
    }

    @Override
    public int process(String command, List<String> args, OperationStatus status) {
        // Only data that is exactly "1" reads the second argument; "0" and lists such as "two,one"
        // read the first. For "multi 0 warning", instance "0" reads "0" and instance "1" reads
        // "warning".
        int index = "1".equals(m_data) ? 1 : 0;
        // A missing argument acts as "0". In "multi output", instance "1" finds a single argument
        // and returns 0.
        String action = args.size() > index ? args.get(index) : "0";
        // Printed before the action, so every run shows this line unless info output is off.
        doInfoOutput(command + " " + m_data + " runs " + args);
        switch (action) {
            case "error":
                status.addStatus(ApplicationCoreOperationStatus.BATCH_MODE_EXECUTION_ERROR());
                return 0;
            case "warning":
                status.addStatus(ApplicationCoreOperationStatus.MESSAGES_FILTERED("x"));
                return 0;
            case "logged":
                ErrorLog.INSTANCE.log(ApplicationCoreOperationStatus.STREAM_REDIRECTION_ERROR("y"));
                return 0;
            case "output":
                doInfoOutput("info");
                doInfoOutput("forced info", true);
                doWarningOutput("warning");
                doErrorOutput("error");
                return 0;
            default:
                // Digit-only tokens become the exit code, so "3" gives 3. Anything else, such as a
                // sub-mode name, gives 0. A digit run beyond the int range makes parseInt throw
                // NumberFormatException.
                return action.matches("[0-9]+") ? Integer.parseInt(action) : 0;
        }
    }

    @Override
    public String getDetailedHelp(String command, String[] args) {
        return "Detailed help of " + command + " " + m_data;
    }

    @Override
    public String getShortDescription(String command) {
        return "Test handler " + m_data;
    }

    @Override
    public List<String> getSubModes(String command) {
        // Without a comma there are no sub-modes. "two,one" yields [two, one] in that order.
        return m_data.contains(",") ? Arrays.asList(m_data.split(",")) : null;
    }

    @Override
    public String getShortDescriptionForSubMode(String command, String subMode) {
        return "Mode " + subMode;
    }

    @Override
    public String getDetailedHelpForSubMode(String command, String subMode) {
        return "Detailed help of mode " + subMode;
    }
}
