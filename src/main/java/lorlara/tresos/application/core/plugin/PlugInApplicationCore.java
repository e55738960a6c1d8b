package lorlara.tresos.application.core.plugin;

import lorlara.tresos.application.core.generated.nls.ApplicationCoreNLS;
import lorlara.tresos.application.core.variant.ProductVariants;
import lorlara.tresos.lib2.util.SystemProperties;

import java.util.Dictionary;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The main plugin class 
 */
public class PlugInApplicationCore extends Plugin {
   private static final String MANIFEST_HEADER_BUNDLE_COPYRIGHT = "Bundle-Copyright"; //$NON-NLS-1$
   private static final String MANIFEST_HEADER_BUNDLE_VENDOR = "Bundle-Vendor"; //$NON-NLS-1$
   private static final String MANIFEST_HEADER_BUNDLE_NAME = "Bundle-Name"; //$NON-NLS-1$
   private static final String MANIFEST_HEADER_RELEASE_VERSION = "Release-Version"; //$NON-NLS-1$
   private static final String MANIFEST_HEADER_BUNDLE_VERSION = "Bundle-Version"; //$NON-NLS-1$

   /** The ID of the plugin */
   public static final String  PLUGIN_ID = "lorlara.tresos.application.core.plugin";

   /** Singleton instance of this plugin */
   private static PlugInApplicationCore s_plugin = null;
   
   /** The context of the bundle, initialized in start() */
   private BundleContext m_context = null;
   
   /** The currently running application */
   private String        m_runningApplication = null;
   
   /** The release version overriding the one from the manifest, if set. */
   private String        m_releaseVersion = null;
   
   /** The constructor */
   public PlugInApplicationCore() {
      // Each new instance replaces the singleton, and getDefault() returns null until one has been
      // constructed.
      s_plugin = this;
   }
   
   public String getName() {
      Dictionary<String,String> headers = getBundle().getHeaders();
      String s = headers.get(MANIFEST_HEADER_BUNDLE_NAME);
      return (s!=null?s:"");
   }
   
   /**
    * Get vendor.
    * @return A string containing the name of the vendor. 
    */
   public String getVendor() {
      Dictionary<String,String> headers = getBundle().getHeaders();
      String s = headers.get(MANIFEST_HEADER_BUNDLE_VENDOR);
      return (s!=null?s:"");
   }
   
   /**
    * Get copyright information.
    * @return a string containing one or more copyright statements.
    */
   public String getCopyright() {
      Dictionary<String,String> headers = getBundle().getHeaders();
      String s = headers.get(MANIFEST_HEADER_BUNDLE_COPYRIGHT);
      return (s!=null?s:"");
   }
   
   /**
    * Get version of the product.
    * Result looks like this: "major.minor.servicepack buildnr"
    * @return A string containing the version. 
    */
   public String getVersion() {
      Dictionary<String,String> headers = getBundle().getHeaders();
      String s = headers.get(MANIFEST_HEADER_BUNDLE_VERSION); // Format is major.minor.servicepack.buildnr
      if (s == null) {
         // Unlike the other header getters, a missing version header gives null rather than an
         // empty string.
         return s; // null
      }
      // The limit of 4 keeps any further dots inside the last token, so "2.5.1.b12.x" becomes
      // "2.5.1 b12.x"; a three-part value such as "2.5.1" is returned unchanged.
      String[] token = s.split("\\.",4); // NON-NLS-1$
      if (token.length == 4) {
         s = token[0]+"."+token[1]+"."+token[2]+" "+token[3]; 
      }
      return s;
   }

   /**
    * Get Release Version number.
    * @return A string containing the Release Version number. 
    */
   public String getReleaseVersion() {
      // A value set through setReleaseVersion overrides the manifest header.
      if (m_releaseVersion != null) {
         return m_releaseVersion;
      }
      Dictionary<String,String> headers = getBundle().getHeaders();
      String s = headers.get(MANIFEST_HEADER_RELEASE_VERSION);
      return (s!=null?s:"");
   }
   
