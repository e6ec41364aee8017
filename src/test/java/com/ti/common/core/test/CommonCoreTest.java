/*
 * Starts one Equinox runtime for the whole class from launch/config.ini, with a temporary home,
 * workspace, configuration area and a debug options file that turns plug-in startup tracing on. It
 * then installs target/test-classes as the test plug-in that defines the running product. Each
 * test drives the core plug-in or the test plug-in inside that shared runtime and checks what was
 * printed, what the log listener collected, or files written into the temporary folders. The tests
 * share the runtime, the logged list and TestPlugin's static fields, so several clear or reset
 * these first, and tests that stop a bundle or change an option or property restore it before
 * returning.
 */
package com.ti.common.core.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.CommonCoreConstants;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.internal.CommonCoreTracing;
import com.ti.common.core.internal.ExternalReferenceParser;
import com.ti.common.core.resource.explorer.CTIHighlightsProvider;
import com.ti.common.core.resource.explorer.CTIResourceContentProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Runs com.ti.common.core in the real Equinox runtime of launch/config.ini, beside the test
 * plug-in (target/test-classes), and tests what each of its parts does.
 */
public class CommonCoreTest
{
    /**
     * As a class rule it creates the folder before startRuntime and deletes it after the class,
     * taking home, workspace, configuration and .options with it.
     */
    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the log listener added in startRuntime; it is synchronized because the platform
     * may log from other threads while a test reads it.
     */
    private static final List<IStatus> logged = Collections.synchronizedList(new ArrayList<IStatus>());

    private static BundleContext context;

    private static Bundle core;

    private static Bundle product;

    private static File home;

    private static File workspace;

    /**
     * Read before the test plug-in is installed, when no product runs; the reference-file test
     * expects it to be empty.
     */
    private static File[] referenceFilesWithoutProduct;

