package com.ti.common.core.internal;

import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.CommonCoreConstants;
import com.ti.common.core.internal.headless.IIDEInitializationParticipant;
import com.ti.common.core.resource.explorer.CTIHighlightsProvider;
import com.ti.common.core.resource.explorer.CTIResourceContentProvider;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in's life cycle.
 */
public class CommonCorePlugin extends BaseTIPlugin
{
    /*---------------------------------------------------------------------------------------------*
     * The Singleton Instance and Constants.
     *---------------------------------------------------------------------------------------------*/

    /**
     * The plug-in's ID.
     */
    public static final String PLUGIN_ID = "com.ti.common.core"; //$NON-NLS-1$
    /**
     * The shared plug-in instance.
     */
    private static CommonCorePlugin plugin;

    /**
     * Whether we are running in test mode.
     */
    private static Boolean inTestMode;

    /**
     * Whether we are running in clean mode.
     */
    private static Boolean inCleanMode;

    /*---------------------------------------------------------------------------------------------*
     * Plugin Life Cycle and Singleton Access
     *---------------------------------------------------------------------------------------------*/

    /**
     * The constructor.
     */
    public CommonCorePlugin()
    {
        // The base constructor signals entry into the startup trace for this instance.
        super();
    }

    @Override
    protected void singletonInit()
    {
        // The shared instance becomes visible only once start() runs, not at construction, so
        // static log and status helpers fail with a null instance until then.
        plugin = this;
    }

    @Override
    protected void singletonDispose()
    {
        // After stop, getDefault returns null, and the static log and status helpers will throw.
        plugin = null;
    }

    /**
     * Returns the shared instance.
     */
    public static CommonCorePlugin getDefault()
    {
        // Null before start and after stop.
        return plugin;
    }

    /*---------------------------------------------------------------------------------------------*
     * Plugin Life Cycle.
     *---------------------------------------------------------------------------------------------*/

    /*
     * (non-Javadoc)
     * @see com.ti.common.core.BaseTIPlugin#doStop(org.osgi.framework.BundleContext)
     */
    @Override
    protected void doStop(BundleContext context) throws Exception
    {
        // Persisting settings is wrapped in try/finally so the base doStop always runs, even if
        // persistSettings throws.
        try
        {
            // Persist the product delegate settings.
            if (productDelegate != null)
                productDelegate.persistSettings();
        }
        finally
        {
            // The base call is made last, as the base doStop contract requires.
            super.doStop(context);
        }
    }

    /*---------------------------------------------------------------------------------------------*
     * The CPU Product Delegate API.
     *---------------------------------------------------------------------------------------------*/

    private IProductDelegate productDelegate;

    /**
     * This method returns the CPU Product Delegate or null if there is none.
     * 
     * @return The delegate or null if one did not load.
     */
    public synchronized IProductDelegate getProductDelegate()
    {
        // Lookup is retried on every call while no delegate has loaded, including when every
        // extension failed to load.
        if (productDelegate == null)
        {
            // This assumes the extension point is declared; a null result would throw on the loop
            // below.
            IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.core.productDelegate"); //$NON-NLS-1$

            // Each element found replaces the previous one, so when several delegates are declared
            // the last one that loads successfully wins.
            for (IExtension ext : extp.getExtensions())
            {
                for (IConfigurationElement eDelegate : ext.getConfigurationElements())
                {
                    try
                    {
                        // Load the delegate.
                        productDelegate = (IProductDelegate)eDelegate.createExecutableExtension("class"); //$NON-NLS-1$
                    }
                    catch (CoreException cx)
                    {
                        // A delegate that fails to load is logged and skipped, and any earlier
                        // successful one is kept.
                        log(cx);
                    }
                }
            }
        }
        return productDelegate;
    }

    /*---------------------------------------------------------------------------------------------*
     * The IDE Initialization Participants API.
     *---------------------------------------------------------------------------------------------*/

    /**
     * A collection of IDE initialization participants in order of their declaration.
     */
    private Set<IIDEInitializationParticipant> ideInitializationParticipants;

