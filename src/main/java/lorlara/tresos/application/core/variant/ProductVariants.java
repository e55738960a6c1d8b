package lorlara.tresos.application.core.variant;

import lorlara.tresos.application.core.generated.nls.ApplicationCoreNLS;
import lorlara.tresos.application.core.plugin.PlugInApplicationCore;
import lorlara.tresos.lib2.platform.ResourceUtils;
import lorlara.tresos.lib2.platform.Startup;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.ITimeConstants;
import lorlara.tresos.lib2.util.converters.BooleanValues;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * <p>
 * ProductVariants. Reads the properties of the EB tresos Studio variant
 * registered via extension point. Most of the information about the variant is
 * read from the plugin.xml of the product fragment. In addition to that, the
 * product fragment provides information about plugins that may be maintained
 * individually. In this case a maintenance date has to be provided. This
 * variant information can be accessed by calling the corresponding methods.
 * </p>
 */
public final class ProductVariants {
	// members
	private boolean m_isInitialized = false;
	private RuntimeException m_validationException = null;
	private String m_variantName = null;
	private String m_variantContributor = null;
	private String m_version = null;
	private String m_versionQualifier = null;
	private Set<ProductFeature> m_features = null;
	private Map<String, String> m_properties = null;
	private Date m_maintenanceDate = null;
	private static final String TAG_CONFIGURATION = "configuration";
	private static final String TAG_APPLICATIONS = "applications";
	private static final String TAG_FEATURE = "feature";
	private static final String TAG_VARIANT = "variant";
	private static final String TAG_REQUIRES = "requires";
	private static final String ATTR_VALUE = "value";
	private static final String ATTR_QUALIFIER = "qualifier";
	private static final String ATTR_SUFFIX = "suffix";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VERSION = "version";
	private static final String ATTR_REQUIRED_FEATURE_NAME = "requiredFeatureName";
	private static final String ATTR_SHOW_IN_SPLASH = "showInSplash";
	/** ID of the customization extension point */
	public static final String EXTENSION_POINT = "lorlara.tresos.application.core.plugin.customization"; //$NON-NLS-1$
	private static final String ATTR_MAINTENANCE_DATE = "maintenanceDate";
	private static final String DEFAULT_VARIANT_NAME = "EB tresos Studio";
	
	private PublicKey m_signatureKey = null;
	
	// singleton pattern
	private final static ProductVariants INSTANCE;
	static {
		// Created eagerly. Nothing is read until the first validate call.
		INSTANCE = new ProductVariants();
	}
	
    // disable instantiation
	private ProductVariants() {
    }

    /**
     * Obtains the singleton instance of {@link ProductVariants}. The product
     * variant registration has not been read successfully - until
     * {@link #validate} has been called. Use {@link #validate} to check for
     * malformed product variant registrations.
     * @return the {@link ProductVariants} instance
     */
    public static ProductVariants getInstance() {
    	return INSTANCE;
    }
	    
	/**
	 * This method shall be called after all plug-ins are activated, before
	 * {@link #getName()} or {@link #getVersion()} is called. Calls the same
	 * method with parameter <tt>false</tt>.
	 * @throws RuntimeException if the product variant registration is
	 * malformed.
	 */
	public void validate() throws RuntimeException {
	    validate(false);
	}

	/**
	 * This method shall be called after all plug-ins are activated, before
	 * {@link #getName()} or {@link #getVersion()} is called.
	 * @param checkSignature signal if signature check of contributors should be
	 * performed
	 * @throws RuntimeException if the product variant registration is
	 * malformed or the signature check fails.
	 */
	public void validate(boolean checkSignature) throws RuntimeException  {
		// The first outcome is cached, whether success or failure. Later calls return at once or
		// rethrow the stored exception, even when a later call asks for a signature check that the
		// first call did not request.
		if (m_isInitialized) {
			if (m_validationException == null) {
				return;
			} else {
				throw m_validationException;
			}
		}
		try {
			loadRegistrations();
			
			// check signature
			if (checkSignature) {
				String currentApp = PlugInApplicationCore.getDefault().getRunningApplication();
				if (currentApp == null && !Startup.INSTANCE.isHeadless()) { // stop running! no application found
					throw new IllegalStateException("Cannot determine application");
				}
				// check signature only for GUI (not for batch mode)
				if (currentApp != null) {
					if (!checkPluginXmlSignature(m_variantContributor, true)) {
						throw new IllegalStateException("Missing variant signature");
					}
				}
			}
		} catch (RuntimeException re) {
			m_validationException = re;
			throw re;
		} finally {
			// Set in finally so that a failed load is also marked as done. Later calls then
			// rethrow the stored exception instead of loading a second time and merging
			// contributions twice.
			m_isInitialized = true;
		}
	}
	
