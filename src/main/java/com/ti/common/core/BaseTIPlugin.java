package com.ti.common.core;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.internal.CommonCoreTracing;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.framework.internal.core.BundleContextImpl;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin's life cycle.
 */
public abstract class BaseTIPlugin extends Plugin
{
    /*---------------------------------------------------------------------------------------------*
     * Plugin Life Cycle.
     *---------------------------------------------------------------------------------------------*/

    /**
     * The plugin's preference store location.
     */
    private IEclipsePreferences preferences;

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#Plugin()
     */
    protected BaseTIPlugin()
    {
        // Signal the entering of the plugin startup lifecycle.
        CommonCoreTracing.enterPluginStartup(this);
    }

    /**
     * Starts the service associated with this plug-in.
     * <b>Note:</b> this method is final so sub-classes must make use of internalStart() and
     * doStart() to suit their needs.
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public final void start(BundleContext context) throws Exception
    {
        // Super-class start.
        super.start(context);
        // super.start runs before the try, so if it throws, the finally does not run and
        // exitPluginStartup is never signalled for the entry made in the constructor.
        try
        {
            // -----------------------------------------------------------------------------
            // Framework start
            //
            singletonInit();
            // internalStart runs after singletonInit, so overrides can already reach the shared
            // instance through the static accessor, and it always runs before doStart.
            internalStart(context);
            // doStart is the last startup hook; an exception here still reaches the finally below
            // and then propagates out of start().
            doStart(context);
            // -----------------------------------------------------------------------------
        }
        finally
        {
            // Signal the exiting of the plugin startup lifecycle.
            CommonCoreTracing.exitPluginStartup(this);
        }
    }

    /**
     * Stops the service associated with this plug-in.
     * <b>Note:</b> this method is final so sub-classes must make use of doStop() to suit their
     * needs.
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public final void stop(BundleContext context) throws Exception
    {
        // Super-class stop.
        super.stop(context);
        // super.stop runs first, so doStop and singletonDispose run after the base Plugin has
        // stopped; if super.stop throws, none of the code below runs.
        try
        {
            // -----------------------------------------------------------------------------
            // Framework stop
            //
            doStop(context);
            // -----------------------------------------------------------------------------
        }
        finally
        {
            // Dispose runs in the finally, so the singleton is cleared even when doStop throws;
            // static helpers that use the singleton return or fail on null after this point.
            singletonDispose();

            // Persist the instance preferences if used.
            if (preferences != null)
            {
                // flush can throw and abandon stop(); in that case the field stays set, because
                // the next line is not reached.
                preferences.flush();
                // Clearing the field lets a later getPreferences call fetch the node again from
                // the instance scope.
                preferences = null;
            }
        }
    }

    /**
     * This protected method is called by {@link #start(BundleContext)} before the doStart() method
     * is called. Subclasses are free to add logic to this method. Overrides of this method
     * <em>must</em> invoke <code>super.internalStart(context)</code> before any subclass specific
     * code is run. This method is called within the scope of the {@link #start(BundleContext)}
     * method.
     * 
     * @param context The bundle's context wherein this plugin is being started.
     * @throws Exception If the start failed.
     */
    protected void internalStart(BundleContext context) throws Exception
    {
    }

    /**
     * This protected method is called by {@link #start(BundleContext)} to allow the subclass to
     * specialize the plugin activator start behavior.  This method is called within the scope of
     * the {@link #start(BundleContext)} method.
     * 
     * @param context The bundle's context wherein this plugin is being started.
     * @throws Exception If startup fails.
     */
    protected void doStart(BundleContext context) throws Exception
    {
        // Do nothing.
    }

    /**
     * This protected method is called by {@link #stop(BundleContext)} to allow the subclass to
     * specialize the plugin activator stop behavior. If sub-classes have an implementation, they
     * must call <code>super.doStop(context)</code> <em>after</em> their implementation. This
     * method is called within the scope of the {@link #stop(BundleContext)} method.
     * 
     * @param context The bundle's context wherein this plugin is being stopped.
     * @throws Exception If shutdown fails.
     */
    protected void doStop(BundleContext context) throws Exception
    {
        // Do nothing.
    }