   /**
    * Get the build number of the product.
    * @return A string containing the build number. 
    */
   public String getBuildNr() {
      Dictionary<String,String> headers = getBundle().getHeaders();
      String s = headers.get(MANIFEST_HEADER_BUNDLE_VERSION); // Format is major.minor.servicepack.buildnr
      if (s == null) {
         return "N/A";
      }
      // The build number is everything after the third dot; a version with fewer than four parts
      // gives "N/A".
      String[] token = s.split("\\.",4); // NON-NLS-1$
      if (token.length == 4) {
         return token[3];
      }
      return "N/A";
   }
   
   /**
    * Get the Variant name.
    * @return A string containing the Variant name. 
    */
   public String getVariant() {
      final String name = ProductVariants.getInstance().getName();
      return (name!=null?name:"");
   }
   
   /**
    * Get the URI of the running application.
    * @return The URI of the currently active application.
    */
   public String getRunningApplication() {
      if (m_runningApplication == null) {
         // The system property takes precedence over the branding application. Only non-null
         // results are cached, so a failed lookup is retried on every call.
         m_runningApplication = SystemProperties.getString("lorlara.tresos.application.current", null);
         if (m_runningApplication == null) {
            // Before start() or after stop() there is no context, so null is returned unless a
            // value was already cached.
            if (m_context == null) {
               return null;
            }
            IApplicationContext applicationContext = getApplicationContext(m_context);
            if (applicationContext == null) {
               return null;
            }
            m_runningApplication = applicationContext.getBrandingApplication();
         }
      }
      return m_runningApplication;
   }

   /**
    * Set the URI of the running application.
    * @param runningApplication The URI of the running application.
    * @deprecated Useful for testing only.
    */
   @Deprecated
   public void setRunningApplication(String runningApplication) {
      m_runningApplication = runningApplication;
   }
   
   /**
    * Set the Release Version.
    * @param releaseVersion The Release Version
    * @deprecated Useful for testing only.
    */
   @Deprecated
   public void setReleaseVersion(String releaseVersion) {
      m_releaseVersion = releaseVersion;
   }

   /**
    * Get the application context of the main thread application.
    * @param context the context of the bundle
    * @return the instance of {@link IApplicationContext} 
    */
   private IApplicationContext getApplicationContext(BundleContext context) {
      ServiceReference[] ref;
      try {
         // The filter selects the application launched on the main thread.
         ref = context.getServiceReferences(IApplicationContext.class.getName(), "(eclipse.application.type=main.thread)"); //$NON-NLS-1$
      } catch (InvalidSyntaxException e) {
         return null;
      }
      if (ref == null || ref.length == 0) {
         return null;
      }
      // Only the first matching reference is used; null is returned when no service object is
      // obtained.
      IApplicationContext result = (IApplicationContext)context.getService(ref[0]);
      if (result != null) {
         context.ungetService(ref[0]);
         return result;
      }
      return null;
   }

   /**
    * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
    */
   @Override
   public void start(BundleContext context) throws Exception {
      super.start(context);
      // The context is stored after super.start, and getApplicationContext depends on it.
      m_context = context;
      try {
         ProductVariants.getInstance().validate();
      } catch (final RuntimeException re) {
         // getCurrent() is non-null only on a thread that owns a display, so the dialog is shown
         // only when start runs on the UI thread; otherwise the error goes to stderr.
         final Display display = Display.getCurrent();
         if (display != null) {
            display.syncExec(new Runnable() {
               public void run() {
                  Shell shell = new Shell (display, SWT.APPLICATION_MODAL);
                  MessageDialog.openError (shell, 
                                           ApplicationCoreNLS.VARIANT_ERROR_TITLE(), 
                                           re.getLocalizedMessage());
                  shell.dispose();
               }
            });
         } else {
            System.err.println(ApplicationCoreNLS.VARIANT_ERROR_TITLE());
            System.err.println(re.getLocalizedMessage());
         }
         // The exception is rethrown after it is reported, so the bundle fails to start when the
         // variant is invalid.
         throw re;
      }
   }

   /**
    * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
    */
   @Override
   public void stop(BundleContext context) throws Exception {
      super.stop(context);
      // Clearing the context makes later uncached lookups of the running application return null.
      m_context = null;
   }
   
   /**
    * Accessor for the singleton of this class.
    * @return The plugin instance.
    */
   public static PlugInApplicationCore getDefault() {
      return s_plugin;
   }
}