	/**
	 * Resets this class for testing purposes.
	 * @deprecated test only
	 */
	@Deprecated
	public void reset() {
		// The variant contributor and the cached key are not cleared here.
		m_isInitialized = false;
		m_validationException = null;
		m_variantName = null;
		m_version = null;
		m_versionQualifier = null;
		m_features = null;
		m_properties = null;
		m_maintenanceDate = null;
	}
	
	/**
	 * Obtains an indicator for the availability of this class' information.
	 * @return <code>true</code> if {@link #validate} has been called.
	 */
	public boolean isInitialized() {
	    return m_isInitialized;
	}
	
	/**
	 * Obtains the product variant name.
	 * @return the name or <code>null</code> in case one of the following
     * situations occured:
     * <ul>
     * <li>{@link #validate} has not been called</li>
     * <li>there is no execution context with product variant such as GUI or
     * headless</li>
     * <li>the product variant registration has not been read successfully</li>
     * <li>there is no product variant registered</li>
     * </ul>
	 */
	public String getName() {
		if (!m_isInitialized) {
			validate(); // performs default initialization - throws if malformed
		}
		return m_variantName;
	}
	
	/**
	 * This method returns the license version of a product
	 * @return the license version or <code>null</code> in case one of the following
     * situations occured:
     * <ul>
     * <li>{@link #validate} has not been called</li>
     * <li>there is no execution context with product variant such as GUI or
     * headless</li>
     * <li>the product variant registration has not been read successfully</li>
     * <li>there is no product variant registered</li>
     * <li>in case the product variant registration is not signed/checked</li>
     * </ul>
	 */
	public String getLicenseVersion() {
		if (!m_isInitialized) {
			validate(); // performs default initialization - throws if malformed
		}
		// The signature file is re-checked on every call and is mandatory here. When no variant
		// tag was loaded, the contributor is null and this always returns null.
		if (!(checkPluginXmlSignature(m_variantContributor, true))) {
			return null;
		}
		return m_version;
	}

	/**
	 * Obtains the product variant version.
	 * @return the version or <code>null</code> in case one of the following
	 * situations occured:
	 * <ul>
	 * <li>{@link #validate} has not been called</li>
	 * <li>there is no execution context with product variant such as GUI or
	 * headless</li>
	 * <li>the product variant registration has not been read successfully</li>
	 * <li>there is no product variant registered</li>
	 * </ul>
	 */
	public String getVersion() {
		if (!m_isInitialized) {
			validate(); // performs default initialization - throws if malformed
		}
		return m_version;
	}
	
	/**
     * Obtains the product variant version qualifier
     * @return the version qualifier or <code>null</code>. Reasons for
     * <code>null</code> may be provided as follows:
     * <ul>
     * <li>{@link #validate} has not been called</li>
     * <li>there is no execution context with product variant such as GUI or
     * headless</li>
     * <li>the product variant registration has not been read successfully</li>
     * <li>there is no product variant registered</li>
     * <li>there is product variant registered but no qualifier specified</li>
     * </ul>
	 */
	public String getVersionQualifier() {
		if (!m_isInitialized) {
			validate(); // performs default initialization - throws if malformed
		}
		return m_versionQualifier;
	}
	
