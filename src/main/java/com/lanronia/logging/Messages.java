/*
 * Binds each public static String field to the key of the same name in the messages bundle,
 * through NLS, when the class loads.
 */
package com.lanronia.logging;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.lanronia.logging.messages"; //$NON-NLS-1$
  public static String LogConfigurator_4;
  public static String LogConfigurator_5;
  public static String PluginLogAppender_0;
  public static String SQLLogAppender_0;

  static {
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {
  }
}
