package com.lanronia.logging;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.HierarchyEventListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * The Log Configurator class is used to set the Log4j properties
 * for the IDE and its plugins.
 */
public final class LogConfigurator {

	/**
	 * The logging extension point identifier.
	 */
	private static final String EXTENSION_POINT_ID = "com.lanronia.logging.logConfig";

	/**
	 * The name of the class attribute of the configuration elements associated
	 * with the logging extension point.
	 */
	private static final String ATT_CLASS = "class";

	/**
	 * The name of the plugin resource that holds the default log4j properties.
	 */
	private static final String LOG_PROPERTIES_FILE = "logger.properties";

	/**
	 * Placeholder used in log4j configurations that defines a location where
	 * the current workspace is located.
	 */
	public static final String WORKSPACE_PLACEHOLDER = "${workspace}";

	/**
	 * Placeholder used in log4j configurations that is replaced by the time stamp
	 * of the current log configuration.
	 */
	public static final String CURRENT_TIME_PLACEHOLDER = "${currentTime}";

	/**
	 * The format of the date stamps on each log entry.
	 */
	public static final String LOG_ENTRY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";

	/**
	 * The format of the date stamp on each log folder.
	 */
	public static final String LOG_DIR_DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * The Singleton instance.
	 */
	private static LogConfigurator INSTANCE;

	/**
	 * Time stamp for log configuration.
	 */
	private static String currentTime;

	/**
	 * The full path to the current Eclipse workspace directory.
	 */
	private static String workspaceDir;

	private static final String LOG4J = "log4j.";
	private static final String LOG4J_APPENDER = LOG4J + "appender.";

	private static final String LOG4J_FILE_APPENDER_CLASS = FileAppender.class.getName();
	private static final String LOG4J_FILE = ".File";
	private static final String LOG4J_LAYOUT = ".layout";
	private static final String LOG4J_LAYOUT_CLASS = PatternLayout.class.getName();
	private static final String LOG4J_LAYOUT_CONVERSION_PATTERN = LOG4J_LAYOUT + ".ConversionPattern";
	private static final String CONVERSION_PATTERN = "%d{" + LOG_ENTRY_DATE_FORMAT + "} %p [%t] %c - %m%n";
	private static final String APPEND = ".Append";

	private static final String LOG4J_ADDITIVITY = LOG4J + "additivity.";
	private static final String LOG4J_LOGGER = LOG4J + "logger.";
	private static final String ROOT_CATEGORY = "rootCategory";

	private static final String LOGFILE_SUFFIX = "_LOGFILE";
	private static final String CONSOLE = "CONSOLE";
	private static final String PDE_ERRORLOG_VIEW = "PDE_ERRORLOG_VIEW";

	/**
	 * The Log4j configuration properties used to configure the IDE & plugins. The IDE and all plugins must share
	 * the same Log4j configuration properties, and not individual versions of their own.
	 */
	private Properties log4jConfigurationProperties = null;

	/* Only called by getInstance() */
	private LogConfigurator() {
		// The listener is registered before any configuration, so PluginLogAppenders created by
		// PropertyConfigurator receive the plugin log.
		initializeLogger();
		// The time stamp is fixed once per instance, so every reconfiguration resolves
		// ${currentTime} to the same folder name.
		currentTime = new SimpleDateFormat(LOG_DIR_DATE_FORMAT).format(new Date());

		Location instanceLocation = Platform.getInstanceLocation();
		String file = instanceLocation.getURL().getFile();
		workspaceDir = new File(file).toString();
	}

	/**
	 * @return The singleton instance of this class.
	 */
	public static LogConfigurator getInstance() {
		// The first call builds and configures the instance. Later calls return it without
		// reconfiguring.
		if (INSTANCE == null) {
			INSTANCE = new LogConfigurator();
			INSTANCE.configure();
		}
		return INSTANCE;
	}
	
	private void initializeLogger() {
		
		final ILog log = LoggingPlugin.getDefault().getLog();
		// hand the plugin log to every PluginLogAppender that gets added
		LogManager.getLoggerRepository().addHierarchyEventListener(new HierarchyEventListener() {
			@Override
			public void addAppenderEvent(Category cat, Appender appender) {
				if (appender instanceof PluginLogAppender) {
					((PluginLogAppender)appender).setLog(log);
				}
			}

			@Override
			public void removeAppenderEvent(Category cat, Appender appender) {}
		});
	}

