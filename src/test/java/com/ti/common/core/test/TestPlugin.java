package com.ti.common.core.test;

import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.internal.IProductDelegate;
import com.ti.common.core.internal.headless.IIDEInitializationParticipant;
import com.ti.common.core.resource.explorer.CTIHighlightsProvider;
import com.ti.common.core.resource.explorer.CTIResourceContentProvider;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.osgi.framework.BundleContext;

/**
 * The activator of the test plug-in, which asks for its preferences inside start(), and the
 * classes that it contributes to com.ti.common.core.
 */
public class TestPlugin extends BaseTIPlugin
{
    /**
     * The arguments of the last participant run, or null.
     */
    public static String[] participantArgs;

    /**
     * How often the delegate persisted its settings.
     */
    public static int persisted;

    /**
     * Asking for the preferences inside start() is what preferencesAskedForInsideStartAreLogged
     * expects to be logged.
     */
    @Override
    protected void doStart(BundleContext context)
    {
        getPreferences();
    }

    /**
     * No singleton state to set up or dispose.
     */
    @Override
    protected void singletonInit()
    {
    }

    @Override
    protected void singletonDispose()
    {
    }

    /**
     * A participant that prints and records its arguments.
     */
    public static class Participant implements IIDEInitializationParticipant
    {
        @Override
        public void run(String[] args)
        {
            System.out.println("participant ran with " + Arrays.toString(args)); //$NON-NLS-1$
            // Static so the test can read what the application passed; the test resets it to null
            // before each run.
            participantArgs = args;
        }
    }

    /**
     * A participant that fails.
     */
    public static class FailingParticipant implements IIDEInitializationParticipant
    {
        @Override
        public void run(String[] args) throws Exception
        {
            // The test expects this failure to be logged, while the participant declared after it
            // still runs.
            throw new Exception("participant failed"); //$NON-NLS-1$
        }
    }

    /**
     * A product delegate that counts its persists.
     */
    public static class Delegate implements IProductDelegate
    {
        public IPath getInstallLocation() { return null; }
        public IPath getBasePackageRepository() { return null; }
        public boolean handlesProject(IProject project) { return false; }
        /**
         * Runs the runnable at once, on the calling thread.
         */
        public void runWhenReady(Runnable runnable) { runnable.run(); }
        public Set<String> getSetting(String id) { return null; }
        public void setSetting(String id, Set<String> values) { }
        /**
         * lifeCycleStartsAndStopsThePlugin expects exactly one persist for each stop of
         * com.ti.common.core.
         */
        public void persistSettings() { persisted++; }
    }

    /**
     * A highlights provider contributed by its class.
     */
    public static class Highlights implements CTIHighlightsProvider
    {
        public String getLabel() { return "class"; } //$NON-NLS-1$
        /**
         * A null href is accepted; this provider still appears under the label "class".
         */
        public String getHref() { return null; }
        public String getDescription() { return null; }
    }

    /**
     * A Resource Explorer content provider contributed by its class.
     */
    public static class Content implements CTIResourceContentProvider
    {
        public boolean contentChanged() { return true; }
        /**
         * The null path is why resourceExplorerProvidersOfTheProduct skips this provider when it
         * checks paths.
         */
        public IPath getResourceXMLPath() { return null; }
    }
}
