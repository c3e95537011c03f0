/*
 * Contributes one Log4j property, the console pattern that LoggingTest expects to replace the
 * default one. The nested None class returns null, a contribution with no properties at all.
 */
package com.lanronia.logging;

import java.util.Properties;

/**
 * Log4j properties contributed by the test fragment.
 */
public class TestLogConfig implements ILogConfig {

	public static final String CONSOLE_PATTERN = "%p %c - %m%n";

	@Override
	public Properties getLogConfigProperties() {
		Properties props = new Properties();
		props.setProperty("log4j.appender.CONSOLE.layout.ConversionPattern", CONSOLE_PATTERN);
		return props;
	}

	/**
	 * A contribution without properties.
	 */
	public static class None implements ILogConfig {

		@Override
		public Properties getLogConfigProperties() {
			return null;
		}
	}
}
