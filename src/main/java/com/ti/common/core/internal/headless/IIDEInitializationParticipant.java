package com.ti.common.core.internal.headless;

/**
 * Interface to be implemented by the participants contributed to the extension point
 * <code>com.ti.common.core.ideInitializationParticipants</code>; the headless application
 * {@link Initialize} runs each of them.
 */
public interface IIDEInitializationParticipant {

	/**
	 * Run the participant's part of the initialization.
	 * 
	 * @param args The arguments given to the application.
	 * @throws Exception If the initialization failed.
	 */
	public void run(String[] args) throws Exception;
}
