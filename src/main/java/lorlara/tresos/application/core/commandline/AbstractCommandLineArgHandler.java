/*
 * Base class for command-line argument handlers that gives them shared static output helpers and
 * null defaults for the sub-mode queries. Info and warning text goes to one stream and errors to
 * another. Both start as the standard streams and are replaced at class load by the "Console"
 * streams of ConsoleService when those exist. All subclasses share the streams, which the static
 * setters can swap.
 */
package lorlara.tresos.application.core.commandline;

import lorlara.tresos.lib2.console.ConsoleService;
import lorlara.tresos.lib2.util.SystemProperties;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

public abstract class AbstractCommandLineArgHandler implements
        ICommandLineArgHandler {

    private static PrintStream s_infoOut = System.out;
    private static PrintStream s_errorOut = System.err;
    static {
        // A plain OutputStream is wrapped so that println can be used on it.
        OutputStream outputStream = ConsoleService.INSTANCE.getOutputStream("Console");
        if (outputStream != null) {
            s_infoOut = outputStream instanceof PrintStream ? (PrintStream)outputStream : new PrintStream(outputStream);
        }
        OutputStream errorStream = ConsoleService.INSTANCE.getErrorStream("Console");
        if (errorStream != null) {
            s_errorOut = errorStream instanceof PrintStream ? (PrintStream)errorStream : new PrintStream(errorStream);
        }
    }

    /**
     * Prints unless the "info" system property is false, and force skips that check. A null stream
     * silences all output.
     */
    protected static void doInfoOutput(String message, boolean force) {
        if (s_infoOut != null) {
            if (force || SystemProperties.getBoolean("info", true)) {
                s_infoOut.println(message);
            }
        }
    }

    protected static void doInfoOutput(String message) {
        if (s_infoOut != null ) {
            if (SystemProperties.getBoolean("info", true)) {
                s_infoOut.println(message);
            }
        }
    }

    /**
     * Warnings use the info stream but are gated by the "warning" property, which defaults to
     * true.
     */
    protected static void doWarningOutput(String message) {
        if (s_infoOut != null ) {
            if (SystemProperties.getBoolean("warning", true)) {
                s_infoOut.println(message);
            }
        }
    }

    /**
     * Errors are not filtered by any property; only a null stream suppresses them.
     */
    protected static void doErrorOutput(String message) {
        if (s_errorOut != null) {
            s_errorOut.println(message);
        }
    }

    public static void setInfoOutputStream(PrintStream stream) {
        s_infoOut = stream;
    }

    public static void setErrorOutputStream(PrintStream stream) {
        s_errorOut = stream;
    }

    public static PrintStream getErrorOutputStream() {
        return s_errorOut;
    }

    public static PrintStream getInfoOutputStream() {
        return s_infoOut;
    }

    /**
     * A null result makes CommandlineManager treat the handler as having no sub-modes, so its
     * sub-mode checks are skipped.
     */
    @Override
    public List<String> getSubModes(String command) {
        return null;
    }

    @Override
    public String getShortDescriptionForSubMode(String command,
            String handlersSubMode) {
        return null;
    }

    @Override
    public String getDetailedHelpForSubMode(String command, String subMode) {
        return null;
    }

}
