package com.lanronia.logging;

import java.util.Properties;

/**
 * An interface used to load a set of Log4j properties from some external consumer.
 */
public interface ILogConfig {

	/**
	 * @return A set of well-formed Log4j properties that can be combined with other sets of properties from
	 * other sources.  Example property set:
	 * 
	 * <pre>
	 * Properties props = new Properties();
	 * props.setProperty("log4j.appender.PDE_ERRORLOG_VIEW", "com.lanronia.logging.PluginLogAppender");
	 * props.setProperty("log4j.appender.PDE_ERRORLOG_VIEW.layout", "org.apache.log4j.PatternLayout");
	 * props.setProperty("log4j.appender.PDE_ERRORLOG_VIEW.layout.ConversionPattern", "%m%n");
	 * props.setProperty("log4j.rootLogger", "DEBUG, PDE_ERRORLOG_VIEW");
	 * props.setProperty("log4j.debug", "false");
	 * return props;
	 * </pre>
	 */
	public Properties getLogConfigProperties();
	
}
