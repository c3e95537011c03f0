/*
 * Reads log category contributions from the Eclipse extension registry and turns each into a
 * LogCategoryImpl. getLogCategories walks every extension of the logCategory point and keeps only
 * the valid categoryProvider elements. getCategory then copies each element's attributes and
 * nested logger names into a category object.
 */
package com.lanronia.logging;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;

public final class LogCategoryExtensionPoint {
	private static final String EXT_LOG_CATEGORY = "com.lanronia.logging.logCategory";
	private static final String ATT_CONSOLE = "console";
	private static final String ATT_ECLIPSE_VIEW = "eclipseView";
	private static final String ATT_LEVEL = "level";
	private static final String ATT_FILE = "file";
	private static final String ATT_FILE_PATH = "filePath";
	private static final String ATT_NAME = "name";
	
	private static final String ELE_LOGGER = "logger";
	private static final String ELE_PROVIDER = "categoryProvider";
	
	
	/**
	 * The constructor is private because the class is used only through its static methods.
	 */
	private LogCategoryExtensionPoint() {
		super();
	}
	
	public static List<ILogCategory> getLogCategories() throws InvalidRegistryObjectException, CoreException {
		// get all the category contributions
		List<ILogCategory> logCategories = null;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
 		final IExtensionPoint ep = reg.getExtensionPoint(EXT_LOG_CATEGORY);
 		IExtension[] extensions = ep.getExtensions();
 		// When the extensions array is null, the result stays null. Otherwise an empty list means
 		// that nothing was contributed.
 		if (extensions != null) {

 		    logCategories = new ArrayList<ILogCategory>();
 		    
 		    for (IExtension extension : extensions) {
 		    	IConfigurationElement[] elements = extension.getConfigurationElements();
 		    	if (elements != null) {
 		    		for (IConfigurationElement element : elements) {
 		    			// Element names are matched ignoring case, so CategoryProvider also
 		    			// counts. Elements that are no longer valid are skipped.
 		    			if (element.isValid() && element.getName().equalsIgnoreCase(ELE_PROVIDER)) {
 		    				logCategories.add(getCategory(element));
 		    			}
 		    		}
 		    	}
 		    }
 		}

	    return logCategories;		
	}

	/**
	 * Get the ILogCategory object for the specified configuration element
	 * 
	 * @param element
	 * @return ILogCategory
	 */
	private static LogCategoryImpl getCategory(IConfigurationElement element) {
		LogCategoryImpl category = new LogCategoryImpl();
		// Boolean.parseBoolean yields true only for the text true in any case, so a missing or
		// misspelled attribute turns that appender off.
		category.setConsole(Boolean.parseBoolean(element.getAttribute(ATT_CONSOLE)));
		category.setEclipse(Boolean.parseBoolean(element.getAttribute(ATT_ECLIPSE_VIEW)));
		category.setFile(Boolean.parseBoolean(element.getAttribute(ATT_FILE)));
		// String attributes are stored exactly as the registry returns them, so they may be null
		// when the attribute is absent.
		category.setFilePath(element.getAttribute(ATT_FILE_PATH));
		category.setLevel(element.getAttribute(ATT_LEVEL));
		category.setName(element.getAttribute(ATT_NAME));
		// Each nested logger element contributes its name attribute, in element order. With no
		// logger children, the array is empty.
		IConfigurationElement[] loggers = element.getChildren(ELE_LOGGER);
		String[] loggerNames = new String[loggers.length];
		int i = 0;
		for (IConfigurationElement logger : loggers) {
			loggerNames[i++] = logger.getAttribute(ATT_NAME);
		}
		category.setLoggers(loggerNames);
		
		return category;
	}

}
