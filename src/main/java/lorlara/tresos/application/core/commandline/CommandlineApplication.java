package lorlara.tresos.application.core.commandline;

import lorlara.tresos.application.core.IConstants;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.platform.IExitCode;
import lorlara.tresos.lib2.util.Pair;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The command-line program: runs the command given by the application arguments in mode
 * IConstants.MODE_CMD and returns its exit code.
 */
public class CommandlineApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // logged before the filter is set, so that -Dwarning=false does not hide it
        SystemPropertyBasedErrorLogFilter.getInstance().logWarningAboutFilteredMessages();
        if (ErrorLog.INSTANCE.getFilter() == null) {
            ErrorLog.INSTANCE.setFilter(SystemPropertyBasedErrorLogFilter.getInstance());
        }
        // sets the default workspace, ./workspace, when -data is not given
        Platform.getInstanceLocation().getURL();
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        CommandlineManager manager = new CommandlineManager();
        Pair<String, List<String>> commandData = manager.processCommandline(IConstants.EXECUTABLE_CMD, IConstants.MODE_CMD, args);
        if (commandData == CommandlineManager.HELP_GIVEN) {
            return IExitCode.OK;
        }
        return commandData == null ? 1 : manager.runCommand(IConstants.MODE_CMD, commandData);
    }

    @Override
    public void stop() {
    }
}
