/*
 * Runs the launcher without the fragment and checks the top-level usage: every help spelling, no
 * command, an unknown command, and a dash token before the command. Each case asserts the exit
 * code and how stderr, where the usage goes, begins.
 */
package lorlara.tresos.application.core.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.application.core.TresosCmd;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Usage, help and wrong input at the top level.
 */
public class CommandlineApplicationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String USAGE = "Usage: tresos_cmd.bat <command> [<arguments>]";
    private static final String BATCH_LINE = "batch:       Runs the commands listed in a batch file.";

    @Test
    public void helpListsWorkspaceUsageAndCommands() throws Exception {
        File workspace = tmp.newFolder();
        // All six spellings must behave alike: exit 0, usage on stderr and the Workspace line on
        // stdout. They share one workspace.
        for (String help : new String[] { "help", "-h", "--help", "-help", "-?", "\\?" }) {
            TresosCmd cmd = TresosCmd.run(workspace, help);
            assertEquals(cmd.toString(), 0, cmd.exitCode);
            // The printed path must be exactly the -data argument TresosCmd passed.
            assertTrue(cmd.toString(), cmd.out.contains("Workspace: " + workspace.getPath()));
            assertTrue(cmd.toString(), cmd.err.startsWith(USAGE));
            assertTrue(cmd.toString(), cmd.err.contains("\n" + BATCH_LINE + "\n"));
        }
        // No command at all prints the same usage but exits with 1, unlike an explicit help.
        TresosCmd noCommand = TresosCmd.run(workspace);
        assertEquals(noCommand.toString(), 1, noCommand.exitCode);
        assertTrue(noCommand.toString(), noCommand.err.startsWith(USAGE));
    }

    @Test
    public void unknownCommandFailsWithUsage() throws Exception {
        TresosCmd cmd = TresosCmd.run(tmp.newFolder(), "nosuch");
        assertEquals(cmd.toString(), 1, cmd.exitCode);
        assertTrue(cmd.toString(), cmd.err.startsWith("ERROR: Unknown command 'nosuch'.\n\n" + USAGE));
    }

    @Test
    public void dashTokenBeforeCommandIsWarnedAndSkipped() throws Exception {
        // The unknown "-x" yields warning APPC_1 ahead of the usage, and "help" still runs with
        // exit 0.
        TresosCmd cmd = TresosCmd.run(tmp.newFolder(), "-x", "help");
        assertEquals(cmd.toString(), 0, cmd.exitCode);
        assertTrue(cmd.toString(), cmd.err.startsWith("WARNING APPC_1: Unknown command line parameter '-x' is ignored.\n" + USAGE));
    }
}
