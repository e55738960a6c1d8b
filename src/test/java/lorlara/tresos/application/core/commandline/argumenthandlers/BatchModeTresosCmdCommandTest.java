/*
 * Runs single batch entries in this JVM through BatchModeTresosCmdCommand, with a lambda standing
 * in for the command runner. The lambda records its parameters and the two test properties visible
 * during the call. It also prints to System.out and System.err so that redirection can be
 * observed. JUnit creates a new instance per test, so the lists and status start empty for each
 * test and are shared by the execute calls within it.
 */
package lorlara.tresos.application.core.commandline.argumenthandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.application.core.generated.operationstatus.ApplicationCoreOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Property, -data and redirection rules of one batch entry, with a delegate that records its call.
 */
public class BatchModeTresosCmdCommandTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> m_params = new ArrayList<>();
    private final List<String> m_seen = new ArrayList<>();
    private final OperationStatus m_status = OperationStatus.getOkStatus();

    private OperationStatus execute(String... parameters) {
        // Fails the entry only when the parameters contain "fail", by adding to the status it is
        // handed.
        new BatchModeTresosCmdCommand((params, okStatus) -> {
            m_params.addAll(params);
            m_seen.add(System.getProperty("batch.a") + " " + System.getProperty("batch.b"));
            System.out.print("out ");
            System.err.print("err ");
            if (params.contains("fail")) {
                okStatus.addStatus(ApplicationCoreOperationStatus.COMMAND_NOT_SUCCESSFUL("fail"));
            }
        }).execute(new ArrayList<>(Arrays.asList(parameters)), m_status);
        return m_status;
    }

    private String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    @Test
    public void propertiesAreSetWhileTheEntryRunsAndRestoredAfter() {
        System.setProperty("batch.b", "before");
        OperationStatus status = execute("-Dbatch.a=\"x=y z\"", "gen", "-Dbatch.b=1", "-Dbatch.b='2'", "-Dx=",
                "-D1x=y", "-data", "ws", "-p");
        // The quotes around the value are removed while its "=" and space are kept. Of the two
        // settings for batch.b, the later quoted '2' wins, and -D tokens after the command name
        // count too.
        assertEquals(Arrays.asList("x=y z 2"), m_seen);
        // "-Dx=" with an empty value and "-D1x=y" with a name that starts with a digit are not
        // taken as properties and reach the command. "-data ws" is dropped.
        assertEquals(Arrays.asList("gen", "-Dx=", "-D1x=y", "-p"), m_params);
        // A property absent before the entry is cleared again, and an existing one gets its old
        // value back.
        assertNull(System.getProperty("batch.a"));
        assertEquals("before", System.getProperty("batch.b"));
        assertTrue(status.isAbsolutelyOk());
    }

    @Test
    public void redirectionsWriteToFilesAndAreUndoneAfterTheEntry() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        File stdout = tmp.newFile();
        File both = tmp.newFile();
        Files.writeString(both.toPath(), "old ");
        // A separate ">" takes the next token as its file, and the stray "ignored" after it is
        // dropped. "&>>" attached to its path appends both streams.
        execute("gen", ">", stdout.getPath(), "ignored", "&>>" + both.getPath());
        assertEquals(Arrays.asList("gen"), m_params);
        assertEquals("out ", read(stdout));
        // Stdout reaches both targets: the ">" file gets "out ", and the appended file gets "out
        // err " after its old text.
        assertEquals("old out err ", read(both));
        // "2>" truncates the same file, so it holds only this entry's stderr.
        execute("gen", "2>", stdout.getPath());
        assertEquals("err ", read(stdout));
        // The original stream objects are back in place after each entry.
        assertSame(out, System.out);
        assertSame(err, System.err);
    }

    @Test
    public void failuresMarkTheCallersStatusOnce() throws Exception {
        // A redirection into a missing directory fails the entry and gives the caller's status
        // exactly one batch execution error child.
        OperationStatus status = execute("gen", "2>" + tmp.getRoot() + "/no/dir/x.txt");
        assertFalse(status.isOk());
        assertEquals(1, status.getChildren().size());
        assertEquals(ApplicationCoreOperationStatus.CODE_BATCH_MODE_EXECUTION_ERROR, status.getChildren().get(0).getCode());
        // A later failing entry leaves the child count at one.
        execute("fail");
        assertEquals(1, status.getChildren().size());
    }
}
