/*
 * Implements the "variant" command. It prints the product variant from the ProductVariants
 * singleton and the product information from the default PlugInApplicationCore as key=value lines
 * on stdout. ProductVariantsTest matches these lines as exact consecutive text, so their order and
 * names must stay as they are.
 */
package lorlara.tresos.application.core.testfragment;

import lorlara.tresos.application.core.commandline.AbstractCommandLineArgHandler;
import lorlara.tresos.application.core.plugin.PlugInApplicationCore;
import lorlara.tresos.application.core.variant.ProductVariants;
import lorlara.tresos.lib2.util.CommandLineOptions;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.List;
import java.util.TreeMap;

/**
 * Prints the product variant and the product information of the running program.
 */
public class VariantInfoHandler extends AbstractCommandLineArgHandler {

    @Override
    public CommandLineOptions getCommandLineOptions(String command, String[] args) {
        // Declares no named options.
        return new CommandLineOptions(args, null, null, null, 0, 0, 0, false);
    }

    @Override
    public int process(String command, List<String> args, OperationStatus status) {
        ProductVariants variants = ProductVariants.getInstance();
        PlugInApplicationCore core = PlugInApplicationCore.getDefault();
        // The configuration properties go through a TreeMap so they print in key order, whatever
        // order the source map has. For example: {edition=pro, extra=1}.
        System.out.println("name=" + variants.getName() + "\nversion=" + variants.getVersion()
                + "\nqualifier=" + variants.getVersionQualifier() + "\nnameAndVersion=" + variants.getNameAndVersion()
                + "\nfeatures=" + variants.getProductFeatures()
                + "\nproperties=" + new TreeMap<>(variants.getConfigurationProperties())
                + "\nmaintenanceDate=" + variants.getMaintenanceDate() + "\nlicenseVersion=" + variants.getLicenseVersion());
        // core.runningApplication shows the application id the program started with, which the
        // tests set through JAVA_OPTS.
        System.out.println("core.name=" + core.getName() + "\ncore.vendor=" + core.getVendor()
                + "\ncore.copyright=" + core.getCopyright() + "\ncore.version=" + core.getVersion()
                + "\ncore.releaseVersion=" + core.getReleaseVersion() + "\ncore.buildNr=" + core.getBuildNr()
                + "\ncore.variant=" + core.getVariant() + "\ncore.runningApplication=" + core.getRunningApplication());
        // Always returns 0. Runs with a refused variant never print "name=", so they never reach
        // this method.
        return 0;
    }

    @Override
    public String getDetailedHelp(String command, String[] args) {
        return getShortDescription(command);
    }

    @Override
    public String getShortDescription(String command) {
        return "Prints the product variant.";
    }
}