	/**
     * Obtains the product variant version and qualifier. The qualifier is
     * enclosed in parentheses.
     * @return the newly allocated version & qualifier or <code>empty</code>.
     * Reasons for <code>empty</code> may be provided as follows:
     * <ul>
     * <li>{@link #validate} has not been called</li>
     * <li>there is no execution context with product variant such as GUI or
     * headless</li>
     * <li>the product variant registration has not been read successfully</li>
     * <li>there is no product variant registered</li>
     * </ul>
	 */
	public String getVersionAndQualifier() {
		// Reads the fields directly without validating first, so it returns "" until validate has
		// run.
		StringBuffer b = new StringBuffer();
		if (m_version != null && !"".equals(m_version)) {
		    b.append(m_version);
		    if (m_versionQualifier != null && !"".equals(m_versionQualifier)) {
		        b.append(" ("); //$NON-NLS-1$
		        b.append(m_versionQualifier);
		        b.append(')');
		    }
		}
		return b.toString();
	}
	
	/**
	 * Obtains the product variant name and product variant version.
	 * @return the newly allocated informative string or <code>empty</code>.
	 * Reasons for <code>empty</code> may be provided as follows:
     * <ul>
     * <li>{@link #validate} has not been called</li>
     * <li>there is no execution context with product variant such as GUI or
     * headless</li>
     * <li>the product variant registration has not been read successfully</li>
     * <li>there is no product variant registered</li>
     * </ul>
	 */
	public String getNameAndVersion() {
		if (!m_isInitialized) {
			validate(); // performs default initialization - throws if malformed
		}
		StringBuffer b = new StringBuffer();
		if (m_variantName != null && !"".equals(m_variantName)) {
		    b.append(m_variantName);
		}
		// The name and version are joined with a single space only when both are non-empty.
		String version = getVersionAndQualifier(); // is empty or version with optional qualifier
		if (version != null && !"".equals(version)) {
			if (b.length() > 0) {
				b.append(' ');
			}
		    b.append(version);
		}
		return b.toString();
	}

	/**
	 * Obtains the product features.
	 * @return the newly allocated list of features.
	 */
	public List<ProductFeature> getProductFeatures() {
		if (!m_isInitialized) {
			validate(); // performs default initialization - throws if malformed
		}
		if (m_features == null) {
			return Collections.emptyList();
		}
		// Returns a copy in the comparator's order, so callers cannot change the registered set.
		return new ArrayList<ProductFeature>(m_features);
	}
	
	/**
	 * Obtains the configuration properties of the registered variant.
	 * @return the newly allocated map of properties
	 */
	public Map<String, String> getConfigurationProperties() {
		if (!m_isInitialized) {
			validate(); // performs default initialization - throws if malformed
		}
		if (m_properties == null) {
			return Collections.emptyMap();
		}
		// Returns a copy, so callers cannot change the registered properties.
		return new HashMap<String, String>(m_properties);
	}
	
	/**
	 * Obtains the maintenance date of the registered variant which defines
	 * until which version modules have been maintained.
	 * @return the maintenance date, if null the variant has no maintenance date
	 */
	public Date getMaintenanceDate() {
		if (!m_isInitialized) {
			validate(); // performs default initialization - throws if malformed
		}
		return m_maintenanceDate;
	}

	/**
	 * Core method. It analyses all contributions to the customization
	 * extension point for the running application. At most one 'variant' tag
	 * may exist.
	 */
	private void loadRegistrations() throws RuntimeException {
        String currentApp = PlugInApplicationCore.getDefault().getRunningApplication();
        if (currentApp == null) {
            if (! Startup.INSTANCE.isHeadless()) {
                throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("01")); //$NON-NLS-1$
            }
            // Without a running application, only headless mode may continue, and it does so
            // without reading any registrations.
            m_variantName = DEFAULT_VARIANT_NAME;
            m_version = PlugInApplicationCore.getDefault().getReleaseVersion();
            return;
        }

