package com.ti.common.core.internal;

import com.ti.common.core.BaseTIPlugin;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * This class traces the startup of the plug-ins to standard output when the platform runs in debug
 * mode and the debug option {@value #OPTION__PLUGIN_STARTUP} is <code>true</code>.
 */
public abstract class CommonCoreTracing
{
    /*---------------------------------------------------------------------------------------------*
     * Constants.
     *---------------------------------------------------------------------------------------------*/

    /**
     * The debug option that turns on the tracing of the plug-in startups.
     */
    public static final String OPTION__PLUGIN_STARTUP = CommonCorePlugin.PLUGIN_ID + "/debug/pluginStartup"; //$NON-NLS-1$

    /**
     * The entry times of the traced plug-in startups that have not exited yet.
     */
    private static final Map<BaseTIPlugin, Long> startupTimes = new HashMap<BaseTIPlugin, Long>();

    /*---------------------------------------------------------------------------------------------*
     * Plugin Startup Tracing.
     *---------------------------------------------------------------------------------------------*/

    /**
     * Traces the entry into the startup of the given plug-in.
     * 
     * @param plugin The plug-in being constructed.
     */
    public static synchronized void enterPluginStartup(BaseTIPlugin plugin)
    {
        // Both the platform debug mode and the option must be on. Boolean.parseBoolean gives false
        // for null or any value but "true", so an unset option leaves tracing off.
        if (Platform.inDebugMode() && Boolean.parseBoolean(Platform.getDebugOption(OPTION__PLUGIN_STARTUP)))
        {
            // The entry time is kept only while tracing is on, so exitPluginStartup stays silent
            // otherwise. A second entry for the same plug-in before its exit replaces the earlier
            // time.
            startupTimes.put(plugin, System.currentTimeMillis());
            System.out.println(MessageFormat.format(
                    "[pluginStartup] enter {0}", plugin.getClass().getName())); //$NON-NLS-1$
        }
    }

    /**
     * Traces the exit from the startup of the given plug-in, with how long the startup took.
     * 
     * @param plugin The plug-in whose start method ends.
     */
    public static synchronized void exitPluginStartup(BaseTIPlugin plugin)
    {
        // Only a startup whose entry was traced is traced on exit.
        Long entryTime = startupTimes.remove(plugin);
        // The entry is removed above, so each traced entry prints at most one exit line.
        if (entryTime != null)
        {
            // String.valueOf keeps the plain digits, where MessageFormat would group a number, as
            // in "1,250". Entered at 1000 ms and exited at 1250 ms prints "(250 ms)".
            System.out.println(MessageFormat.format("[pluginStartup] exit {0} ({1} ms)", //$NON-NLS-1$
                    plugin.getClass().getName(), String.valueOf(System.currentTimeMillis() - entryTime)));
        }
    }
}
