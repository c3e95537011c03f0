package com.lanronia.logging;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activates the logger plugin at startup and shuts it down when Eclipse is terminated.
 */
public class LoggingPlugin extends AbstractUIPlugin {
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.lanronia.logging";

	// The shared instance
	private static LoggingPlugin plugin;

	/**
	 * The constructor.
	 */
	public LoggingPlugin() {
		// The static instance is set on construction and cleared in stop(), so the static helpers
		// below only work while the plugin is active.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {		
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static LoggingPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the ILogCategory that corresponds to given ILogCategory and if 
	 * one exists in the workspace with the same name.  This will prevent duplicate
	 * ILogCategory(s) from being created.
	 *  
	 * @param value to potentially put 
	 * @return ILogCategory that was successfully put in the preferences or the ILogCategory that already existed
	 */
	public static ILogCategory put(ILogCategory value) {
		
		// Categories live in slots Category0 to Category(n-1), with n stored under CategoryNo (0
		// when absent). A name matching a slot, in any case, returns the stored copy instead of
		// the argument.
		IPreferenceStore store = plugin.getPreferenceStore();

		int catIndex = store.getInt("CategoryNo");
		
		for (int i = 0; i < catIndex; i++) {
			String catValue = store.getString("Category" + i);
			// check if category exist yet
			if (catValue.length() != 0) {
				LogCategoryImpl cat = new LogCategoryImpl(catValue);
				if (cat.getName().equalsIgnoreCase(value.getName())) {
					return cat;	
				}
			}
		}

		String key = "Category" + catIndex;
		
		// Root and Lanronia are stored under their own names rather than in a numbered slot. A
		// stored copy there wins over the argument.
		if (!value.getName().equals("Root") && !value.getName().equals("Lanronia")) {
			store.putValue(key, new LogCategoryImpl(value).toString());
			catIndex++;
			store.putValue("CategoryNo", String.valueOf(catIndex));
		} else {
			key = value.getName();
			String catValue = store.getString(key);
			if (catValue.length() != 0) {
				return new LogCategoryImpl(catValue);
			} else {
				store.putValue(key, new LogCategoryImpl(value).toString());
			}
		}
		// The argument itself is returned when it has just been stored.
		return value;
	}

	/**
	 * Stores the ILogCategory in the preferences under the specified key.  
	 *  
	 * @param key
	 * @param value
	 */
	public static void put(String key, ILogCategory value) {
		IPreferenceStore store = plugin.getPreferenceStore();

		store.putValue(key, new LogCategoryImpl(value).toString());
	}

	/**
	 * Returns the ILogCategory stored in the preferences under the given key.
	 * 
	 * @param key preference key of the category
	 * @return the stored ILogCategory or null.
	 */
	public static ILogCategory get(String key) {
		IPreferenceStore store = plugin.getPreferenceStore();

		// A missing key reads as an empty string, so null is returned for it.
		String catValue = store.getString(key);
		if (catValue.length() != 0) {
			return new LogCategoryImpl(catValue);
		} 
		return null;
	}
}
