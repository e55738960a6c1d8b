package lorlara.tresos.application.core.commandline;

import lorlara.tresos.application.core.IConstants;
import lorlara.tresos.lib2.platform.ExtensionManager;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Class providing information for a CommandLineArgHandler
 * extension in the application.
 */
public class CommandlineRegistry {

    /**
     * Element and attribute names expected by the argument handler extension point.
     */
    private final static String ARGUMENT_HANDLER_TAG = "argument-handler";
    private final static String MODE_ATTR = "mode";
    private final static String CLASS_ATTR = "class";
    private final static String ARGUMENT_TAG = "argument";
    private final static String NAME_ATTR = "name";

    /**
     * The identifying element for this object
     */
    private IConfigurationElement m_element = null;

    /**
     * The tresos_* mode that this handler supports. Defaults to null (i.e. all modes).
     */
    private String m_mode = null;

    /**
     * The commands that this handler supports.
     */
    private HashSet<String> m_commands = new HashSet<String>();

    /**
     * A "cached" instance of the CommandLineArgHandler if one has already been created.
     */
    private ICommandLineArgHandler m_handler = null;

    /**
     * Returns an array of all registered CommandLineArgHandlers.
     *
     * @return an array of all registered CommandLineArgHandlers, the array is empty if none is registered.
     */
    public static CommandlineRegistry[] getRegistrations() {
        // build an array of elements that we return
        IExtensionRegistry xr = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = xr.getConfigurationElementsFor(IConstants.ARGUMENT_HANDLER_EXTENSION_POINT);

        Vector<CommandlineRegistry> v = new Vector<CommandlineRegistry>();
        for (IConfigurationElement elt : elements) {
            CommandlineRegistry reg = new CommandlineRegistry(elt);
            // Extensions whose class needs an inactive optional plug-in are skipped, so their
            // commands are neither listed nor run.
            if (!reg.hasUnresolvedOptionalDependency()) {
                v.add(reg);
            }
        }
        return v.toArray(new CommandlineRegistry[0]);
    }

    /**
     * Returns an array of all registered CommandLineArgHandlers.
     *
     * @param mode the mode to support, e.g. "cmd" or "gui"
     * @param command the command to support
     * @return an array of all registered CommandLineArgHandlers, the array is empty if none is registered.
     */
    public static CommandlineRegistry[] getRegistrations(String mode, String command) {
        // build an array of elements that we return
        IExtensionRegistry xr = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = xr.getConfigurationElementsFor(IConstants.ARGUMENT_HANDLER_EXTENSION_POINT);

        Vector<CommandlineRegistry> v = new Vector<CommandlineRegistry>();
        for (IConfigurationElement elt : elements) {
            CommandlineRegistry reg = new CommandlineRegistry(elt);
            if (reg.hasUnresolvedOptionalDependency()) {
                continue;
            }
            // A null mode (attribute missing or empty) matches every mode. A null command matches
            // nothing, because every registered name is non-empty.
            if ((reg.getMode() == null || reg.getMode().equals(mode)) && reg.supportsCommand(command)) {
                v.add(reg);
            }
        }
        return v.toArray(new CommandlineRegistry[0]);
    }

    /**
     * Returns an array of all known commands for the given mode or for all modes.
     *
     * @param mode the mode to support, e.g. "cmd" or "gui"
     * @return an array of all known commands for the requested mode or for all modes. The array is empty if no command is known.
     */
    public static String[] getKnownCommands(String mode) {
        // build an array of elements that we return
        IExtensionRegistry xr = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = xr.getConfigurationElementsFor(IConstants.ARGUMENT_HANDLER_EXTENSION_POINT);

        // A set, so that a command declared by several handlers is listed once.
        HashSet<String> v = new HashSet<String>();
        for (IConfigurationElement elt : elements) {
            CommandlineRegistry reg = new CommandlineRegistry(elt);
            if (reg.hasUnresolvedOptionalDependency()) {
                continue;
            }
            if (reg.getMode() == null || reg.getMode().equals(mode)) {
                v.addAll(reg.getCommands());
            }
        }
        return v.toArray(new String[0]);
    }

    /**
     * Initializes this registry with all information
     * from the given IConfigurationElement.
     *
     * @param elt the given IConfigurationElement, has to be "argument-handler"
     */
    private CommandlineRegistry(IConfigurationElement elt) {
        // Rejects elements not tagged "argument-handler" and arguments without a name. An empty
        // mode attribute is normalised to null, meaning all modes.
        if (!ARGUMENT_HANDLER_TAG.equals(elt.getName())) {
            throw new IllegalStateException("Wrong tag " + elt.getName());
        }
        m_mode = elt.getAttribute(MODE_ATTR);
        if ("".equals(m_mode)) {
            m_mode = null;
        }
        m_element = elt;
        for (IConfigurationElement argument : elt.getChildren(ARGUMENT_TAG)) {
            String name = argument.getAttribute(NAME_ATTR);
            if (name == null || "".equals(name)) {
                throw new IllegalStateException("Missing attribute name");
            }
            // Duplicate argument names collapse into one command.
            m_commands.add(name);
        }
    }

    /**
     * Returns the set of commands that this ArgHandler supports.
     *
     * @return the set of commands that this ArgHandler supports.
     */
    public Set<String> getCommands() {
        // Returns the internal set itself, so changes to it affect this registration.
        return m_commands;
    }

    public String getMode() {
        return m_mode;
    }

    /**
     * Returns if this ArgHandler supports the given command.
     *
     * @param command the command to check
     * @return if true if this ArgHandler supports the given command, false otherwise.
     */
    public boolean supportsCommand(String command) {
        return m_commands.contains(command);
    }

    /**
     * @return creates and returns an ICommandLineArgHandler for this extension
     */
    public ICommandLineArgHandler createArgumentHandler() {
        // we only try to create the handler once
        if (m_handler != null) {
            // The cache is per registry object. getRegistrations builds new objects on every call,
            // so each lookup creates fresh handler instances.
            return m_handler;
        }
        // try to create the handler
        Object o;
        try {
            // Every failure surfaces as IllegalStateException. Callers catch it as Exception, log
            // it and skip the handler.
            o = m_element.createExecutableExtension(CLASS_ATTR);
        } catch (CoreException e) {
            throw new IllegalStateException("Failed to instantiate ArgumentHandler", e);
        }
        if (o == null) {
            throw new IllegalStateException("Missing class attribute");
        }
        if (!(o instanceof ICommandLineArgHandler)) {
            throw new IllegalStateException("Class does not implement ICommandLineArgHandler");
        }
        return m_handler = (ICommandLineArgHandler) o;
    }

    /**
     * Checks, if this commandline registry refers to an optional plugin that is not active.
     *
     * @return true, if an optional plugin is not active
     */
    private boolean hasUnresolvedOptionalDependency() {
        // Checks whether the class attribute points into a missing optional plug-in.
        return ExtensionManager.executableExtensionRequiresMissingOptionalPlugin(m_element, CLASS_ATTR);
    }
}