    /**
     * This method returns a collection of the IDE initialization participants if any are
     * installed. The collection is in the order of the declaration in the extension points.
     * 
     * @return The IDE initialization participants.
     */
    public synchronized Set<IIDEInitializationParticipant> getIDEInitializationParticipants()
    {
        // The set is built once and cached even if empty, so participants installed later are not
        // seen.
        if (ideInitializationParticipants == null)
        {
            // A LinkedHashSet keeps declaration order and drops duplicate participants.
            ideInitializationParticipants = new LinkedHashSet<IIDEInitializationParticipant>();

            // This assumes the extension point exists; a null result would throw here.
            IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
                    "com.ti.common.core.ideInitializationParticipants"); //$NON-NLS-1$
            for (IExtension ext : extp.getExtensions())
            {
                for (IConfigurationElement eParticipant : ext.getConfigurationElements())
                {
                    try
                    {
                        // Load the participant.
                        Object participant = eParticipant.createExecutableExtension("class"); //$NON-NLS-1$
                        // A class of the wrong type throws ClassCastException, which is not caught
                        // here and aborts the rest of the load, leaving a partly filled set
                        // cached.
                        ideInitializationParticipants.add((IIDEInitializationParticipant)participant);
                    }
                    catch (CoreException cx)
                    {
                        // A participant that fails to load is logged and skipped; the others still
                        // load.
                        log(cx);
                    }
                }
            }
        }
        return ideInitializationParticipants;
    }

    /*---------------------------------------------------------------------------------------------*
     * The Resource Explorer Content Provider API.
     *---------------------------------------------------------------------------------------------*/

    private Map<String, Set<CTIHighlightsProvider>> productHightlightsProviders =
            new HashMap<String, Set<CTIHighlightsProvider>>();

    /**
     * The cache is keyed by product bundle id; each entry is built once on first request and kept
     * for the life of the plugin instance.
     */
    private Map<String, Set<CTIResourceContentProvider>> resourceExplorerProviders =
            new HashMap<String, Set<CTIResourceContentProvider>>();

    /**
     * This method returns the highlights providers of this product.
     * 
     * @param bundleId The bundle ID of the product that supports highlights providers to be used
     * by this API.
     */
    public synchronized Set<CTIHighlightsProvider> getProductHighlightsProviders(String bundleId)
    {
        // A cached set is returned as is, including an empty one, so providers that fail to load
        // are not retried.
        Set<CTIHighlightsProvider> providers = productHightlightsProviders.get(bundleId);
        if (providers == null)
        {
            providers = new HashSet<CTIHighlightsProvider>();
            IExtensionPoint ep;
            // First handle the old config ide mechanism of specifying the content provider
            // implementation
            ep = Platform.getExtensionRegistry().getExtensionPoint(bundleId + ".highlightsProvider"); //$NON-NLS-1$

            // Either extension point may be absent; each one is optional.
            if (ep != null)
            {
                for (IExtension extension : ep.getExtensions())
                {
                    for (IConfigurationElement element : extension.getConfigurationElements())
                    {
                        try
                        {
                            CTIHighlightsProvider provider =
                                    (CTIHighlightsProvider)element.createExecutableExtension("class"); //$NON-NLS-1$
                            providers.add(provider);
                        }
                        catch (CoreException e)
                        {
                            log(e);
                        }
                    }
                }
            }
            // Now handle the CCS way of specifying the html file which will be used to render
            // the highlights provider
            ep = Platform.getExtensionRegistry().getExtensionPoint(bundleId + ".highlightsProvider2"); //$NON-NLS-1$

            if (ep != null)
            {
                for (IExtension extension : ep.getExtensions())
                {
                    for (IConfigurationElement element : extension.getConfigurationElements())
                    {
                        try
                        {
                            final String label = element.getAttribute("label"); //$NON-NLS-1$
                            final String desc = element.getAttribute("description"); //$NON-NLS-1$
                            String pluginId = element.getAttribute("bundle"); //$NON-NLS-1$
                            String href = element.getAttribute("href"); //$NON-NLS-1$
                            // Action links, absolute paths and web URLs are kept as given; only
                            // bundle-relative paths are resolved to local files.
                            if (!href.startsWith("liveaction:") && !(new Path(href).isAbsolute()) //$NON-NLS-1$
                                    && !isRemoteProtocol(href))
                            {
                                // If no bundle attribute is set, the href is resolved against the
                                // bundle that declares the extension.
                                if (pluginId == null || pluginId.length() == 0)
                                    pluginId = element.getNamespaceIdentifier();
                                Bundle b = Platform.getBundle(pluginId);
                                if (b == null)
                                {
                                    log("HightlightProvider2 - Invalid bundleId " + pluginId, null); //$NON-NLS-1$
                                    // The entry is skipped and logged, and the remaining elements
                                    // are still processed.
                                    continue;
                                }
                                IPath hrefPath = null;
                                URL url = b.getEntry(href);
                                if (url != null)
                                {
                                    // This gives a filesystem URL, extracting the entry to disk if
                                    // necessary, so that existence can be checked below.
                                    url = FileLocator.toFileURL(url);
                                    hrefPath = new Path(url.getPath());
                                }
                                else
                                {
                                    // As a fallback, the href is appended to the bundle's root
                                    // directory, for example root "/x/plugin/" plus "a/b.html".
                                    String bundlePath =
                                            FileLocator.toFileURL(b.getEntry("")).getPath(); //$NON-NLS-1$
                                    hrefPath = new Path(bundlePath).append(href);
                                }
                                // Entries whose resolved file does not exist are logged and
                                // skipped rather than added.
                                if (hrefPath == null || hrefPath.toFile().exists() == false)
                                {
                                    log("HightlightProvider2 - Invalid href " + hrefPath.toOSString(), //$NON-NLS-1$
                                            null);
                                    continue;
                                }
                                href = "file://" + hrefPath.toOSString(); //$NON-NLS-1$
                            }
                            // The href is copied into a final variable so the anonymous provider
                            // can capture it.
                            final String finalHref = href;
                            providers.add(new CTIHighlightsProvider()
                            {
                                @Override
                                public String getLabel()
                                {
                                    return label;
                                }

                                @Override
                                public String getHref()
                                {
                                    return finalHref;
                                }

                                @Override
                                public String getDescription()
                                {
                                    return desc;
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            // The wide catch also covers a missing href (a null pointer on
                            // startsWith) and I/O failures, so one bad element does not stop the
                            // rest.
                            log(e);
                        }
                    }
                }
            }
            // The set is cached even when empty.
            productHightlightsProviders.put(bundleId, providers);
        }
        return providers;
    }

    /**
     * Return true if the passed url is a qualified url e.g starts with http:
     * @param url
     * @return
     *      will return true if the url is a qualified url
     */
    private static boolean isRemoteProtocol(String url)
    {
        if (url.startsWith("http:/") || url.startsWith("https:/") || url.startsWith("www.")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return true;
        else
            return false;
    }

    /**
     * This method returns the content providers of this product.
     * 
     * @param bundleID The bundle ID of the product that supports content providers to be used by this API.
     */
    public synchronized Set<CTIResourceContentProvider> getResourceExplorerProviders(String bundleID)
    {
        // The same build-once caching by bundle id applies as for the highlights providers.
        Set<CTIResourceContentProvider> providers = resourceExplorerProviders.get(bundleID);
        if (providers == null)
        {
            providers = new HashSet<CTIResourceContentProvider>();

            IExtensionPoint ep;
            // First handle the old config ide mechanism of specifying the content provider
            // implementation
            ep = Platform.getExtensionRegistry().getExtensionPoint(bundleID + ".resourceContentProvider"); //$NON-NLS-1$

            if (ep != null)
            {
                for (IExtension extension : ep.getExtensions())
                {
                    for (IConfigurationElement element : extension.getConfigurationElements())
                    {
                        try
                        {
                            CTIResourceContentProvider provider =
                                    (CTIResourceContentProvider)element.createExecutableExtension("class"); //$NON-NLS-1$
                            providers.add(provider);
                        }
                        catch (CoreException e)
                        {
                            log(e);
                        }
                    }
                }
            }
            // Now handle the CCS way of specifying the xml file which will be used to render
            // the resource explorer tree
            IExtensionPoint ep2 =
                    Platform.getExtensionRegistry().getExtensionPoint(bundleID + ".resourceContentProvider2"); //$NON-NLS-1$
            if (ep2 != null)
            {
                for (IExtension extension : ep2.getExtensions())
                {
                    for (IConfigurationElement element : extension.getConfigurationElements())
                    {
                        // Attributes are read outside the try so the catch could refer to them;
                        // the lookup itself cannot fail here.
                        String bundle = element.getAttribute("bundle"); //$NON-NLS-1$
                        String path = element.getAttribute("path"); //$NON-NLS-1$
                        try
                        {
                            // If no bundle attribute is set, the path is resolved against the
                            // bundle that declares the extension.
                            if (bundle == null || bundle.length() == 0)
                                bundle = element.getNamespaceIdentifier();

                            Bundle b = Platform.getBundle(bundle);
                            // An unknown bundle is skipped silently, without a log entry.
                            if (b != null)
                            {
                                URL url = b.getEntry(path);
                                // A missing path entry gives a null URL; the failure that follows
                                // is caught below and logged.
                                url = FileLocator.toFileURL(url);
                                Path explorerFile = new Path(url.getPath());
                                CTIResourceContentProvider provider = new CTIResourceContentProvider()
                                {
                                    /** 
                                     * {@inheritDoc}
                                     */
                                    @Override
                                    public boolean contentChanged()
                                    {
                                        // The file-based provider always reports no change.
                                        return false;
                                    }

                                    /** 
                                     * {@inheritDoc}
                                     */
                                    @Override
                                    public IPath getResourceXMLPath()
                                    {
                                        return explorerFile;
                                    }
                                };
                                providers.add(provider);
                            }
                        }
                        catch (Exception x)
                        {
                            log(x);
                        }
                    }
                }
            }
            // The result is cached even if empty; providers that failed are not retried.
            resourceExplorerProviders.put(bundleID, providers);
        }
        return providers;
    }

    /*---------------------------------------------------------------------------------------------*
     * The File Content Type API.
     *---------------------------------------------------------------------------------------------*/

    /**
     * This method return if a given file name maps to the content type.
     * 
     * @param fileName 
     *    String containing the path to the file the content should be tested against.
     *
     * @param contentTypeID
     *    The content type to be tested if contains the filename passed in.
     *
     * @return true if the content type is associated with the file name
     *
     */
    public static boolean isFileOfContentType(String fileName, String contentTypeID)
    {
        if (fileName == null)
            return false;

        // Files ending in lower-case "c" or upper-case "C" are never treated as C++, whatever the
        // content type registry associates with them.
        if (CommonCoreConstants.CONTENT_TYPE__CPP.equals(contentTypeID))
        {
            //
            // Filter out the C extensions from the C++ content type.
            //
            String s = Path.fromOSString(fileName).getFileExtension();
            if ("C".equals(s)) //$NON-NLS-1$
                return false;
            if ("c".equals(s)) //$NON-NLS-1$
                return false;
        }

        // An unknown content type ID gives a null type here, and the next line would then fail.
        IContentType type = Platform.getContentTypeManager().getContentType(contentTypeID);
        return type.isAssociatedWith(fileName);
    }

    /**
     * This method returns true if the IDE is running in JUnit test mode through Ant, PDE or UI test
     * automation.
     */
    public static boolean inTestMode()
    {
        // Ensure only access the environment on the first call.
        if (inTestMode == null)
        {
            // The flag is set to false first, so even if the lookup below throws, later calls see
            // false rather than retrying.
            inTestMode = false;
            // This needs the plugin to be started; getDefault is null otherwise.
            BundleContext bc = getDefault().getBundle().getBundleContext();
            EnvironmentInfo ei = bc.getService(bc.getServiceReference(EnvironmentInfo.class));
            String applicationId = ei.getProperty("eclipse.application"); //$NON-NLS-1$
            // Only these three launcher application IDs count as test mode; a missing property
            // gives false.
            inTestMode =
                    "org.eclipse.ant.core.antRunner".equals(applicationId) //$NON-NLS-1$
                    || "org.eclipse.test.uitestapplication".equals(applicationId) //$NON-NLS-1$
                    || "org.eclipse.pde.junit.runtime.uitestapplication".equals(applicationId); //$NON-NLS-1$
        }
        return inTestMode;
    }

    /**
     * This method returns true if the IDE was started with the osgi.clean property set.
     */
    public static boolean inCleanMode()
    {
        // Ensure only access the environment on the first call.
        if (inCleanMode == null)
        {
            // The same early default applies: a failure below leaves a cached false.
            inCleanMode = false;
            BundleContext bc = getDefault().getBundle().getBundleContext();
            EnvironmentInfo ei = bc.getService(bc.getServiceReference(EnvironmentInfo.class));
            // Boolean.valueOf gives true only for "true", ignoring case; null or any other value
            // gives false.
            inCleanMode = Boolean.valueOf(ei.getProperty("osgi.clean")); //$NON-NLS-1$
        }
        return inCleanMode;
    }

    /*---------------------------------------------------------------------------------------------*
     * Logging and Status API.
     *---------------------------------------------------------------------------------------------*/

    /**
     * This method provides a convenience method for invoking the protected method <code>doCreateStatus()</code>.
     * 
     * @param severity See {@link IStatus} for the possible values of this parameter.
     * @param code Plugin-specific status code.
     * @param msg Human-readable message.
     * @param t Exception or null if none.
     * 
     * @see BaseTIPlugin#doCreateStatus(int, int, String, Throwable)
     */
    public static IStatus createStatus(int severity, int code, String msg, Throwable t)
    {
        // Every static helper here throws if called while the plugin is not started.
        return getDefault().doCreateStatus(severity, code, msg, t);
    }

    /**
     * This method provides a convenience method for invoking the protected method <code>doLog()</code>.
     * 
     * @param status The non-null status to log to the platform log.
     * 
     * @see BaseTIPlugin#doLog(IStatus)
     */
    public static void log(IStatus status)
    {
        getDefault().doLog(status);
    }

    /**
     * This method provides a convenience method for invoking the protected method <code>doLog()</code>.
     * 
     * @param t The throwable to log to the platform log.
     * 
     * @see BaseTIPlugin#doLog(Throwable)
     */
    public static void log(Throwable t)
    {
        getDefault().doLog(t);
    }

    /**
     * This method provides a convenience method for invoking the protected method <code>doLog()</code>.
     * 
     * @param message The message to log to the platform log.
     * @param t The throwable to log.
     * 
     * @see BaseTIPlugin#doLog(String, Throwable)
     */
    public static void log(String message, Throwable t)
    {
        getDefault().doLog(message, t);
    }
}
