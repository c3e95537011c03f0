package util;

import org.eclipse.osgi.util.NLS;

/**
 * A class that abstracts message and internationalization capabilities.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "util.messages"; //$NON-NLS-1$
	/**
	 * NLS.initializeMessages fills this field from the matching key in util.messages.
	 */
	public static String Log4jOutputStream_3;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
