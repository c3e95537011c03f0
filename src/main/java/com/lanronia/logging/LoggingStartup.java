package com.lanronia.logging;

import org.eclipse.ui.IStartup;

/**
 * Configures Log4j for the IDE and its plugins when the workbench starts.
 */
public class LoggingStartup implements IStartup {

	/**
	 * Creates the configurator, which configures Log4j once.
	 */
	@Override
	public void earlyStartup() {
		LogConfigurator.getInstance();
	}
}
