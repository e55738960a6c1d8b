/* Stand-in for the missing library lorlara.tresos.lib2: the arguments and options of a command. */
package lorlara.tresos.lib2.util;

import java.util.ArrayList;
import java.util.List;

public class CommandLineOptions {
    private final List<String> m_arguments = new ArrayList<>();
    private final List<String> m_options = new ArrayList<>();
    private final List<String> m_invalidOptions = new ArrayList<>();
    private final List<String> m_missingOptions = new ArrayList<>();
    private final int m_minArguments;
    private final int m_maxArguments;
    private final int m_maxOptions;

    /**
     * Tokens starting with '-' are options, named without the dash; a value option takes the next
     * token as its value. The other tokens are the arguments.
     * @param flagOptions options without a value, may be null
     * @param valueOptions options with a value, may be null
     * @param requiredOptions options that must be given, may be null
     * @param maxArguments the most arguments, -1 for no limit
     * @param maxOptions the most options, -1 for no limit
     * @param allowUnknownOptions if false, an option not in flagOptions or valueOptions is invalid
     */
    public CommandLineOptions(String[] args, String[] flagOptions, String[] valueOptions, String[] requiredOptions,
            int minArguments, int maxArguments, int maxOptions, boolean allowUnknownOptions) {
        m_minArguments = minArguments;
        m_maxArguments = maxArguments;
        m_maxOptions = maxOptions;
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("-")) {
                m_arguments.add(args[i]);
                continue;
            }
            String option = args[i].substring(1);
            m_options.add(option);
            if (valueOptions != null && Arrays.contains(valueOptions, option)) {
                i++;
            } else if (!allowUnknownOptions && (flagOptions == null || !Arrays.contains(flagOptions, option))) {
                m_invalidOptions.add(args[i]);
            }
        }
        for (String option : requiredOptions != null ? requiredOptions : new String[0]) {
            if (!m_options.contains(option)) {
                m_missingOptions.add("-" + option);
            }
        }
    }

    /** @return the argument at the index, or null */
    public String getArgumentAt(int index) {
        return index < m_arguments.size() ? m_arguments.get(index) : null;
    }

    public boolean hasOption(String option) {
        return m_options.contains(option);
    }

    /** @return true if the number of arguments is within the limits */
    public boolean checkArguments() {
        return m_arguments.size() >= m_minArguments && (m_maxArguments < 0 || m_arguments.size() <= m_maxArguments);
    }

    /** @return true if no option is invalid or missing and the number of options is within the limit */
    public boolean checkOptions() {
        return m_invalidOptions.isEmpty() && m_missingOptions.isEmpty()
                && (m_maxOptions < 0 || m_options.size() <= m_maxOptions);
    }

    public List<String> getInvalidOptions() {
        return m_invalidOptions;
    }

    public List<String> getMissingOptions() {
        return m_missingOptions;
    }
}
