/*
 * Checks the error-log filter driven by system properties in two ways. In a child process, filter
 * properties given in JAVA_OPTS must produce the summary warnings and hide what they name. In this
 * JVM, select is checked against severities and codes. The in-process test changes the shared
 * singleton, so clearProperties removes its properties and runs init again after each test.
 */
package lorlara.tresos.application.core.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.application.core.TresosCmd;
import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemPropertyBasedErrorLogFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Without this reset, the singleton would keep filtering in any later test in this JVM.
     */
    @After
    public void clearProperties() {
        System.clearProperty("info");
        System.clearProperty("msgAPPC_9");
        SystemPropertyBasedErrorLogFilter.getInstance().init();
    }

    @Test
    public void propertiesFilterMessagesAndAreListed() throws Exception {
        // The severity and code summaries open stderr and are shown although they are warnings.
        // The APPC_1 warning for "-x" is absent because warnings are filtered.
        TresosCmd cmd = TresosCmd.runWith(tmp.newFolder(), "-Dinfo=false -Dwarning=false -DmsgAPPC_4=false", null, "-x", "help");
        assertEquals(cmd.toString(), 0, cmd.exitCode);
        assertTrue(cmd.toString(), cmd.err.startsWith("WARNING APPC_2: Messages of severity INFO, WARNING are filtered.\n"
                + "WARNING APPC_3: Messages with code APPC_4 are filtered.\nUsage:"));
        // Filtering APPC_1 by code hides the "-x" warning, but the APPC_3 notice about it still
        // shows.
        TresosCmd code = TresosCmd.runWith(tmp.newFolder(), "-DmsgAPPC_1=false", null, "-x", "help");
        assertTrue(code.toString(), code.err.startsWith("WARNING APPC_3: Messages with code APPC_1 are filtered.\nUsage:"));
    }

    @Test
    public void errorsAndOkAlwaysPass() {
        System.setProperty("info", "false");
        System.setProperty("msgAPPC_9", "false");
        SystemPropertyBasedErrorLogFilter filter = SystemPropertyBasedErrorLogFilter.getInstance();
        filter.init();
        // With info=false and msgAPPC_9=false, severities 4 and 0 pass even with code APPC_9.
        // Severity 2 is dropped only with APPC_9, and severity 1 is dropped with APPC_8 too.
        assertTrue(filter.select(new ErrorLogEntry(4, "APPC_9", "")));
        assertTrue(filter.select(new ErrorLogEntry(0, "APPC_9", "")));
        assertFalse(filter.select(new ErrorLogEntry(2, "APPC_9", "")));
        assertTrue(filter.select(new ErrorLogEntry(2, "APPC_8", "")));
        assertFalse(filter.select(new ErrorLogEntry(1, "APPC_8", "")));
    }
}
