package lorlara.tresos.application.core.commandline.argumenthandlers;

import lorlara.tresos.lib2.util.Lists;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Parser for batch mode commands
 */
public class BatchModeParser {

    /** token that starts comments line */
    private static final String COMMENT_TOKEN = "#";

    /** concatenation token that signs that a command will be continued on the next line */
    private static final String CONCAT_TOKEN = "\\";

    /** default command that is used when a command is not known explicitly */
    private static final String DEFAULT_COMMAND = "tresos_cmd.bat";

    /** all supported registered commands */
    private static Set<String> registeredCommands = new HashSet<>();

    static {
        // Registered so that a line starting with tresos_cmd.bat and the same line without it
        // produce the same entry.
        registerCommand(DEFAULT_COMMAND);
    }

    /**
     * Container for saving the command line parts of an entry in the batch file
     */
    public static final class CommandAndArguments {
        /**
         * the command denoted by the entry or {@value #DEFAULT_COMMAND} through default
         * {@link #registerCommand(String) registration}
         */
        public final String command;

        /** the single arguments of the entry */
        public final List<String> arguments;

        /**
         * Construct new instance of given values
         * @param command the command to execute
         * @param arguments the arguments for the command
         */
        public CommandAndArguments(String command, List<String> arguments) {
            this.command = command;
            this.arguments = arguments;
        }

        /**
         * Strings instance representation
         */
        @Override
        public String toString() {
            return command + " " + Lists.join(arguments, ",");
        }
    }

    /**
     * Parses command lines from a file
     * @param file command line file to parse
     * @return a list of lists of arguments
     * @throws IOException if errors occur while accessing
     */
    public static List<CommandAndArguments> parse(File file) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
                BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

