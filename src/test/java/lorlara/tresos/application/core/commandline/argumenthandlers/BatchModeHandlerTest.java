/*
 * Runs the batch command through the launcher against batch files written into a fresh workspace,
 * then reads the redirection targets back from that workspace. It covers how entries are split and
 * run, what their properties and redirections do, and stopping or continuing after a failed entry.
 * It also covers the errors for a missing file, a bad redirection target and bad options. Both the
 * batch file name and the redirection targets are expected to resolve against the workspace.
 */
package lorlara.tresos.application.core.commandline.argumenthandlers;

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
 * The batch command, started through tresos_cmd.sh.
 */
public class BatchModeHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    private String read(File dir, String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    @Test
    public void runsEntriesWithPropertiesRedirectionAndNestedBatch() throws Exception {
        File ws = tmp.newFolder();
        write(ws, "inner.txt", "help > inner.out\n");
        // In order: a comment; an entry continued onto the next line with stderr to usage.txt; a
        // blank line; an entry with warnings off appending to usage.txt; one that filters APPC_1,
        // carries its own -data and sends both streams to both.txt; one appending both streams
        // there; and a nested batch.
        write(ws, "jobs.txt", "# a comment\n"
                + "tresos_cmd.bat help \\\n  2> usage.txt\n"
                + "\n"
                + "-Dwarning=false -x help 2>> usage.txt\n"
                + "-DmsgAPPC_1=false -y -data /nowhere help &> both.txt\n"
                + "-z help &>> both.txt\n"
                + "batch inner.txt\n");
        TresosCmd cmd = TresosCmd.run(ws, "batch", "jobs.txt");
        assertEquals(cmd.toString(), 0, cmd.exitCode);
        // Three entries carry unknown dash tokens, but two of them filter that warning, so one
        // warning remains in the summary.
        assertTrue(cmd.toString(), cmd.out.endsWith("\n0 errors, 1 warnings\n"));
        String usage = read(ws, "usage.txt");
        assertTrue(usage, usage.startsWith("Usage: tresos_cmd.bat"));
        // Splitting on "Usage:" gives one piece more than there are usages, hence the minus one.
        // Both help entries wrote here, the second by appending.
        assertEquals(usage, 2, usage.split("Usage:").length - 1);
        assertFalse(usage, usage.contains("APPC_1"));
        String both = read(ws, "both.txt");
        // The entry's own "-data /nowhere" is dropped, so the workspace stays the batch's.
        assertTrue(both, both.contains("Workspace: " + ws.getPath()));
        // "-y" is hidden by msgAPPC_1=false. "-z" on the next entry warns again because that
        // property held only for its own entry.
        assertFalse(both, both.contains("'-y'"));
        assertTrue(both, both.contains("WARNING APPC_1: Unknown command line parameter '-z' is ignored."));
        assertTrue(read(ws, "inner.out").contains("Workspace: " + ws.getPath()));
    }

    @Test
    public void failingEntryStopsTheBatchUnlessContinueOnError() throws Exception {
        File ws = tmp.newFolder();
        write(ws, "jobs.txt", "nosuch\nhelp > after.txt\n");
        TresosCmd stopped = TresosCmd.run(ws, "batch", "jobs.txt");
        assertEquals(stopped.toString(), 1, stopped.exitCode);
        assertTrue(stopped.toString(), stopped.err.contains("ERROR: Unknown command 'nosuch'."));
        assertTrue(stopped.toString(), stopped.err.contains("ERROR APPC_5: Command 'nosuch' was not successful.\n"
                + "ERROR APPC_6: Batch mode execution failed.\n"));
        // Three error lines appear, but the summary counts two.
        assertTrue(stopped.toString(), stopped.out.endsWith("\n2 errors, 0 warnings\n"));
        // The batch stops at the failed entry, so the next one never creates after.txt.
        assertFalse(new File(ws, "after.txt").exists());

        // -continueOnError after the file name lets later entries run, but the exit stays 1
        // because of the earlier failure.
        TresosCmd continued = TresosCmd.run(ws, "batch", "jobs.txt", "-continueOnError");
        assertEquals(continued.toString(), 1, continued.exitCode);
        assertTrue(new File(ws, "after.txt").exists());
    }

    @Test
    public void reportsBadFileRedirectionAndOptions() throws Exception {
        File ws = tmp.newFolder();
        TresosCmd missing = TresosCmd.run(ws, "batch", "missing.txt");
        assertEquals(missing.toString(), 1, missing.exitCode);
        // The message names the batch file's path resolved inside the workspace.
        assertTrue(missing.toString(), missing.err.contains("ERROR APPC_4: Cannot read the batch file '"
                + new File(ws, "missing.txt").getPath() + "'"));

        write(ws, "jobs.txt", "help 2> " + ws.getPath() + "/no/such/dir/x.txt\n");
        TresosCmd redirect = TresosCmd.run(ws, "batch", "jobs.txt");
        assertEquals(redirect.toString(), 1, redirect.exitCode);
        assertTrue(redirect.toString(), redirect.err.contains("ERROR APPC_7: Cannot redirect the output to '"));

        TresosCmd help = TresosCmd.run(ws, "batch", "-h");
        assertTrue(help.toString(), help.err.contains("batch <file> [-continueOnError]"));
        // Without a file, the syntax line is printed and the exit is 1.
        TresosCmd noFile = TresosCmd.run(ws, "batch");
        assertEquals(noFile.toString(), 1, noFile.exitCode);
        assertTrue(noFile.toString(), noFile.err.contains("batch <file> [-continueOnError]"));
        TresosCmd bogus = TresosCmd.run(ws, "batch", "jobs.txt", "-bogus");
        assertEquals(bogus.toString(), 1, bogus.exitCode);
        assertTrue(bogus.toString(), bogus.err.startsWith("ERROR: Invalid option '-bogus'."));
    }
}