	/**
	 * Attempts to configure Log4j using every ILogConfig extension available.
	 */
	public void configure() {
		// Resource and extension properties come first. Category settings below overwrite any keys
		// they share.
		List<ILogConfig> logConfigs = getLogConfigExtensions();
		Properties log4JProps = mergeExtensionProperties(logConfigs);
		
		try {
			// If any step below throws, the categories done so far keep their keys, and Log4j is
			// still configured with what was gathered.
			List<ILogCategory> categories = LogCategoryExtensionPoint.getLogCategories();
			for (ILogCategory cat : categories) {
				// add if missing, get value of one in workspace if present
				cat = LoggingPlugin.put(cat);
				// The name becomes part of appender names and property keys. Example: "My Cat"
				// gives log4j.appender.My_Cat_LOGFILE.
				String catName = cat.getName().replace(' ', '_');

				if (cat.getFileAppender()) {
					// Properties for logging to a file
					String key = LOG4J_APPENDER + catName + LOGFILE_SUFFIX;
					log4JProps.put(key, LOG4J_FILE_APPENDER_CLASS);
					log4JProps.put(key + LOG4J_FILE, cat.getFileAppenderPath());
					log4JProps.put(key + LOG4J_LAYOUT, LOG4J_LAYOUT_CLASS);
					log4JProps.put(key + LOG4J_LAYOUT_CONVERSION_PATTERN, CONVERSION_PATTERN);
					log4JProps.put(key + APPEND, Boolean.TRUE.toString());
				}
				
				// Builds the Log4j level-and-appenders value, e.g. "DEBUG, CONSOLE,
				// My_Cat_LOGFILE". CONSOLE and PDE_ERRORLOG_VIEW are only named here, so their
				// definitions must come from the merged properties.
				StringBuilder levelAndAppenders = new StringBuilder(cat.getLevel());
				if (cat.getConsoleAppender()) {
					levelAndAppenders.append(", ");
					levelAndAppenders.append(CONSOLE);
				}
				if (cat.getEclipseAppender()) {
					levelAndAppenders.append(", ");
					levelAndAppenders.append(PDE_ERRORLOG_VIEW);
				}
				if (cat.getFileAppender()) {
					levelAndAppenders.append(", ");
					levelAndAppenders.append(catName + LOGFILE_SUFFIX);
				}
				// set each logger on the plugin to the preference values
				String[] loggers = cat.getLoggers();
				for (int i = 0; i < loggers.length; i++) {
					String logger = loggers[i];
					// rootCategory is written as the Log4j root key, not as a named logger.
					if (logger.equalsIgnoreCase(ROOT_CATEGORY)) {
						log4JProps.put(LOG4J + ROOT_CATEGORY, levelAndAppenders.toString());
					} else {
						log4JProps.put(LOG4J_LOGGER + logger, levelAndAppenders.toString());
					}

					// With additivity off, events from these loggers go only to the appenders
					// listed above and not also to their parents' appenders.
					log4JProps.put(LOG4J_ADDITIVITY + logger, Boolean.FALSE.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		configure(log4JProps);

		// The stored properties already have placeholders replaced, because replacePlaceholders
		// changes them in place.
		log4jConfigurationProperties = log4JProps;
	}

	/**
	 * Configures Log4j using the specified properties.
	 * 
	 * @param properties
	 *            Properties to use to configure Log4j.
	 */
	public void configure(Properties properties) {

		// Reset configuration in case we are re-intializing it.
		BasicConfigurator.resetConfiguration();
		// The reset runs first so appenders and levels from an earlier configuration do not
		// remain.
		PropertyConfigurator.configure(replacePlaceholders(properties));
	}

	/**
	 * Replaces any known placeholders with values in the specified properties.
	 * 
	 * @param props
	 *            Properties with placeholders in the values.
	 * 
	 * @return Properties with placeholders already replaced in values.
	 */
	private Properties replacePlaceholders(Properties props) {

		// Changes the given properties in place. All values must be Strings, or the casts throw.
		Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Object, Object> property = iter.next();

			// Replace all occurrences of ${workspace}
			if (property.getValue() != null && ((String) property.getValue()).contains(WORKSPACE_PLACEHOLDER)) {
				String newValue = ((String) property.getValue()).replace(WORKSPACE_PLACEHOLDER, workspaceDir);
				property.setValue(newValue);
			}

			// Replace all occurrences of ${currentTime}
			if (property.getValue() != null && ((String) property.getValue()).contains(CURRENT_TIME_PLACEHOLDER)) {
				String newValue = ((String) property.getValue()).replace(CURRENT_TIME_PLACEHOLDER, currentTime);
				property.setValue(newValue);
			}
		}

		return props;
	}

	/**
	 * Merges a collection of Log4j properties together into a single instance.
	 */
	private Properties mergeExtensionProperties(List<ILogConfig> logConfigs) {

		// Always look for a log4j properties file in the plug-in bundle resources.
		Properties myProps = null;
		// A missing logger.properties makes getEntry return null. The resulting exception is
		// logged as a warning, and merging continues without it.
		LoggingPlugin plugin = LoggingPlugin.getDefault();
		try {

			URL url = plugin.getBundle().getEntry("/" + LOG_PROPERTIES_FILE);
			InputStream propertiesInputStream = url.openStream();
			
			myProps = new Properties();
			myProps.load(propertiesInputStream);
			propertiesInputStream.close();

		} catch (Exception e) {

			String message = Messages.bind(Messages.LogConfigurator_5, e
					.getLocalizedMessage());
			IStatus status = new Status(IStatus.WARNING, plugin.getBundle().getSymbolicName(), IStatus.WARNING,
					message, e);
			plugin.getLog().log(status);
		}

		Properties props = new Properties();

		// Start with the properties from the plugin resources so that
		// contributed properties from extensions can override them.
		if (myProps != null) {
			props.putAll(myProps);
		}

		// Extensions are applied in registry order, so on equal keys a later extension overrides
		// an earlier one and the resource file.
		for (ILogConfig logConfig : logConfigs) {

			Properties contributedProperties = logConfig.getLogConfigProperties();
			if (contributedProperties == null) {
				continue;
			}

			// Add all the contributed properties.
			props.putAll(contributedProperties);
		}

		return props;
	}

	/**
	 * @return A list of ILogConfig extensions from all plugins that provide them.
	 */
	private List<ILogConfig> getLogConfigExtensions() {

		List<ILogConfig> logConfigs = new ArrayList<ILogConfig>();

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint(EXTENSION_POINT_ID);

		// Without the extension point, a warning is logged and an empty list is returned.
		if (extensionPoint == null) {

			IStatus status = new Status(IStatus.WARNING,
					LoggingPlugin.getDefault().getBundle().getSymbolicName(),
					IStatus.WARNING, Messages.LogConfigurator_4, null);
			LoggingPlugin.getDefault().getLog().log(status);
			return logConfigs;
		}

		IExtension[] extensions = extensionPoint.getExtensions();
		for (IExtension extension : extensions) {
			IConfigurationElement[] configurationElements = extension
					.getConfigurationElements();
			for (IConfigurationElement element : configurationElements) {
				// An element whose class cannot be created is logged and skipped, so the other
				// contributions still load.
				try {

					ILogConfig logConfig = (ILogConfig) element
							.createExecutableExtension(ATT_CLASS);

					if (logConfig == null)
						continue;

					logConfigs.add(logConfig);

				} catch (CoreException e) {
					IStatus status = new Status(IStatus.WARNING,
							LoggingPlugin.getDefault().getBundle()
									.getSymbolicName(), IStatus.WARNING,
							e.getLocalizedMessage(), e);
					LoggingPlugin.getDefault().getLog().log(status);
				}
			}
		}

		return logConfigs;
	}

	/**
	 * @return The Log4j properties set on this configurator.
	 */
	public Properties getLog4jConfigurationProperties() {
		// Null until configure() has finished.
		return log4jConfigurationProperties;
	}

}
