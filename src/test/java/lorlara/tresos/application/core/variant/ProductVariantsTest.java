/*
 * Starts the launcher with a chosen application id, passed as a system property in JAVA_OPTS, and
 * runs the fragment's "variant" command. It then checks either the printed variant and product
 * information or the refusal. The bundle list decides which variant registrations the program
 * sees. Valid cases expect exit 0 and exact lines; malformed ones expect a nonzero exit, an error
 * number and no variant output.
 */
package lorlara.tresos.application.core.variant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.application.core.TresosCmd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The product variant that the test fragment contributes for one application id a scenario, and
 * the product information, printed by the fragment's command "variant".
 */
public class ProductVariantsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TresosCmd variant(String application, String bundles) throws Exception {
        return TresosCmd.runWith(tmp.newFolder(), "-Dlorlara.tresos.application.current=" + application, bundles, "variant");
    }

    /**
     * The refusal text must carry exactly the given two-digit number, and no "name=" line may be
     * printed.
     */
    private void assertRefused(String application, String bundles, String number) throws Exception {
        TresosCmd cmd = variant(application, bundles);
        assertTrue(cmd.toString(), cmd.exitCode != 0);
        assertTrue(cmd.toString(), cmd.err.contains("Invalid product variant\n"
                + "The product variant registration is invalid (error " + number + ").\n"));
        assertTrue(cmd.toString(), !cmd.out.contains("name="));
    }

    @Test
    public void fullValidVariant() throws Exception {
        TresosCmd cmd = variant("test.full", TresosCmd.FRAGMENT);
        assertEquals(cmd.toString(), 0, cmd.exitCode);
        // Version and qualifier combine as "8.5.1 (beta)", and properties appear sorted. The
        // maintenance date and license version print as null when absent.
        assertTrue(cmd.toString(), cmd.out.startsWith("name=Test Variant\nversion=8.5.1\nqualifier=beta\n"
                + "nameAndVersion=Test Variant 8.5.1 (beta)\n"
                + "features=[Alpha 1.2.3.100, Beta 2.0 (b), Zeta 2.3{$Unknown}-x (rc1) for Alpha 1.2.3.100]\n"
                + "properties={edition=pro, extra=1}\nmaintenanceDate=null\nlicenseVersion=null\n"));
        assertTrue(cmd.toString(), cmd.out.contains("\ncore.variant=Test Variant\ncore.runningApplication=test.full\n"));
    }

    @Test
    public void malformedVariantsStopTheProgram() throws Exception {
        // A second path after ":" in TRESOS_CMD_BUNDLES adds the err02 location, which makes the
        // otherwise valid test.full fail with 02.
        assertRefused("test.full", TresosCmd.FRAGMENT + ":" + TresosCmd.FRAGMENT + "/err02", "02");
        // Each number has its own application id, test.e followed by the number, and must be
        // refused with that same number.
        for (String number : new String[] { "10", "11", "12", "20", "21", "40" }) {
            assertRefused("test.e" + number, TresosCmd.FRAGMENT, number);
        }
    }

    @Test
    public void variantWithMaintenanceDateNeedsASignature() throws Exception {
        assertRefused("test.e51", TresosCmd.FRAGMENT, "51");
    }

    @Test
    public void productInformationFromTheManifest() throws Exception {
        TresosCmd cmd = variant("lorlara.tresos.application.core.plugin.cmd", TresosCmd.FRAGMENT);
        assertEquals(cmd.toString(), 0, cmd.exitCode);
        // With the program's own application id, the values come from the manifest: version 1.2,
        // no qualifier, no features and no properties.
        assertTrue(cmd.toString(), cmd.out.contains("\nversion=1.2\nqualifier=null\n"));
        assertTrue(cmd.toString(), cmd.out.contains("\nfeatures=[]\nproperties={}\n"));
        // core.version joins the version 1.2.3 and the build number 100 with a space.
        // core.releaseVersion 1.2 matches the variant version checked above.
        assertTrue(cmd.toString(), cmd.out.contains("\ncore.name=Application Core\ncore.vendor=lorlara\n"
                + "core.copyright=Copyright (c) 2026 lorlara\ncore.version=1.2.3 100\ncore.releaseVersion=1.2\n"
                + "core.buildNr=100\n"));
        assertTrue(cmd.toString(), cmd.out.contains("\ncore.runningApplication=lorlara.tresos.application.core.plugin.cmd\n"));
    }
}
