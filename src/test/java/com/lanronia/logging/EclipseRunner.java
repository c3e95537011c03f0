/*
 * Starts an embedded Equinox framework the first time any test class runs with this runner, then
 * gives JUnit the test class as loaded through the plug-in bundle, so the tests use the bundle's
 * classes and the running platform. The static plugin field is shared by every runner, and
 * plugin() is synchronized and checks it first, so the framework is launched at most once per JVM
 * and reused afterwards.
 */
package com.lanronia.logging;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside Eclipse: starts Equinox once with the IDE's bundle set (target/bundles), the plug-in
 * (target/classes) and its test fragment (target/test-classes), then loads the test class through the plug-in.
 */
public class EclipseRunner extends BlockJUnit4ClassRunner {

	/**
	 * Set by plugin() to the bundle whose symbolic name is the plug-in ID and kept for every later
	 * runner.
	 */
	private static Bundle plugin;

	public EclipseRunner(Class<?> testClass) throws Exception {
		// Loading by name through the bundle, not using testClass itself, makes the test's types
		// resolve against the bundle's class loader.
		super(plugin().loadClass(testClass.getName()));
	}

	private static synchronized Bundle plugin() throws Exception {
		if (plugin == null) {
			// A relative path, so "target" is taken from the working directory of the test JVM.
			Path target = new File("target").getAbsoluteFile().toPath();
			Path workspace = target.resolve("workspace");
			if (Files.exists(workspace)) {
				try (Stream<Path> paths = Files.walk(workspace)) {
					// Reverse order visits children before their parent directory, so each
					// directory is already empty when its own delete runs.
					paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
			StringBuilder bundles = new StringBuilder();
			for (File bundle : target.resolve("bundles").toFile().listFiles()) {
				String name = bundle.getName();
				bundles.append("reference:file:").append(bundle);
				// These three bundles start at level 2, below the default level 4 set further
				// down, so they are active before core.runtime, which starts at the default level.
				if (name.matches("(org\\.eclipse\\.equinox\\.common|org\\.apache\\.felix\\.scr|org\\.eclipse\\.equinox\\.event)-.*")) {
					bundles.append("@2:start");
				} else if (name.startsWith("org.eclipse.core.runtime-")) {
					bundles.append("@start");
				}
				bundles.append(',');
			}
			bundles.append("reference:file:").append(target.resolve("classes")).append('/');
			bundles.append(",reference:file:").append(target.resolve("test-classes")).append('/');

			Map<String, String> properties = new HashMap<String, String>();
			properties.put("osgi.bundles", bundles.toString());
			properties.put("osgi.bundles.defaultStartLevel", "4");
			properties.put("osgi.configuration.area", target.resolve("configuration").toString());
			properties.put("osgi.instance.area", workspace.toString());
			// Together with the emptied workspace, each launch starts without state left by an
			// earlier run.
			properties.put("osgi.clean", "true");
			properties.put("eclipse.ignoreApp", "true");
			// No application is launched and the framework stays up after startup returns, so the
			// tests can run against it.
			properties.put("osgi.noShutdown", "true");
			properties.put("osgi.parentClassloader", "app");
			properties.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*,junit.*");
			EclipseStarter.setInitialProperties(properties);
			BundleContext context = EclipseStarter.startup(new String[0], null);
			for (Bundle bundle : context.getBundles()) {
				if (LoggingPlugin.PLUGIN_ID.equals(bundle.getSymbolicName())) {
					plugin = bundle;
				}
			}
		}
		return plugin;
	}
}