    /**
     * This method initializes the plug-in singleton.
     * Sub-classes must implement this method.
     */
    protected abstract void singletonInit();

    /**
     * This method disposes the plug-in singleton.
     * Sub-classes must implement this method.
     */
    protected abstract void singletonDispose();

    /**
     * Returns the plugins preference store.
     * 
     * @return The plugins preference store.
     */
    public synchronized IEclipsePreferences getPreferences()
    {
        // Ensure the preference store has been instantiated.
        if (preferences == null)
        {
            // Ensure method is not invoked within the scope of the plugin start method.
            assertNotInScopeOfPluginStartMethod(
                    "Preferences accessed in the scope of Plugin.start()!"); //$NON-NLS-1$
            // Get the preference store of the plugin as defined in the bundle/package.
            preferences = InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
        }
        // Once created, the same node is returned on every later call until stop clears it.
        return preferences;
    }

    /**
     * This method asserts whether the given method is being called within the start lifecycle.
     * This method will return false and optionally log as error to the platform log if the caller
     * is the start lifecycle of a plugin.
     * 
     * @param logMessage if non-null, log this message as an error to the platform log. This
     * parameter should only be passed if the return value is false. 
     * @return true if not called from within a {@link BaseTIPlugin}'s start lifecycle.
     */
    public static boolean assertNotInScopeOfPluginStartMethod(String logMessage)
    {
        // Create a new exception and grab the stack trace.
        Exception except = new Exception();
        // Examine the stack for method and class names.
        for (StackTraceElement caller : except.getStackTrace())
        {
            // Check if the called method and class is start and BundleContextImpl. If so, we can
            // assume we are calling from the start life-cycle.
            if (caller.getMethodName().equals("start") //$NON-NLS-1$
                    && caller.getClassName().equals(BundleContextImpl.class.getName()))
            {
                // Log the message if one was given.
                if (logMessage != null)
                    CommonCorePlugin.log(logMessage, except);
                // We are in a plug-in activator.
                return false;
            }
        }
        // True only when no frame on the current stack is BundleContextImpl.start; this checks the
        // whole stack, so any nested caller inside any bundle's start also counts.
        return true;
    }

    /*---------------------------------------------------------------------------------------------*
     * Logging and Status API.
     *---------------------------------------------------------------------------------------------*/

    /**
     * This sub-class specific method should return a new IStatus for the given parameters.
     * 
     * @param severity The status severity code.
     * @param code The status code.
     * @param msg The status message.
     * @param t The exception to bundle in the status or null if not used.
     * @return The customized IStatus.
     */
    protected IStatus doCreateStatus(int severity, int code, String msg, Throwable t)
    {
        // The bundle symbolic name serves as the status plugin id, so statuses are attributed to
        // whichever subclass bundle created them.
        return new Status(severity, getBundle().getSymbolicName(), code, msg, t);
    }

    /**
     * This class specific method should log the given status to the platform log.
     * 
     * @param status The status to log.
     */
    protected void doLog(IStatus status)
    {
        // This is the single sink for every doLog overload, so overriding it redirects all
        // logging.
        getLog().log(status);
    }

    /**
     * This class specific method should log the given throwable to the platform log.
     * 
     * @param t The throwable to log to the platform log.
     */
    protected void doLog(Throwable t)
    {
        // A CoreException already carries a status; logging that status keeps its severity and
        // code instead of wrapping it as a generic ERROR.
        if (t instanceof CoreException)
            doLog(((CoreException)t).getStatus());
        else
            doLog(null, t);
        
    }

    /**
     * This class specific method should log the given message and throwable to the platform log.
     * 
     * @param message The message to log.
     * @param t The throwable to log with the message.
     */
    protected void doLog(String message, Throwable t)
    {
        // A null message becomes a generic text naming the bundle, so the logged status never has
        // a null message.
        if (message == null)
            message = MessageFormat.format(
                    "An internal error was logged by ''{0}''.", getBundle().getSymbolicName()); //$NON-NLS-1$
        // Statuses from this path always have ERROR severity and code 0.
        doLog(doCreateStatus(IStatus.ERROR, 0, message, t));
    }
}
