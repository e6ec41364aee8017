/*
 * Runs headless, passing the launch arguments to each initialization participant from the common
 * core plugin in turn, logging any participant's exception so the rest still run, then exits with
 * EXIT_OK.
 */
package com.ti.common.core.internal.headless;

import com.ti.common.core.internal.CommonCorePlugin;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Headless run-to-completion application which performs initialization and then exits.
 */
public class Initialize implements IApplication {

	public Initialize() {
		super();
	}
	
	@Override
	public Object start(IApplicationContext context) throws Exception {
		Object args = context.getArguments().get("application.args"); //$NON-NLS-1$
		// Without a String array under "application.args", no participant runs and the application
		// exits at once.
		if (!(args instanceof String[])) {
			return IApplication.EXIT_OK;
		}
		for (IIDEInitializationParticipant initializationParticipant : CommonCorePlugin.getDefault().getIDEInitializationParticipants()) {
			try {
				initializationParticipant.run((String[])args);
			} catch (Exception e) {
				CommonCorePlugin.log(e);
			}
		}
		return IApplication.EXIT_OK;
	}
	
	@Override
	public void stop() {
		
	}
	
}
