/*
 * Runs the launcher with the fragment on TRESOS_CMD_BUNDLES and checks, from the child's exit code
 * and output, how contributed commands are listed, run, combined and filtered. TestArgHandler
 * drives the behaviour: each registered instance reads its action from the arguments, so one
 * command line steers several handlers at once. Every run gets a fresh workspace, and assertRun
 * searches stdout and stderr joined together.
 */
package lorlara.tresos.application.core.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.application.core.TresosCmd;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Commands that the test fragment contributes through the argument-handler extension point.
 */
public class ArgumentHandlerExtensionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TresosCmd run(String javaOpts, String... args) throws Exception {
        return TresosCmd.runWith(tmp.newFolder(), javaOpts, TresosCmd.FRAGMENT, args);
    }

    private void assertRun(int exitCode, String expected, String javaOpts, String... args) throws Exception {
        TresosCmd cmd = run(javaOpts, args);
        assertEquals(cmd.toString(), exitCode, cmd.exitCode);
        assertTrue(cmd.toString(), (cmd.out + cmd.err).contains(expected));
    }

    @Test
    public void usageListsTheCommandsOfModeCmdAndSkipsBrokenHandlers() throws Exception {
        TresosCmd help = run(null, "help");
        assertEquals(help.toString(), 0, help.exitCode);
        // The block must appear in stderr with these exact blank lines. This pins the order of the
        // commands, and it shows that a handler whose class cannot be created gets an ERROR line
        // in the listing rather than ending the help.
        assertTrue(help.toString(), help.err.contains("\nbatch:       Runs the commands listed in a batch file.\n\n"
                + "ERROR: java.lang.IllegalStateException: Failed to instantiate ArgumentHandler\n\n"
                + "custom:      Test handler x,<custom>\n\nmodes:       Test handler two,one\n\n"
                + "multi:       Test handler 0\nmulti:       Test handler 1\n\nopts:        Test handler 0\n"));
        assertFalse(help.toString(), help.err.contains("guionly"));
        assertRun(1, "ERROR: Unknown command 'guionly'.", null, "guionly");
        TresosCmd broken = run(null, "broken");
        assertEquals(broken.toString(), 1, broken.exitCode);
        assertTrue(broken.toString(), broken.err.contains("Failed to instantiate ArgumentHandler"));
    }

    @Test
    public void everyHandlerRunsAndTheExitCodeFollowsTheRules() throws Exception {
        // Both "multi" instances run on the same arguments: instance 0 reads "1" and instance 1
        // reads "2". The exit must be 1, with both "runs" lines printed in instance order.
        assertRun(1, "multi 0 runs [1, 2]\nmulti 1 runs [1, 2]\n", null, "multi", "1", "2");
        // Codes 2 and 3 give exit 3 while the summary counts no errors, so a nonzero code alone is
        // not counted as an error.
        assertRun(3, "\n0 errors, 0 warnings\n", null, "multi", "2", "3");
        assertRun(3, "multi 1 runs", null, "multi", "3", "2");
        // Instance 1 reads "warning" and adds a warning status for code x. This keeps exit 0 but
        // appears in the summary.
        TresosCmd warning = run(null, "multi", "0", "warning");
        assertEquals(warning.toString(), 0, warning.exitCode);
        assertTrue(warning.toString(), warning.err.contains("WARNING APPC_3: Messages with code x are filtered."));
        assertTrue(warning.toString(), warning.out.endsWith("\n0 errors, 1 warnings\n"));
        // An entry written straight to the error log, not to the status, still makes the exit 1
        // and counts as an error.
        TresosCmd logged = run(null, "multi", "0", "logged");
        assertEquals(logged.toString(), 1, logged.exitCode);
        assertTrue(logged.toString(), logged.err.contains("ERROR APPC_7: Cannot redirect the output to 'y'."));
        assertTrue(logged.toString(), logged.out.endsWith("\n1 errors, 0 warnings\n"));
        assertRun(1, "ERROR APPC_6", null, "multi", "0", "error");
    }

    @Test
    public void helpAndOptionChecksOfAHandler() throws Exception {
        assertRun(1, "Detailed help of multi 0\n", null, "multi", "-h");
        assertRun(1, "ERROR: Missing option '-key'.", null, "opts");
        TresosCmd invalid = run(null, "opts", "-key", "v", "-bogus");
        assertEquals(invalid.toString(), 1, invalid.exitCode);
        assertTrue(invalid.toString(), invalid.err.startsWith("ERROR: Invalid option '-bogus'.\n\nDetailed help of opts 0"));
        // The handler receives -key, v and -flag unchanged. Its action token "-key" is not a
        // number, so it returns 0.
        assertRun(0, "opts 0 runs [-key, v, -flag]", null, "opts", "-key", "v", "-flag");
    }

    @Test
    public void subModes() throws Exception {
        // The listing shows the sub-modes in ascending order, although getSubModes returns them as
        // two,one.
        String modes = "ERROR: Unknown mode for command modes\nAvailable modes:\n----------------\n"
                + "modes one:         Mode one\nmodes two:         Mode two\n";
        assertRun(0, modes, null, "modes");
        assertRun(0, modes, null, "modes", "three");
        assertRun(1, "Detailed help of mode one\n", null, "modes", "one", "-h");
        assertRun(0, "modes two,one runs [one]", null, "modes", "one");
        // Data "x,<custom>" declares the sub-modes x and <custom>, and an argument matching
        // neither still runs the handler.
        assertRun(0, "custom x,<custom> runs [anything]", null, "custom", "anything");
    }

    @Test
    public void outputHelpersFollowInfoAndWarningProperties() throws Exception {
        TresosCmd all = run(null, "multi", "output");
        assertTrue(all.toString(), all.out.contains("\ninfo\nforced info\nwarning\n"));
        assertTrue(all.toString(), all.err.contains("error\n"));
        // With both properties false, only the forced info line reaches stdout, since even the
        // "runs" lines vanish. Error output is unaffected.
        TresosCmd quiet = run("-Dinfo=false -Dwarning=false", "multi", "output");
        assertTrue(quiet.toString(), quiet.out.startsWith("forced info\n\n0 errors"));
        assertTrue(quiet.toString(), quiet.err.contains("error\n"));

        File ws = tmp.newFolder();
        Files.writeString(new File(ws, "jobs.txt").toPath(), "-Dinfo=false multi output > o.txt 2> e.txt\nmulti 0\n");
        TresosCmd batch = TresosCmd.runWith(ws, null, TresosCmd.FRAGMENT, "batch", "jobs.txt");
        assertEquals(batch.toString(), 0, batch.exitCode);
        String out = Files.readString(new File(ws, "o.txt").toPath());
        assertTrue(out, out.startsWith("forced info\nwarning\n"));
        assertFalse(out, out.contains("\ninfo\n") || out.contains("runs [output]"));
        assertEquals("error\n", Files.readString(new File(ws, "e.txt").toPath()));
        // The first entry's property and redirections held only for that entry. So the second
        // entry's info line opens the batch's own stdout, and the batch's stderr receives no
        // "error".
        assertTrue(batch.toString(), batch.out.startsWith("multi 0 runs [0]"));
        assertFalse(batch.toString(), batch.err.contains("error"));
    }
}
