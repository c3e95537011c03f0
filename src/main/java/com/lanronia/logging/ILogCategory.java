/*
 * Read-only view of a log category: name, logger names, level, enabled appenders and file path.
 */
package com.lanronia.logging;

public interface ILogCategory {
	
	public String getName();
	public String[] getLoggers();
	public String getLevel();
	public boolean getEclipseAppender();
	public boolean getFileAppender();
	public boolean getConsoleAppender();
	public String getFileAppenderPath();
}