            return parse(reader);
        }
    }

    /**
     * Parses command lines from a stream
     * @param reader stream of command line(s)
     * @return list of lists (entry of argument) containing all commands found in stream already
     *         splitted by the commandlineprocessor
     * @throws IOException in case stream failed
     */
    private static List<CommandAndArguments> parse(BufferedReader reader) throws IOException {
        List<CommandAndArguments> ret = new LinkedList<>();
        for (String batchCommandLine = getBatchCommandLine(reader); batchCommandLine != null;
                batchCommandLine = getBatchCommandLine(reader)) {
            LinkedList<String> args = new LinkedList<>();
            for (String cmdArg : CommandLineSplitter.getElements(batchCommandLine)) {
                // Elements keep their quote characters and backslashes. Only surrounding
                // whitespace is trimmed, and unquoting is left to the consumer.
                args.add(cmdArg.trim());
            }
            if (!args.isEmpty()) {
                String command = args.getFirst();
                // The first element is matched exactly and case-sensitively. "tresos_cmd.bat
                // generate -p X" and "generate -p X" both give command tresos_cmd.bat with
                // arguments [generate, -p, X]. Registrations are static, so they affect every
                // later parse.
                if (registeredCommands.contains(command)) {
                    args.removeFirst();
                } else {
                    command = DEFAULT_COMMAND;
                }

                ret.add(new CommandAndArguments(command, args));
            }
        }
        return ret;
    }

    /** Builds the next batch command */
    private static String getBatchCommandLine(BufferedReader reader) throws IOException {
        boolean continueWithNextLine = false;

        StringBuilder buffer = new StringBuilder();
        do {
            String line = reader.readLine();

            if (line != null) {
                line = line.trim();
                boolean startsWithComment = line.startsWith(COMMENT_TOKEN);
                boolean endsWithConcat = line.endsWith(CONCAT_TOKEN);
                int lineLength = line.length();

                // Comment lines are skipped only before a command has started; a "#" line inside a
                // continuation is taken as text. A "#" later in a line is an ordinary character.
                boolean skip = buffer.length() == 0 && startsWithComment || lineLength == 0
                        || CONCAT_TOKEN.equals(line);

                if (!skip) {
                    // The trailing backslash is dropped and one space takes its place unless the
                    // text already ends with one. For example, "gen -p\" followed by "X" gives
                    // "gen -p X".
                    int charsToRead = lineLength - (endsWithConcat ? 1 : 0);

                    String charsToAdd = line.substring(0, charsToRead);
                    buffer.append(charsToAdd);

                    if (endsWithConcat && !charsToAdd.endsWith(" ")) {
                        buffer.append(" ");
                    }
                }

                // Leading blank and comment lines keep the loop reading. A blank line inside a
                // continuation ends the command, since it adds no text and has no trailing
                // backslash. A line holding only "\" is skipped but keeps the continuation open.
                continueWithNextLine = buffer.length() == 0 || endsWithConcat;
            } else {
                continueWithNextLine = false;
            }
        } while (continueWithNextLine);

        // At end of input, buffered text is returned even if its last line ended with a backslash.
        // Null signals that no command is left.
        return buffer.length() > 0 ? buffer.toString() : null;
    }

    /**
     * Adds a new command that must be recognized in the batch file. Commands are used as sentinel to
     * recognize if a batch command is denoting another command. If commands is omitted in the batch
     * file its {@value #DEFAULT_COMMAND} will be regarded.
     * @param command the command that may be found in a batch file
     */
    public static void registerCommand(String command) {
        registeredCommands.add(command);
    }

    /**
     * Splits a commandline into single parts
     */
    private static class CommandLineSplitter {

        /** marks whether this splitter is within a quoted string */
        private boolean inString = false;

        /** marks whether this splitter is within an escape sequence of following character */
        private boolean inEscape = false;

        /** the result the splitter will perform */
        private List<String> result = new LinkedList<>();

        /**
         * Splits a commandline into single parts
         * @param commandLine the commandline to split
         * @return a list of command line elements
         */
        public static List<String> getElements(String commandLine) {
            CommandLineSplitter parser = new CommandLineSplitter();
            parser.parse(commandLine);
            return parser.result;
        }

        /**
         * Splits the given commands into parts and supports escaped characters
         * @param commandLine
         */
        private void parse(String commandLine) {
            StringBuilder buffer = new StringBuilder();
            for (int charNr = 0; charNr < commandLine.length(); ++charNr) {
                char ch = commandLine.charAt(charNr);
                handleEscapeAndStringMarkers(ch);
                if (isArgumentDelimiter(ch)) {
                    addToResultAndClear(buffer);
                } else {
                    buffer.append(ch);
                }
            }
            addToResultAndClear(buffer);
        }

        /**
         * Adds last element to the result list
         * @param stringBuilder last element of commandline
         */
        private void addToResultAndClear(StringBuilder stringBuilder) {
            // Empty buffers are skipped, so runs of spaces or tabs never yield empty elements.
            if (stringBuilder.length() > 0) {
                result.add(stringBuilder.toString());
                stringBuilder.setLength(0);
            }
        }

        /**
         * Checks whether ch is a delimiter
         * @return true if the given ch is an delimiter
         */
        private boolean isArgumentDelimiter(char ch) {
            if (inString) {
                return false;
            }
            // Only space and tab separate elements, and only outside quotes.
            return ch == ' ' || ch == '\t';
        }

        /**
         * Handles escaping and string content
         * @param ch
         */
        private void handleEscapeAndStringMarkers(char ch) {
            // Two backslashes cancel each other, so a quote after them still toggles string mode.
            // A backslash protects only a quote; an escaped space still splits.
            if (ch == '\\') {
                inEscape = !inEscape;
            } else {
                if (!inEscape && (ch == '\"' || ch == '\'')) {
                    // Single and double quotes share one flag, so a ' can close a string opened by
                    // ". An unclosed quote makes the rest of the line one element.
                    inString = !inString;
                }
                inEscape = false;
            }
        }
    }
}
