/*
 * Tests run in name order against one shared framework and one LogConfigurator instance, so each
 * test sees the Log4j and preference state left by the ones before it. The first test name sorts
 * before the others and checks that nothing has configured Log4j yet. Around each test a platform
 * log listener collects every status into logged, which the assertions use to see what reached the
 * Eclipse log.
 */
package com.lanronia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;

/**
 * The start, the two extension points, the stored categories, the Error Log appender and the public calls of
 * LogConfigurator, inside Eclipse with the test fragment's contributions. The start is tested first, before any
 * other test creates the configurator.
 */
@RunWith(EclipseRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoggingTest {

	/**
	 * The platform instance location, where the tests look for log files and the plug-in's stored
	 * preferences.
	 */
	private final File workspace = new File(Platform.getInstanceLocation().getURL().getFile());
	private final List<IStatus> logged = new ArrayList<IStatus>();
	/**
	 * Filled only between listen() and stopListening(); tests clear it after steps that log
	 * statuses of their own.
	 */
	private final ILogListener listener = (status, plugin) -> logged.add(status);

	@Before
	public void listen() {
		Platform.addLogListener(listener);
	}

	@After
	public void stopListening() {
		Platform.removeLogListener(listener);
	}

	/**
	 * Runs the plug-in's org.eclipse.ui.startup contributions as the workbench does.
	 * 
	 * @return how many ran
	 */
	private static int startup() throws CoreException {
		int started = 0;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			// Only contributions made under the plug-in ID are run and counted, so other plug-ins'
			// startup classes are skipped.
			if (element.getContributor().getName().equals(LoggingPlugin.PLUGIN_ID)) {
				((IStartup) element.createExecutableExtension("class")).earlyStartup();
				started++;
			}
		}
		return started;
	}

	@Test
	public void atStartupLog4jIsConfiguredFromTheContributions() throws Exception {
		// test.a has no appender until Log4j is configured, so this guard fails if an earlier test
		// already created the configurator.
		assertFalse("runs first", Logger.getLogger("test.a").getAllAppenders().hasMoreElements());
		assertEquals(1, startup());
		// Drops whatever configuring logged, so only the debug message below is counted.
		logged.clear();
		Logger.getLogger("test.a.child").debug("started");

		// Exactly one match shows the contributed file appender wrote a single log into the
		// workspace.
		File[] files = workspace.listFiles((dir, name) -> name.matches("test-\\d{14}\\.log"));
		assertEquals(1, files.length);
		assertTrue(Files.readString(files[0].toPath()).contains(" DEBUG [main] test.a.child - started"));
		assertEquals(1, logged.size());
		assertEquals(IStatus.INFO, logged.get(0).getSeverity());
		// The trailing line separator shows the status text is the event as formatted by a layout
		// ending in a newline.
		assertEquals("started" + System.lineSeparator(), logged.get(0).getMessage());
		// With additivity off, test.a events do not also reach the root logger's appenders.
		assertFalse(Logger.getLogger("test.a").getAdditivity());
		assertNotNull(Logger.getRootLogger().getAppender("CONSOLE"));
	}

	@Test
	public void logConfigContributionsMergeOverTheDefaults() {
		LogConfigurator configurator = LogConfigurator.getInstance();
		logged.clear();
		// Configuring again logs one warning from the plug-in naming MissingLogConfig, and the
		// merge of the other contributions still goes ahead.
		configurator.configure();

		Properties props = configurator.getLog4jConfigurationProperties();
		// The fragment's pattern replaces the default pattern while the appender class keeps its
		// default value, so contributions merge key by key.
		assertEquals(TestLogConfig.CONSOLE_PATTERN, props.getProperty("log4j.appender.CONSOLE.layout.ConversionPattern"));
		assertEquals("org.apache.log4j.ConsoleAppender", props.getProperty("log4j.appender.CONSOLE"));
		PatternLayout layout = (PatternLayout) Logger.getRootLogger().getAppender("CONSOLE").getLayout();
		assertEquals(TestLogConfig.CONSOLE_PATTERN, layout.getConversionPattern());
		assertEquals(1, logged.size());
		assertEquals(IStatus.WARNING, logged.get(0).getSeverity());
		assertEquals(LoggingPlugin.PLUGIN_ID, logged.get(0).getPlugin());
		assertTrue(logged.get(0).getMessage().contains("com.lanronia.logging.MissingLogConfig"));
	}

	@Test
	public void categoriesAreStoredOnceAndStoredValuesWin() throws Exception {
		LogConfigurator.getInstance().configure();
		assertEquals("rootCategory", LoggingPlugin.get("Root").getLoggers()[0]);
		assertEquals("com.lanronia", LoggingPlugin.get("Lanronia").getLoggers()[0]);
		// CategoryNo is still 1 although configure() has run more than once, so categories are
		// stored only the first time.
		assertEquals("1", LoggingPlugin.getDefault().getPreferenceStore().getString("CategoryNo"));
		LogCategoryImpl stored = new LogCategoryImpl(LoggingPlugin.get("Category0"));
		assertEquals("Test Category", stored.getName());

		stored.setLevel("ALL");
		LoggingPlugin.put("Category0", stored);
		LogConfigurator.getInstance().configure();
		// The stored level ALL, not the contributed one, reaches the Log4j logger after
		// reconfiguring.
		assertEquals(Level.ALL, Logger.getLogger("test.b").getLevel());
		assertEquals("1", LoggingPlugin.getDefault().getPreferenceStore().getString("CategoryNo"));

		Bundle bundle = LoggingPlugin.getDefault().getBundle();
		// After a stop and start of the bundle, the preference file on disk holds the category in
		// its toString form.
		bundle.stop();
		bundle.start();
		File prefs = new File(workspace, ".metadata/.plugins/org.eclipse.core.runtime/.settings/com.lanronia.logging.prefs");
		assertTrue(Files.readString(prefs.toPath()).contains("Category0=" + stored));
	}

	@Test
	public void errorLogAppenderMapsLevelsToSeverities() throws Exception {
		// Runs the startup contribution again; logged is not cleared afterwards, so it must add no
		// status for the count of four to hold.
		startup();
		Exception failure = new Exception("failure");
		Logger logger = Logger.getLogger("test.b");
		logger.error("error", failure);
		logger.fatal("fatal");
		logger.warn("warn");
		logger.info("info");

		// Error and fatal both become ERROR, warn becomes WARNING and info becomes INFO; each
		// status carries the logger name as its plug-in.
		int[] severities = { IStatus.ERROR, IStatus.ERROR, IStatus.WARNING, IStatus.INFO };
		assertEquals(severities.length, logged.size());
		for (int i = 0; i < severities.length; i++) {
			assertEquals(severities[i], logged.get(i).getSeverity());
			assertEquals("test.b", logged.get(i).getPlugin());
		}
		assertEquals("error" + System.lineSeparator(), logged.get(0).getMessage());
		assertSame(failure, logged.get(0).getException());
	}

	@Test
	public void errorLogAppenderWithoutLayoutReportsAndLogsNothing() {
		List<String> errors = new ArrayList<String>();
		PluginLogAppender appender = new PluginLogAppender();
		appender.setName("NoLayout");
		appender.setLog(LoggingPlugin.getDefault().getLog());
		// Records the first argument of every error(...) call; the other ErrorHandler methods
		// return nothing.
		appender.setErrorHandler((ErrorHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ErrorHandler.class }, (proxy, method, args) -> {
					if (method.getName().equals("error")) {
						errors.add((String) args[0]);
					}
					return null;
				}));

		// With no layout set, the appender must report through its error handler, naming itself in
		// brackets, and write nothing to the platform log.
		appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("test.b"), Level.ERROR, "lost", null));

		assertEquals(1, errors.size());
		assertTrue(errors.get(0).contains("[NoLayout]"));
		assertTrue(logged.isEmpty());
	}

	@Test
	public void configureWithPropertiesResetsLog4jAndReplacesPlaceholders() throws Exception {
		Properties props = new Properties();
		props.setProperty("log4j.logger.api", "INFO, API");
		props.setProperty("log4j.appender.API", "org.apache.log4j.FileAppender");
		// ${workspace} and ${currentTime} are replaced in values given to configure(props), giving
		// a file in the workspace like the contributed one.
		props.setProperty("log4j.appender.API.File", "${workspace}/api-${currentTime}.log");
		props.setProperty("log4j.appender.API.layout", "org.apache.log4j.SimpleLayout");
		LogConfigurator configurator = LogConfigurator.getInstance();
		// Resets Log4j to these properties alone, so test.a loses its appenders, while the stored
		// configuration properties are left without the api logger.
		configurator.configure(props);
		Logger.getLogger("api").info("direct");

		File[] files = workspace.listFiles((dir, name) -> name.matches("api-\\d{14}\\.log"));
		assertEquals(1, files.length);
		// SimpleLayout writes just the level, " - " and the message.
		assertEquals("INFO - direct" + System.lineSeparator(), Files.readString(files[0].toPath()));
		assertFalse(Logger.getLogger("test.a").getAllAppenders().hasMoreElements());
		assertNull(configurator.getLog4jConfigurationProperties().getProperty("log4j.logger.api"));

		// configure() without arguments restores the contributed setup; the test.a line joins
		// Category0's level with the Error Log appender and a file appender named from "Test
		// Category" with the space replaced, Test_Category_LOGFILE.
		configurator.configure();
		assertTrue(Logger.getLogger("test.a").getAllAppenders().hasMoreElements());
		assertEquals(configurator.getLog4jConfigurationProperties().getProperty("log4j.logger.test.a"),
				LoggingPlugin.get("Category0").getLevel() + ", PDE_ERRORLOG_VIEW, Test_Category_LOGFILE");
	}
}
