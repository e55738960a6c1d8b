/*
 * Runs the launcher script as a separate process with its own -data workspace, and returns the
 * exit code together with the full stdout and stderr text. runWith puts JAVA_OPTS and
 * TRESOS_CMD_BUNDLES into the child's environment only when they are non-null; otherwise the child
 * inherits whatever the test JVM has. run is the shorthand that sets neither. The tests use the
 * result's toString as the assertion message, so a failure shows everything the script printed.
 */
package lorlara.tresos.application.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the program through tresos_cmd.sh as the README does, in a workspace of its own.
 */
public class TresosCmd {
    public final int exitCode;
    public final String out;
    public final String err;

    private TresosCmd(int exitCode, String out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    /** The test fragment, for TRESOS_CMD_BUNDLES */
    public static final String FRAGMENT = "target/test-classes";

    /**
     * @param workspace given as -data
     * @param javaOpts JAVA_OPTS, may be null
     * @param bundles TRESOS_CMD_BUNDLES, may be null
     */
    public static TresosCmd runWith(File workspace, String javaOpts, String bundles, String... args)
            throws IOException, InterruptedException {
        // No working directory is set on the builder, so "./tresos_cmd.sh" resolves against the
        // test JVM's current directory. The workspace comes first and the caller's arguments
        // follow it.
        List<String> command = new ArrayList<>(Arrays.asList("./tresos_cmd.sh", "-data", workspace.getPath()));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        if (javaOpts != null) {
            builder.environment().put("JAVA_OPTS", javaOpts);
        }
        if (bundles != null) {
            builder.environment().put("TRESOS_CMD_BUNDLES", bundles);
        }
        // Writing to files instead of pipes means the child cannot stall on a full pipe while
        // waitFor blocks.
        File out = File.createTempFile("out", ".txt");
        File err = File.createTempFile("err", ".txt");
        try {
            int exitCode = builder.redirectOutput(out).redirectError(err).start().waitFor();
            return new TresosCmd(exitCode, read(out), read(err));
        } finally {
            out.delete();
            err.delete();
        }
    }

    public static TresosCmd run(File workspace, String... args) throws IOException, InterruptedException {
        return runWith(workspace, null, null, args);
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    @Override
    public String toString() {
        return "exit " + exitCode + "\n--- out\n" + out + "--- err\n" + err;
    }
}