	    IExtensionRegistry registry = Platform.getExtensionRegistry();
	    IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT);
	    ArrayList<IConfigurationElement> relevantContribs = new ArrayList<IConfigurationElement>();
	    for (IConfigurationElement element : elements) {
	        // Every contribution is checked, including those for other applications, so one
	        // malformed element makes validation fail for all applications.
	        if (! "customization".equals(element.getName())) {
                throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("02")); //$NON-NLS-1$
	        }
	        
	        // The applications attribute is a whitespace-separated list. A contribution without it
	        // never matches.
	        Set<String> applications = split(element.getAttribute(TAG_APPLICATIONS));
	        if (applications.contains(currentApp)) {
	        	// additionally to the active application it checks if the tool version matches
	            String toolVersion = element.getAttribute("toolVersion");
	            // A blank toolVersion matches any release. Otherwise it must equal the release
	            // version exactly, and non-matching contributions are silently skipped.
	            if (checkString(toolVersion)) { //toolVersion not null
	            	String appVersion = PlugInApplicationCore.getDefault().getReleaseVersion();
	            	if (!toolVersion.equals(appVersion)) { // current app version doesn't match with element's toolVersion
	            		continue;
	            	}
	            }
	            // check and validate signature of product contributor
	            String contributor;
	            // The contributor's bundle name is needed for the signature check, so a
	            // contribution without one is rejected.
	            if (element == null || element.getDeclaringExtension() == null ||
	            		element.getDeclaringExtension().getContributor() == null ||
	            		((contributor = element.getDeclaringExtension().getContributor().getName()) == null)) {
	                throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("50")); //$NON-NLS-1$
	            }
	            IConfigurationElement[] variant = element.getChildren(TAG_VARIANT);
	            if (variant != null && variant.length >  0) {
		            // Only the first variant child decides this. A maintenanceDate attribute that
		            // is present but empty still makes the signature file mandatory.
		            boolean needsSignature = (variant[0].getAttribute(ATTR_MAINTENANCE_DATE) != null); 
			        if (!(checkPluginXmlSignature(contributor, needsSignature))) {
			            throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("51")); //$NON-NLS-1$
			        }
	            }
		        relevantContribs.add(element);
	        }
	    }
	    if (relevantContribs.size() < 1) {
	    	// With no matching contribution, the same defaults as the headless case apply: the
	    	// default name and the running release version.
	    	if (m_variantName == null) {
	    		m_variantName = DEFAULT_VARIANT_NAME;
	    	}
	    	if (m_version == null) {
		        m_version = PlugInApplicationCore.getDefault().getReleaseVersion();
	    	}
	        return; // no registrations
	    }
	    // Contributions are processed in registry order. Properties with the same name from a
	    // later contribution overwrite earlier ones.
	    for (IConfigurationElement contrib : relevantContribs) {
		    for (IConfigurationElement child : contrib.getChildren()) {
		        String name = child.getName();
		        // A second variant tag fails with error 10 because m_variantName is already set.
		        // The defaults are applied only after this loop so that this check stays
		        // meaningful.
		        if (name.equals(TAG_VARIANT)) {
		            loadVariant(contrib, child);
		        } else if (name.equals(TAG_FEATURE)) {
		            loadFeature(child);
		        } else if (name.equals(TAG_CONFIGURATION)) {
		            loadConfiguration(child);
		        } else {
		            // Unknown child tags are rejected rather than ignored.
		            throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("40")); //$NON-NLS-1$
		        }
		    }
	    }
    	if (m_variantName == null) {
    		m_variantName = DEFAULT_VARIANT_NAME;
    	}
    	if (m_version == null) {
	        m_version = PlugInApplicationCore.getDefault().getReleaseVersion();
    	}
    	// Property rules are checked once, on the merged result of all contributions. Validations
    	// must therefore be registered before the first validate call.
    	if (PropertyValidator.validate(m_properties) == false) {
	        throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("30")); //$NON-NLS-1$
    	}
	}

	/**
	 * Analyzes and registers configuration properties.
	 * @param configurationTag the tag carrying the properties
	 */
	private void loadConfiguration(IConfigurationElement configurationTag) {
	    for (IConfigurationElement property : configurationTag.getChildren()) {
	        String propertyName = property.getAttribute(ATTR_NAME);
	        String propertyValue = property.getAttribute(ATTR_VALUE);
	        if (m_properties == null) {
	            m_properties = new HashMap<String, String>();
	        }
	        m_properties.put(propertyName, propertyValue);
	    }
	}
	
	/**
	 * Analyzes and registers variant name and version.
	 * @param contributor the contribution element containing the variant tag
	 * @param variantTag the tag carrying the information
	 */
	private void loadVariant(IConfigurationElement contributor, IConfigurationElement variantTag) {
	    // At most one variant may be registered across all relevant contributions.
	    if (m_variantName != null) {
	        throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("10")); //$NON-NLS-1$
	    }
	    m_variantContributor = contributor.getDeclaringExtension().getContributor().getName();
	    String variantName = variantTag.getAttribute(ATTR_NAME);
	    // Blank names count as missing. The stored name is trimmed, but the version and suffix are
	    // not.
	    if (!checkString(variantName)) {
	        throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("11")); //$NON-NLS-1$
	    }
	    variantName = variantName.trim();
	    m_variantName = variantName;
	    
	    String version = variantTag.getAttribute(ATTR_VERSION);
	    if (!checkString(version)) {
	        throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("12")); //$NON-NLS-1$
	    }
	    String suffix = variantTag.getAttribute(ATTR_SUFFIX);
	    if (suffix != null) {
	        // The suffix is appended verbatim. For example, version "8.5" with suffix ".1" gives
	        // "8.5.1".
	        version += suffix;
	    }
	    m_version = version;
	    
	    m_versionQualifier = variantTag.getAttribute(ATTR_QUALIFIER);
		if (m_versionQualifier != null && !"".equals(m_versionQualifier)) {
			// There is a qualifier, so we will strip leading and trailing parentheses!
			m_versionQualifier = m_versionQualifier.replaceFirst("\\s*(?:\\()*([^\\)]*)(?:\\))*\\s*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	    
	    String maintenanceDate = variantTag.getAttribute(ATTR_MAINTENANCE_DATE);
	    // An empty attribute means no maintenance date. A non-empty value that the shared date
	    // format cannot parse fails with error 13.
	    if (maintenanceDate != null && !maintenanceDate.isEmpty()) {
			try {
				m_maintenanceDate = ((SimpleDateFormat) ITimeConstants.DATE_DDMMMYYYY_US.get()).parse(maintenanceDate);
			} catch (ParseException e) {
				throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("13")); //$NON-NLS-1$
			}
	    }
	}

	/**
	 * Analyzes and registers features.
	 * @param featureTag the tag carrying the information
	 */
	private void loadFeature(IConfigurationElement featureTag) {
	    String featureName = featureTag.getAttribute(ATTR_NAME);
	    if (!checkString(featureName)) {
	        throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("20")); //$NON-NLS-1$
	    }
	    String featureVersion = featureTag.getAttribute(ATTR_VERSION);
	    if (!checkString(featureVersion)) {
	        throw new IllegalStateException(ApplicationCoreNLS.VARIANT_ERROR("21")); //$NON-NLS-1$
	    }
	    String suffix = featureTag.getAttribute(ATTR_SUFFIX);
	    if (suffix != null) {
	    	featureVersion += suffix;
	    }
	    String qualifier = featureTag.getAttribute(ATTR_QUALIFIER);
	    ProductFeature feature = new ProductFeature(featureTag.getContributor(), featureName, featureVersion, qualifier);
	    loadRequiredFeatures(feature, featureTag);
	    if (m_features == null) {
	        // Features with at least one requirement shown in the splash sort after all others;
	        // within each group they sort by name. Two features with the same name in the same
	        // group compare equal, so the later one is dropped.
	        m_features = new TreeSet<ProductFeature>(new Comparator<ProductFeature>() {
				@Override
				public int compare(ProductFeature o1, ProductFeature o2) {
					if (o1 == null) {
						return 1;
					}
					if (o2 == null) {
						return -1;
					}
                    if (o1.hasRequiredFeaturesForSplash() && !o2.hasRequiredFeaturesForSplash()) {
                    	return 1;
                    }
                    if (!o1.hasRequiredFeaturesForSplash() && o2.hasRequiredFeaturesForSplash()) {
                    	return -1;
                    }
					return o1.getName().compareTo(o2.getName());
				}
	        
	        });
	    }
        // The set is created lazily, so m_features stays null when no feature tag exists.
        m_features.add(feature);
	}

	private void loadRequiredFeatures(ProductFeature feature, IConfigurationElement featureElement) {
	    for (IConfigurationElement requiredFeature : featureElement.getChildren(TAG_REQUIRES)) {
	        String featureName = requiredFeature.getAttribute(ATTR_REQUIRED_FEATURE_NAME);
	        // Requirements without a name are ignored.
	        if (featureName != null && !featureName.isEmpty()) {
	        	String showInSplash = requiredFeature.getAttribute(ATTR_SHOW_IN_SPLASH);
	        	boolean show = BooleanValues.toBoolean(showInSplash, false, true);
	        	feature.addRequiredFeature(featureName, show);
	        }
	    }
    }

	/**
	 * Checks the digital signature of the specified contributor as to
	 * guarantee authenticity of the variant.
	 * @param contributor the plugin to check the signature of
	 * @param needsSignature if true, the presence of the signature file is
	 * mandatory. Otherwise the absence is deemed valid.
	 * @return true if the signature is valid.
	 */
	private boolean checkPluginXmlSignature(String contributor, boolean needsSignature) {
		try {
			if (contributor == null) {
				return false;
			}
			Bundle bundle = Platform.getBundle(contributor);
			if (bundle == null) {
				return false;
			}
			byte[] signature;
			File sigFile = ResourceUtils.getFileInBundle(bundle, "plugin.xml.sig"); //$NON-NLS-1$
			if (sigFile != null) {
				// Line endings are removed from both the signature text and plugin.xml before
				// verifying. A file whose CR/LF were converted still verifies, but any other
				// change to plugin.xml fails.
				signature = hexToBytes(removeLineEndings(Files.read(sigFile)));
			} else {
				// A missing signature file is accepted only when the caller does not require one.
				return needsSignature? false : true;
			}
			if (signature == null) {
				return false;
			}
			
			File pluginFile = ResourceUtils.getFileInBundle(bundle, "plugin.xml"); //$NON-NLS-1$
			if (pluginFile == null) {
				return false;
			}
			byte[] data = removeLineEndings(Files.read(pluginFile));
			if (data == null) {
				return false;
			}
			Signature sigtool = Signature.getInstance("SHA1withDSA"); //$NON-NLS-1$
			sigtool.initVerify(getSignatureKey());
			sigtool.update(data);
			return sigtool.verify(signature);
		} catch (Exception e) {
			// any failure while reading or verifying means an invalid signature
		}
		return false;
	}
	
	private PublicKey getSignatureKey() throws Exception {
		// The key is built once and reused for every later check.
		if (m_signatureKey == null) {
			BigInteger Y = new BigInteger("874d67926babd50a96c90485406f4ef67343815c70ed6db9b0546459efab9262834ea535a009d29bdd5014e84bbb17c79c4e5cc7a9c2fda04eef8fdae6d7455317c63472ca5e3de510f803d4fa1f79bc0ffc847b3a1ec3eda30d4e57dc7e63a13f4bc9947efcb3a7983cc3f63220df058bbdc8c7948af5c9c394277255ac484f", 16);
			BigInteger G = new BigInteger("f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a", 16);
			BigInteger P = new BigInteger("fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c7", 16);
			BigInteger Q = new BigInteger("9760508f15230bccb292b982a2eb840bf0581cf5", 16);
			DSAPublicKeySpec pubSpec = new DSAPublicKeySpec(Y, P, Q, G);
			KeyFactory keyFactory = KeyFactory.getInstance("DSA"); //$NON-NLS-1$
			m_signatureKey = keyFactory.generatePublic(pubSpec);
		}
		return m_signatureKey;
	}
	
	private byte[] hexToBytes(byte[] hexBytes) {
		if (hexBytes == null) {
			return null;
		}
		String hex = new String(hexBytes);
		try {
			// The hex text is parsed as a single base-16 number. Text that is not valid hex yields
			// null, which the caller treats as an invalid signature.
			BigInteger signed = new BigInteger(hex, 16);
			return signed.toByteArray();
		} catch (NumberFormatException nfe) {}
			return null;
	}
		
	private static byte[] removeLineEndings(byte[] in) {
		if (in == null) {
			return null;
		}
		byte[] out = new byte[in.length];
		int i = 0;
		for (byte b : in) {
			// Only CR and LF are removed. Spaces and tabs stay part of the signed data.
			if (b == 0x0d || b == 0x0a) { // 13 (= CR), 10 (= LF)
				continue;
			}
			out[i++] = b;
		}
		byte[] result = new byte[i];
		System.arraycopy(out, 0, result, 0, i);
		return result;
	}
	
	private boolean checkString(String s) {
		// A string of only whitespace counts as missing.
		return (s != null && s.trim().length() > 0);
	}
	
	private Set<String> split(String s) {
		HashSet<String> result = new HashSet<String>();
		if (s != null && s.length() >= 1) {
			// The default delimiters split on spaces, tabs, CR, LF and form feed.
			StringTokenizer tokenizer = new StringTokenizer(s);
			while (tokenizer.hasMoreTokens()) {
				result.add(tokenizer.nextToken());
			}
			return result;
		}
		return result;
	}
	
	public static class PropertyValidator {
		private static HashMap<String, String> s_descriptions = new HashMap<String, String>();
		
		private PropertyValidator() {
		}
		
		public static void addValidation(String propertyName, String pattern) {
			if (propertyName == null) {
				throw new IllegalArgumentException("propertyName null");
			}
			if (pattern == null) {
				throw new IllegalArgumentException("pattern null");
			}
			synchronized (s_descriptions) {
				// Each property name can carry only one pattern. Registering it again throws.
				if (s_descriptions.containsKey(propertyName)) {
					throw new IllegalStateException("propertyName already defined");
				}
				s_descriptions.put(propertyName, pattern);
			}
		}

		public static boolean validate(Map<String, String> properties) {
			synchronized (s_descriptions) {
				// With no registered validations, any property map passes, including null. Once
				// rules exist, an absent or empty map always fails.
				if (s_descriptions.size() < 1) {
					return true;
				}
				if (properties == null || properties.size() < 1) {
					return false;
				}
				Iterator<Map.Entry<String, String>> iterator = s_descriptions.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					// Every registered property must be present, and its whole value must match
					// the pattern. A null value is tested as "".
					if (!properties.containsKey(entry.getKey())) {
						return false;
					}
					String pattern = entry.getValue();
					String s = properties.get(entry.getKey());
					if (s == null) {
						s = "";
					}
					if (s.matches(pattern) == false) {
						return false;
					}
				}
				return true;
			}
		}
		
		/**
		 * For testing only.
		 */
		@Deprecated
		public static void reset() {
			s_descriptions = new HashMap<String, String>();
		}
	}
	
	public static class ProductFeature {

		private final String m_name;
		private final String m_version;
		private final String m_qualifier;
		private final List<RequiredFeature> m_required = new ArrayList<RequiredFeature>();
		
		/**
		 * Constructor.
		 * @param contributor contributor whose bundle headers resolve version variables
		 * @param name feature's name
		 * @param version feature's version
		 * @param qualifier feature's version qualifier
		 */
		public ProductFeature(IContributor contributor, String name, String version, String qualifier) {
			m_name = name;
			// Variables are resolved once, at construction, from the contributing bundle's
			// manifest headers.
			m_version = replaceVariables(contributor, version);
			if (qualifier == null || "".equals(qualifier)) {
				m_qualifier = qualifier;
			} else {
				m_qualifier = qualifier.replaceFirst("\\s*(?:\\()*([^\\)]*)(?:\\))*\\s*", "$1");
			}
		}
		
		private String replaceVariables(IContributor contributor, String version) {
			// Placeholders have the form {$Header} or {$Header:part}, where part is major, minor
			// or patch. For example, {$Bundle-Version:minor} with header value "8.5.1" gives "5".
			Dictionary<String, String> headers = Platform.getBundle(contributor.getName()).getHeaders();
			int searchFrom = 0;
			while (true) {
				int index = version.indexOf("{$", searchFrom);
				if (index < 0) {
					return version;
				}
				int endIndex = version.indexOf('}', index);
				if (endIndex < 0) {
					return version;
				}
				String varName = version.substring(index + 2, endIndex);
				String suffix = "";
				int colon = varName.indexOf(':');
				// A colon at the first position is kept as part of the name, with no part
				// selector.
				if (colon > 0) {
					suffix = varName.substring(colon + 1);
					varName = varName.substring(0, colon);
				}
				String varValue = headers.get(varName);
				if (varValue != null) {
					int dotNr = 0;
					if (suffix.equals("major")) {
						dotNr = 1;
					}
					if (suffix.equals("minor")) {
						dotNr = 2;
					}
					if (suffix.equals("patch")) {
						dotNr = 3;
					}
					String[] dotSplit = varValue.split("[.]");
					// An unknown part name, or a header value with fewer dot-separated segments
					// than requested, inserts the whole header value.
					if (dotNr > 0 && dotSplit.length >= dotNr) {
						varValue = dotSplit[dotNr - 1];
					}
					// searchFrom is left unchanged, so the text just inserted is scanned again.
					version = version.substring(0, index) + varValue + version.substring(endIndex + 1);
				} else {
					// unknown variable stays in place, continue behind it
					searchFrom = endIndex + 1;
				}
			}
			
		}

		public boolean hasRequiredFeaturesForSplash() {
	        if (m_required.isEmpty()) {
	        	return false;
	        }
			for (RequiredFeature required : m_required) {
				if (required.isShownInSplash()) {
					return true;
				}
			}
			return false;
	    }
		
		public void addRequiredFeature(String requiredFeatureName, boolean showInSplash) {
		    m_required.add(new RequiredFeature(requiredFeatureName, showInSplash));
	    }

		public String getName() {
			return m_name;
		}

		public String getVersion() {
			return m_version;
		}

		public String getVersionQualifier() {
			return m_qualifier;
		}
		
		@Override
		public String toString() {
			String featureString = getName();
			if (featureString == null) {
				featureString = "";
			}
			if (getVersion() != null) {
				featureString += " " + getVersion(); //$NON-NLS-1$
				String versionQualifier = getVersionQualifier();
				if (versionQualifier != null && versionQualifier.length() != 0)
					featureString += " " + "(" + versionQualifier + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			// Only the first requirement marked for the splash is appended. For example, "Foo 1.0
			// (beta) for Bar 2.0".
			for (RequiredFeature required : m_required) {
				if (required.isShownInSplash()) {
					featureString += " for " + required.toString();
					break;
				}
			}
			return featureString;
		}
		
		private static class RequiredFeature {
			private String m_featureName;
			private boolean m_showInSplash;
			
            public RequiredFeature(String featureName, boolean showInSplash) {
            	m_featureName = featureName;
            	m_showInSplash = showInSplash;
            }
            
			public boolean isShownInSplash() {
				return m_showInSplash;
			}
			
			@Override
			public String toString() {
				String value = m_featureName;
				// Looks up the required feature's version through the singleton. This may trigger
				// default validation, and falls back to the bare name if the feature is not
				// registered.
				for (ProductFeature feature : ProductVariants.getInstance().getProductFeatures()) {
					if (m_featureName.equals(feature.getName())) {
						value += " " + feature.getVersion();
						break;
					}
				}
				return value;
			}
		}
	}
}
