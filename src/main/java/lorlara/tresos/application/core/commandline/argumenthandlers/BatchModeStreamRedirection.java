package lorlara.tresos.application.core.commandline.argumenthandlers;

import lorlara.tresos.application.core.generated.operationstatus.ApplicationCoreOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.Pair;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class for enabling stream redirection in batch mode. The redirection is activated by
 * instantiating an object of this type. After batch command execution redirection must be stopped
 * with {@link #resetRedirections()}.
 */
class BatchModeStreamRedirection {

    /** Stream that may be redirected */
    private enum RedirectStreamMode {
        /** Redirects the standard output stream */
        STDOUT,
        /** Redirects the standard error stream */
        STDERR,
        /** Redirects the standard out and error stream to the same target */
        BOTH
    }

    /** Describes a redirected stream */
    private static class RedirectedStream {
        /** true if we want to append redirection stream instead of overwriting it */
        private final boolean isAppend;
        /** specifies which output stream is redirected */
        private final RedirectStreamMode stream;
        /** specifies the path to which stream will be redirected */
        private final String redirectToPath;

        /**
         * Creates a new RedirectedStream
         * @param isAppend true if the redirected stream will be appended to redirectToPath instead of
         *        overwriting it
         * @param stream specifies which output stream of the console is redirected
         * @param redirectToPath the path of the redirection target (may be absolute or relative to the
         *        workspace)
         */
        private RedirectedStream(boolean isAppend, RedirectStreamMode stream, String redirectToPath) {
            this.isAppend = isAppend;
            this.stream = stream;
            this.redirectToPath = redirectToPath;
        }
    }

    /** Defines a redirection operator */
    private static class RedirectionOperator {
        /** Symbol of the redirection operator that describes a redirection in batch command line */
        public final String operatorSymbol;
        /**
         * true if the redirected stream is appended to the target stream of the redirection operation
         * instead of overwriting it
         */
        public final boolean isAppend;
        /** the output stream to redirect to the file described be the operator symbol */
        public final RedirectStreamMode mode;

        /** Describes a redirection operator */
        public RedirectionOperator(String operatorSymbol, boolean isAppend, RedirectStreamMode mode) {
            this.operatorSymbol = operatorSymbol;
            this.isAppend = isAppend;
            this.mode = mode;
        }
    }

    /** Implements a redirecting console stream */
    private static class BatchModeStream extends OutputStream {

        /** the filestreams to write to */
        private final List<FileOutputStream> redirectStreams;

        /**
         * Creates a new BatchModeStream
         * @param redirectStreams the file streams to write into
         */
        public BatchModeStream(List<FileOutputStream> redirectStreams) {
            this.redirectStreams = new ArrayList<>(redirectStreams);
        }

        /** {@inheritDoc} */
        @Override
        public void write(int value) throws IOException {
            for (OutputStream stream : redirectStreams) {
                stream.write(value);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void flush() throws IOException {
            for (OutputStream stream : redirectStreams) {
                stream.flush();
            }
        }

        /** {@inheritDoc} */
        @Override
        public void close() throws IOException {
            for (OutputStream stream : redirectStreams) {
                stream.close();
            }
        }
    }

    /** the redirection operators that may be found in a batch command line */
    private static final List<RedirectionOperator> REDIRECTION_OPERATORS = Arrays.asList(
            new RedirectionOperator(">>", true, RedirectStreamMode.STDOUT),
            new RedirectionOperator(">", false, RedirectStreamMode.STDOUT),
            new RedirectionOperator("2>>", true, RedirectStreamMode.STDERR),
            new RedirectionOperator("2>", false, RedirectStreamMode.STDERR),
            new RedirectionOperator("&>>", true, RedirectStreamMode.BOTH),
            new RedirectionOperator("&>", false, RedirectStreamMode.BOTH));

    /**
     * the original standard out stream of System (the default is console output but it may be manually
     * redirected during operation)
     */
    private final PrintStream stdOutStreamOrig = System.out;

    /**
     * the original standard error printstream of System (the default is console but it may be
     * manually redirected during operation)
     */
    private final PrintStream stdErrStreamOrig = System.err;

    /**
     * Ctor: Creates a new BatchModeStreamRedirection
     * @param stdOutStreams output file streams to write to stdOut (may be empty list)
     * @param stdErrStreams output file streams to write to stdErr (may be empty list)
     */
    private BatchModeStreamRedirection(List<FileOutputStream> stdOutStreams, List<FileOutputStream> stdErrStreams) {
        // The saved originals come from field initializers, which run before this body. Reset
        // therefore restores whatever System.out and System.err were when this instance was
        // created. Redirection takes effect here, so every path that creates an instance must end
        // with resetRedirections.
        System.setOut(getNewStream(stdOutStreamOrig, stdOutStreams));
        System.setErr(getNewStream(stdErrStreamOrig, stdErrStreams));
    }

    /**
     * Resets redirections of System.out and System.err console streams to their original value and
     * calls close() on istances streams that differ from the original
     */
    public void resetRedirections() {
        // This compares with the saved originals, not with the streams set here, so whatever
        // stream is current at reset time is closed and replaced. When a target list was empty,
        // the original was kept and is neither closed nor replaced.
        if (stdOutStreamOrig != System.out) {
            // Closing the PrintStream flushes and closes all of its file streams. With &> the same
            // FileOutputStream is closed twice, and a second close of a closed stream has no
            // effect.
            System.out.close();
            System.setOut(stdOutStreamOrig);
        }
        if (stdErrStreamOrig != System.err) {
            System.err.close();
            System.setErr(stdErrStreamOrig);
        }
    }

    /**
     * Opens the file streams of the redirected streams
     * @param redirectedStreams the description of redirected streams
     * @param status the global operation state
     * @return a pair of stdout and stderr redirections
     */
    private static Pair<List<FileOutputStream>, List<FileOutputStream>> createStdOutAndStdErrStreams(
            List<RedirectedStream> redirectedStreams, OperationStatus status) {
        Pair<List<FileOutputStream>, List<FileOutputStream>> ret = new Pair<>(new LinkedList<FileOutputStream>(),
                new LinkedList<FileOutputStream>());
        for (RedirectedStream redirectedStream : redirectedStreams) {
            try {
                // When isAppend is false, an existing file is truncated. Relative targets resolve
                // against the workspace root.
                FileOutputStream fileStream = new FileOutputStream(getAbsolutePath(redirectedStream.redirectToPath),
                        redirectedStream.isAppend);
                // For &> one FileOutputStream goes into both lists, so stdout and stderr share one
                // file and one file position.
                if (redirectedStream.stream == RedirectStreamMode.BOTH
                        || redirectedStream.stream == RedirectStreamMode.STDOUT) {
                    ret.getFirst().add(fileStream);
                }
                if (redirectedStream.stream == RedirectStreamMode.BOTH
                        || redirectedStream.stream == RedirectStreamMode.STDERR) {
                    ret.getLast().add(fileStream);
                }
            } catch (FileNotFoundException ex) {
                // A target that cannot be opened is reported and skipped, and the other
                // redirections still apply. The exception message is not kept.
                status.addStatus(ApplicationCoreOperationStatus.STREAM_REDIRECTION_ERROR(redirectedStream.redirectToPath));
            }
        }
        return ret;

    }

    /**
     * Maps the redirectToPath to an absolute Path if this is not the case already
     * @param redirectToPath the Path describes the redirection target either absolute or relative to
     *        the workspace
     * @return the absolute version of redirectToPath
     */
    private static String getAbsolutePath(String redirectToPath) {
        String ret = redirectToPath;
        Path redirPath = Paths.get(redirectToPath);
        if (!redirPath.isAbsolute()) {
            ret = BatchModeHandler.getWorkspaceRelativePathAsAbsolute(redirPath).toString();
        }
        return ret;
    }

    /**
     * Extracts all redirection parameters and puts them into a stream redirection instance.
     * After execution of batch file command is done, instance may be used to reverse all the
     * redirections.
     * @param parameters the parameters of the batch command
     * @param status the operation status of batch script expanding
     * @return a pair of the parameters that remain after the redirection operators are removed and a
     *         new stream redirection instance
     */
    public static Pair<List<String>, BatchModeStreamRedirection> setupStreamRedirection(
            List<String> parameters, OperationStatus status) {
        List<RedirectedStream> redirectedStreams = new LinkedList<>();
        int redirectionStartIdx = -1;

        // The scan runs from the end backwards so that redirectionStartIdx ends at the first
        // operator. Every parameter from there on is cut, including ones that are not targets. For
        // example, [generate, -p, X, >, out.txt, 2>err.txt] leaves [generate, -p, X], sends stdout
        // to out.txt and sends stderr to err.txt.
        for (int i = parameters.size() - 1; i >= 0; --i) {
            String currParam = parameters.get(i);
            // The last parameter has no successor, so a separate operator there gets null as its
            // path.
            String nextParam = i >= parameters.size() - 1 ? null : parameters.get(i + 1);
            RedirectedStream redirection = getRedirection(currParam, nextParam, status);
            if (redirection != null) {
                redirectionStartIdx = i;
                redirectedStreams.add(redirection);
            }
        }

        // subList returns a view backed by parameters, not a copy.
        List<String> remainingParameters = redirectionStartIdx >= 0
                ? parameters.subList(0, redirectionStartIdx)
                : parameters;

        Pair<List<FileOutputStream>, List<FileOutputStream>> stdOutAndStdErrStreams = createStdOutAndStdErrStreams(
                redirectedStreams, status);

        return new Pair<>(remainingParameters,
                new BatchModeStreamRedirection(stdOutAndStdErrStreams.getFirst(), stdOutAndStdErrStreams.getLast()));
    }

    /**
     * Creates a new decorated stream for redirection
     * @param origStream the current output stream that shall be redirected to a different target file
     *        (absolute or relative to workspace) if redirectStreams is not empty
     * @param redirectStreams filestreams of redirection targets
     * @return the new output stream, for which writes are redirected to a filestream
     */
    private PrintStream getNewStream(PrintStream origStream, List<FileOutputStream> redirectStreams) {
        // When one stream has several targets, each of them receives every byte.
        return redirectStreams.isEmpty() ? origStream : new PrintStream(new BatchModeStream(redirectStreams));
    }

    /**
     * Builds a redirection instance from parameters before or after redirection operator
     * @param param parameter from batch command that SHOULD contain a redirection operator
     * @param nextParam next parameter of parameter list
     * @param status containing all errors that occurred since the start of the batch mode operation
     *        (and error log capturing)
     * @return the redirection described or null if redirection operations fails
     */
    private static RedirectedStream getRedirection(String param, String nextParam, OperationStatus status) {
        RedirectedStream ret = null;
        RedirectionOperator op = getRedirectionOperator(param);
        if (op != null) {
            String restOfParam = param.substring(op.operatorSymbol.length());
            // A glued form such as 2>err.txt takes its path from the same token and ignores
            // nextParam. A bare operator takes the following token as its path, whatever that
            // token is.
            String filePath = restOfParam.isEmpty() ? nextParam : restOfParam;
            if (filePath != null) {
                ret = new RedirectedStream(op.isAppend, op.mode, filePath);
            } else {
                status.addStatus(ApplicationCoreOperationStatus.STREAM_REDIRECTION_ERROR("<undefined>"));
            }
        }
        return ret;
    }

    /**
     * Determines whether the head of param is a redirection operator
     * @param parameter parameter which may or may not start with a redirection operator
     * @return the rerirection operator that denotes a redirection from the given start of parameter
     *         string, null if no redirection operator is found
     */
    private static RedirectionOperator getRedirectionOperator(String parameter) {
        RedirectionOperator ret = null;
        // The first match wins, so in REDIRECTION_OPERATORS the longer symbols must stay before
        // their prefixes. With > listed before >>, the token ">>log" would become an overwrite of
        // ">log". Detection is by prefix only: any parameter starting with >, 2> or &> counts. A
        // quoted one does not, because the parser keeps the leading quote character.
        for (RedirectionOperator op : REDIRECTION_OPERATORS) {
            if (parameter.startsWith(op.operatorSymbol)) {
                ret = op;
                break;
            }
        }
        return ret;
    }
}