    @BeforeClass
    public static void startRuntime() throws Exception
    {
        home = tmp.newFolder("home");
        workspace = tmp.newFolder("workspace");
        // Points the user's home at the temporary folder, so the reference files written by
        // reference() are the only ones the tests see.
        System.setProperty("user.home", home.getPath());
        File options = tmp.newFile(".options");
        // The file holds one line that sets the tracing option to true; osgi.debug below names it,
        // which also runs the platform in debug mode, so both conditions in enterPluginStartup
        // hold.
        Files.write(options.toPath(), (CommonCoreTracing.OPTION__PLUGIN_STARTUP + "=true").getBytes());
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("launch/config.ini"))
        {
            config.load(in);
        }
        // Copies the loaded properties into a String map for setInitialProperties; the puts that
        // follow override any same keys from config.ini.
        Map<String, String> props = new HashMap<String, String>();
        for (String key : config.stringPropertyNames())
            props.put(key, config.getProperty(key));
        props.put("osgi.syspath", new File("target/runtime").getAbsolutePath());
        props.put("osgi.configuration.area", tmp.newFolder("configuration").getPath());
        props.put("osgi.instance.area", workspace.getPath());
        // Together with boot delegation of every package, bundles can reach the classes of the
        // JUnit class path, such as the test class and TestPlugin.
        props.put("osgi.parentClassloader", "app");
        props.put("org.osgi.framework.bootdelegation", "*");
        props.put("osgi.debug", options.getPath());
        // A clean start is what testAndCleanModeOfTheRuntime expects inCleanMode to report.
        props.put("osgi.clean", "true");
        props.put("eclipse.application", "com.ti.common.core.initialize");
        props.put("eclipse.product", "com.ti.common.core.test.product");
        EclipseStarter.setInitialProperties(props);
        // Starts the framework without running the application;
        // initializeApplicationRunsEachParticipant runs it later with EclipseStarter.run.
        context = EclipseStarter.startup(new String[0], null);
        Platform.addLogListener((status, plugin) -> logged.add(status));
        // Lazy activation does not fire for classes that the application loader serves.
        core = Platform.getBundle(CommonCorePlugin.PLUGIN_ID);
        core.start();
        // Until the test plug-in is installed, the runtime runs no product.
        referenceFilesWithoutProduct = ExternalReferenceParser.getReferenceFiles();
        // The reference:file: form installs the directory in place, so its plugin.xml and classes
        // are read from target/test-classes.
        product = context.installBundle("reference:file:" + new File("target/test-classes").getAbsolutePath());
        product.start();
    }

    @AfterClass
    public static void stopRuntime() throws Exception
    {
        EclipseStarter.shutdown();
    }

    /**
     * Stops and starts a bundle, and returns what it printed meanwhile.
     */
    private static String restart(Bundle bundle) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer; the finally block restores the real
        // stream even if stop or start throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            bundle.stop();
            bundle.start();
        }
        finally
        {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static List<String> loggedMessages()
    {
        List<String> messages = new ArrayList<String>();
        // Copies the list first so that a log entry added meanwhile cannot disturb the loop.
        for (IStatus status : logged.toArray(new IStatus[0]))
            messages.add(status.getMessage());
        return messages;
    }

    @Test
    public void lifeCycleStartsAndStopsThePlugin() throws Exception
    {
        CommonCorePlugin plugin = CommonCorePlugin.getDefault();
        assertSame(core, plugin.getBundle());
        assertTrue(plugin.getProductDelegate() instanceof TestPlugin.Delegate);
        plugin.getPreferences().put("key", "value");
        // Read just before the stop, since earlier tests may already have raised the counter.
        int persisted = TestPlugin.persisted;

        // Stopping is expected to clear the default instance, persist the delegate's settings
        // exactly once and write the preference to the workspace settings file.
        core.stop();
        assertNull(CommonCorePlugin.getDefault());
        assertEquals(persisted + 1, TestPlugin.persisted);
        File prefs = new File(workspace,
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/com.ti.common.core.prefs");
        assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("key=value"));
        core.start();
        // A restart must create a new plug-in object, checked by reference.
        assertTrue(CommonCorePlugin.getDefault() != plugin);
    }

    @Test
    public void startupIsTracedWhenTheOptionIsOn() throws Exception
    {
        // The option is still on from startRuntime, so stopping and starting prints both an enter
        // and an exit line naming the plug-in class.
        String printed = restart(core);
        assertTrue(printed, printed.contains("enter " + CommonCorePlugin.class.getName()));
        assertTrue(printed, printed.contains("exit " + CommonCorePlugin.class.getName()));

        DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
        // Turns the option off through the DebugOptions service at run time; the restart must then
        // print nothing at all.
        options.setOption(CommonCoreTracing.OPTION__PLUGIN_STARTUP, "false");
        try
        {
            assertEquals("", restart(core));
        }
        finally
        {
            // Set back in finally so later restarts keep tracing.
            options.setOption(CommonCoreTracing.OPTION__PLUGIN_STARTUP, "true");
        }
    }

    @Test
    public void initializeApplicationRunsEachParticipant() throws Exception
    {
        logged.clear();
        TestPlugin.participantArgs = null;
        // Runs the initialize application with two string arguments; the participant records them,
        // and the failing participant's exception is expected as the first logged status.
        EclipseStarter.run(new String[] {"first", "second"});
        assertArrayEquals(new String[] {"first", "second"}, TestPlugin.participantArgs);
        // The participant declared before it failed, and was logged.
        assertEquals("participant failed", logged.get(0).getException().getMessage());

        logged.clear();
        TestPlugin.participantArgs = null;
        // Passes an Integer instead of a String array, so no participant runs and nothing is
        // logged.
        EclipseStarter.run(Integer.valueOf(1));
        assertNull(TestPlugin.participantArgs);
        assertTrue(logged.isEmpty());
    }

    @Test
    public void highlightsProvidersOfTheProduct() throws Exception
    {
        logged.clear();
        Map<String, String> hrefs = new HashMap<String, String>();
        // Maps each provider's label to its href; the expected set has four labels, so set
        // equality works despite the different set types.
        for (CTIHighlightsProvider provider : CommonCorePlugin.getDefault().getProductHighlightsProviders("com.ti.common.core.test"))
            hrefs.put(provider.getLabel(), provider.getHref());
        assertEquals(new TreeSet<String>(Arrays.asList("class", "file", "action", "web")), hrefs.keySet());
        assertEquals("file://" + new File("target/test-classes/plugin.xml").getAbsolutePath(), hrefs.get("file"));
        assertEquals("liveaction:open", hrefs.get("action"));
        assertEquals("http://localhost/highlights", hrefs.get("web"));
        // A contribution with an invalid href is expected to be left out of the map and to be the
        // first message logged.
        assertTrue(loggedMessages().toString(), loggedMessages().get(0).startsWith("HightlightProvider2 - Invalid href "));
    }

    @Test
    public void resourceExplorerProvidersOfTheProduct() throws Exception
    {
        Set<CTIResourceContentProvider> providers = CommonCorePlugin.getDefault().getResourceExplorerProviders("com.ti.common.core.test");
        assertEquals(2, providers.size());
        for (CTIResourceContentProvider provider : providers)
        {
            // TestPlugin.Content returns a null path, so only the other provider's path is checked
            // against plugin.xml.
            if (!(provider instanceof TestPlugin.Content))
                assertEquals(new File("target/test-classes/plugin.xml").getAbsoluteFile(), provider.getResourceXMLPath().toFile());
        }
    }

    @Test
    public void filesOfContentTypes()
    {
        // A null name yields false rather than an exception; "main.C" and "main.c" are both
        // expected not to be C++ files.
        assertTrue(CommonCorePlugin.isFileOfContentType("app.cmd", CommonCoreConstants.CONTENT_TYPE__CMD));
        assertTrue(CommonCorePlugin.isFileOfContentType("app.opt", CommonCoreConstants.CONTENT_TYPE__OPT));
        assertFalse(CommonCorePlugin.isFileOfContentType("app.opt", CommonCoreConstants.CONTENT_TYPE__CMD));
        assertFalse(CommonCorePlugin.isFileOfContentType(null, CommonCoreConstants.CONTENT_TYPE__CMD));
        assertTrue(CommonCorePlugin.isFileOfContentType("main.cpp", CommonCoreConstants.CONTENT_TYPE__CPP));
        assertFalse(CommonCorePlugin.isFileOfContentType("main.C", CommonCoreConstants.CONTENT_TYPE__CPP));
        assertFalse(CommonCorePlugin.isFileOfContentType("main.c", CommonCoreConstants.CONTENT_TYPE__CPP));
    }

    @Test
    public void testAndCleanModeOfTheRuntime()
    {
        // The runtime was started clean; the test mode is read once, here under a test launcher.
        assertTrue(CommonCorePlugin.inCleanMode());
        // Restored in finally so later tests and runs see the initialize application again.
        System.setProperty("eclipse.application", "org.eclipse.ant.core.antRunner");
        try
        {
            assertTrue(CommonCorePlugin.inTestMode());
        }
        finally
        {
            System.setProperty("eclipse.application", "com.ti.common.core.initialize");
        }
    }

    @Test
    public void preferencesAskedForInsideStartAreLogged() throws Exception
    {
        assertEquals("/instance/" + CommonCorePlugin.PLUGIN_ID, CommonCorePlugin.getDefault().getPreferences().absolutePath());
        logged.clear();
        // Called outside any start method, the check passes and logs nothing.
        assertTrue(BaseTIPlugin.assertNotInScopeOfPluginStartMethod("outside"));
        // TestPlugin.doStart asks for its preferences, so restarting the product must log exactly
        // the one message below.
        restart(product);
        assertEquals(Arrays.asList("Preferences accessed in the scope of Plugin.start()!"), loggedMessages());
    }

    @Test
    public void logsReachThePlatformLog()
    {
        logged.clear();
        // Four calls give four statuses: the plain status as is, a bare exception wrapped in an
        // ERROR status with the internal-error message, a CoreException as its own status object,
        // and null, null still logged as an ERROR internal error.
        CommonCorePlugin.log(CommonCorePlugin.createStatus(IStatus.WARNING, 7, "status", null));
        IllegalStateException thrown = new IllegalStateException();
        CommonCorePlugin.log(thrown);
        CoreException cx = new CoreException(CommonCorePlugin.createStatus(IStatus.INFO, 3, "core", null));
        CommonCorePlugin.log(cx);
        CommonCorePlugin.log(null, null);

        String internal = "An internal error was logged by 'com.ti.common.core'.";
        assertEquals(Arrays.asList("status", internal, "core", internal), loggedMessages());
        assertEquals(IStatus.WARNING, logged.get(0).getSeverity());
        assertEquals(CommonCorePlugin.PLUGIN_ID, logged.get(0).getPlugin());
        assertSame(thrown, logged.get(1).getException());
        assertSame(cx.getStatus(), logged.get(2));
        assertEquals(IStatus.ERROR, logged.get(3).getSeverity());
    }

    /**
     * Writes a reference file of the user's folder.
     */
    private static void reference(String name, String... lines) throws Exception
    {
        // mkdirs does nothing when the folder exists, so repeated calls add files to the same
        // folder.
        File dir = new File(home, "ti/" + ExternalReferenceParser.CCS_REF_DIR_NAME);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), String.join("\n", lines).getBytes());
    }

    private static Set<String> names(File[] files)
    {
        Set<String> names = new TreeSet<String>();
        for (File file : files)
            names.add(file.getName());
        return names;
    }

    @Test
    public void externalReferenceFilesOfAProductVersion() throws Exception
    {
        // Each file name is a product name, then a version of three parts and a qualifier; each
        // file holds a path line and, for some, version limits.
        String path = "path=" + home.getPath();
        reference("prodA_1_0_0_a", path);
        reference("prodA_1_2_0_a", path);
        reference("prodA_1_3_0_a", "path=" + new File(home, "missing").getPath());
        reference("prodB_1_0_0_a", path, "product.min.ver=2.0.1", "ccs.min.ver=1.0.0");
        reference("prodC_1_0_0_a", path, "product.max.ver=1.9.9");
        reference("prodD_1_0_0_a", path, "ccs.min.ver=2.0.1");
        reference("prodE_1_0_0_a", path, "ccs.max.ver=1.9.9");
        reference("my_tool_1_0_0_a", path, "product.min.ver=2.0.0", "product.max.ver=2.0.0");
        reference("1_0_0_a", path);

        // Expected for 2.0.0: one prodA file, 1_2_0, not 1_0_0 nor 1_3_0 whose path is missing;
        // prodB to prodE each drop because of a limit 2.0.0 falls outside; my_tool stays, its
        // underscore part of the name; 1_0_0_a has no name and drops.
        Set<String> expected = new TreeSet<String>(Arrays.asList("my_tool_1_0_0_a", "prodA_1_2_0_a"));
        assertEquals(expected, names(ExternalReferenceParser.getReferenceFiles(new Version(2, 0, 0))));
        // The running product is defined by the test plug-in, version 2.0.0.
        assertEquals(expected, names(ExternalReferenceParser.getReferenceFiles()));
        // With no version, no file is returned.
        assertEquals(0, ExternalReferenceParser.getReferenceFiles(null).length);
        assertEquals(0, referenceFilesWithoutProduct.length);
    }
}
