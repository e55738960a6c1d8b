package lorlara.tresos.application.core.commandline.argumenthandlers;

import lorlara.tresos.application.core.commandline.SystemPropertyBasedErrorLogFilter;
import lorlara.tresos.application.core.generated.operationstatus.ApplicationCoreOperationStatus;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.errorlog.IErrorLogFilter;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.Pair;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Default implementation for delegating a batch command to tresos_cmd.bat batch mode execution
 */
public class BatchModeTresosCmdCommand implements IBatchModeCommand {

    /**
     * pattern for setting a system variable for batch command execution (starts with -D followed by a
     * name then = and some value at least)
     */
    private static final Pattern SYSVAR_PATTERN = Pattern.compile("-D[a-zA-Z][a-zA-Z0-9._]*=.+");

    /** pattern for values that are quoted */
    private static final Pattern QUOTED_VAL_PATTERN = Pattern.compile("[\"'].*[\"']");

    /**
     * Implementation for redirecting the command call to the equivalent of tresos_cmd.bat
     */
    private final IBatchModeCommand command;

    /** Representation of a system property or variable */
    private static final class SystemProperty {
        /** name of the associated system property */
        private final String name;
        /** value of the system property */
        private final String value;
        /** value of system property prior to execution of delagating of this command */
        private final String previousValue;

        /**
         * Ctor: Creates a new system property and saves its current value to be restored later
         * @param name the name of the system property
         * @param value the value of tghe system property
         */
        public SystemProperty(String name, String value) {
            this.name = name;
            this.value = value;
            this.previousValue = System.getProperty(name);
        }

        /**
         * changes system setting to the value of this property
         */
        public void set() {
            System.setProperty(name, value);
        }

        /**
         * Reverses the system property to its previous value
         */
        public void reset() {
            // A property that was absent before the command is cleared rather than set to a value.
            if (previousValue != null) {
                System.setProperty(name, previousValue);
            } else {
                System.clearProperty(name);
            }
        }
    }

    /**
     * Delegates command, which has tresos_cmd as command
     * @param command the tresos_cmd command implementation
     */
    public BatchModeTresosCmdCommand(IBatchModeCommand command) {
        this.command = command;
    }

    /** {@inheritDoc} */
    @Override
    public void execute(List<String> parameters, OperationStatus status) {
        // Properties are extracted before redirection parsing, so a -D token is never taken as a
        // redirection target and is recognized even after an operator.
        Pair<List<String>, List<SystemProperty>> paramsAndSysProps = extractSystemVariables(parameters);
        List<SystemProperty> sysProps = paramsAndSysProps.getLast();

        // Messages from redirection setup and from the delegate go to commandStatus, not to the
        // caller's status.
        OperationStatus commandStatus = OperationStatus.getOkStatus();
        Pair<List<String>, BatchModeStreamRedirection> paramsAndRedirections = BatchModeStreamRedirection
                .setupStreamRedirection(paramsAndSysProps.getFirst(), commandStatus);
        BatchModeStreamRedirection streamRedirection = paramsAndRedirections.getLast();
        List<String> params = paramsAndRedirections.getFirst();
        params = filterWorkspaceParams(params);
        // Properties are set after redirection and -data handling and before the filter's init, so
        // an init that reads system properties sees this command's values. For a repeated name,
        // the last definition wins.
        sysProps.stream().forEach(prop -> prop.set());
        try {
            IErrorLogFilter filter = ErrorLog.INSTANCE.getFilter();
            if (filter == null) {
                filter = SystemPropertyBasedErrorLogFilter.getInstance();
                ErrorLog.INSTANCE.setFilter(filter);
            }
            filter.init();
            command.execute(params, commandStatus);
        } finally {
            // Anything short of absolutely OK is logged. Only a status that is not OK marks the
            // caller's status, and only while that status is still OK, so a run of failures adds a
            // single BATCH_MODE_EXECUTION_ERROR.
            if (!commandStatus.isAbsolutelyOk()) {
                ErrorLog.INSTANCE.log(commandStatus);
            }
            if (!commandStatus.isOk() && status.isOk()) {
                status.addStatus(ApplicationCoreOperationStatus.BATCH_MODE_EXECUTION_ERROR());
            }
            streamRedirection.resetRedirections();
            // Each previousValue was read in extractSystemVariables before any property of this
            // command was set, so even a repeated name is restored to its value from before the
            // command.
            Collections.reverse(sysProps);
            sysProps.stream().forEach(prop -> prop.reset());
        }
    }

    /**
     * Removes the -data option together with its value from the parameters
     * @param params the parameters of the batch command
     * @return the parameters without the -data option
     */
    private List<String> filterWorkspaceParams(List<String> params) {
        List<String> ret = new LinkedList<>();
        for (int i = 0; i < params.size(); ++i) {
            String param = params.get(i);
            if ("-data".equals(param)) {
                // A trailing -data with no value is dropped on its own.
                ++i; // skip value
            } else {
                ret.add(param);
            }
        }
        return ret;
    }

    /**
     * Extracts system variables from parameters
     * @param parameters parameter list that may contain system variable definitions
     * @return pair of parameters that remain without system variables and all extracted system
     *         variables
     */
    private Pair<List<String>, List<SystemProperty>> extractSystemVariables(List<String> parameters) {
        List<String> params = new LinkedList<>();
        List<SystemProperty> sysProps = new LinkedList<>();

        for (String parameter : parameters) {
            // The whole parameter must match: the name starts with a letter and the value must not
            // be empty. So -Dx= and -D1x=y stay ordinary parameters.
            Matcher matcher = SYSVAR_PATTERN.matcher(parameter);
            if (matcher.matches()) {
                sysProps.add(getSystemProperty(parameter));
            } else {
                params.add(parameter);
            }
        }
        return new Pair<>(params, sysProps);
    }

    /**
     * build a system property instance from the parameter
     * @param sysPropParameter assumed to be something like
     *        -D[a-zA-Z][a-zA-Z0-9._]*=(.+|"(.+)"|'(.+)')
     * @return the system property with name and value of sysPropParameter
     */
    private SystemProperty getSystemProperty(String sysPropParameter) {
        int eqPos = sysPropParameter.indexOf('=');
        // The name ends at the first '=' and the value is everything after it, so values may
        // contain '='. For example, -Dkey="a=b c" gives name key and value a=b c; the space
        // survived because the parser kept it inside the quotes.
        String name = sysPropParameter.substring(2, eqPos);
        String value = sysPropParameter.substring(eqPos + 1, sysPropParameter.length());
        Matcher matcher = QUOTED_VAL_PATTERN.matcher(value);
        // Stripping needs a quote character of either kind at both ends, and at least two
        // characters.
        if (matcher.matches()) {
            value = value.substring(1, value.length() - 1);
        }
        return new SystemProperty(name, value);
    }
}
