/*
 * Holds shared string constants for log level names, UI label texts and delimiter characters; all
 * are compile-time constants, so there is no state or call order to keep, and the $NON-NLS-1$
 * markers tell Eclipse tooling these literals need no translation.
 */
package util;

/**
 * Constant definitions.
 */
public final class Constants {
	/**
	 * Level names are upper case, with OFF and ALL alongside the five severity levels.
	 */
	public static final String LEVEL_OFF = "OFF"; // $NON-NLS-1$
	public static final String LEVEL_DEBUG = "DEBUG";//$NON-NLS-1$
	public static final String LEVEL_INFO = "INFO";//$NON-NLS-1$
	public static final String LEVEL_WARN = "WARN";//$NON-NLS-1$
	public static final String LEVEL_ERROR = "ERROR";//$NON-NLS-1$
	public static final String LEVEL_FATAL = "FATAL";//$NON-NLS-1$
	public static final String LEVEL_ALL= "ALL"; //$NON-NLS-1$
	
	public static final String CATEGORY = "Category"; // $NON-NLS-1$
	/**
	 * Differs from LEVEL_ only by the trailing colon, so choose by whether a colon is wanted.
	 */
	public static final String LEVEL = "Level:"; //$NON-NLS-1$
	public static final String LEVEL_ = "Level"; //$NON-NLS-1$
	public static final String APPENDERS = "Appenders"; // $NON-NLS-1$
	public static final String ECLIPSE_ERROR_VIEW = "Eclipse Error View"; // $NON-NLS-1$
	public static final String FILE = "File"; // $NON-NLS-1$
	/**
	 * The ampersand marks the mnemonic letter in an Eclipse UI label.
	 */
	public static final String BROWSE = "&Browse..."; // $NON-NLS-1$
	public static final String CONSOLE = "Console";// $NON-NLS-1$ 
		
	public static final String LOGGER_DELIMITER = ",";// $NON-NLS-1$
	public static final String CAT_DELIMITER = ";";// $NON-NLS-1$
	
	public static final String LANRONIA = "Lanronia"; // $NON-NLS-1$
	
	public static final String ROOT = "Root"; // $NON-NLS-1$
	public static final String CATEGORY_NAME = "Category Name"; // $NON-NLS-1$
	public static final String EDIT = "&Edit..."; // $NON-NLS-1$

	private Constants() {
		// prevents instantiation
	}
}
