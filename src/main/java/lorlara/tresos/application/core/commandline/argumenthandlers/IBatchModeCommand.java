package lorlara.tresos.application.core.commandline.argumenthandlers;

import lorlara.tresos.lib2.util.OperationStatus;

import java.util.List;

/**
 * Interface for a delegation command implementation for tresos_cmd.bat
 */
public interface IBatchModeCommand {
    /**
     * Executes a command
     * @param parameters parameters of the batch mode command
     * @param status operation status of batch mode command
     */
    void execute(List<String> parameters, OperationStatus status);
}
