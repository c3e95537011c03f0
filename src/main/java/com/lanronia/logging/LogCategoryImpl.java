/*
 * Mutable holder for one log category that can also be saved as a single semicolon-separated
 * string and rebuilt from it. toString writes the seven fields in a fixed order and the String
 * constructor splits them back in that order, so the two must keep the same field order.
 */
package com.lanronia.logging;

import java.util.StringTokenizer;

public class LogCategoryImpl implements ILogCategory {
	private boolean console;
	private boolean eclipse;
	private boolean file;
	private String filePath;
	private String level;
	private String[] loggers;
	private String name;

	public LogCategoryImpl() {
	}

	public LogCategoryImpl(boolean console, boolean eclipse, boolean file,
			String filePath, String level, String[] loggers, String name) {
		
		this.console = console;
		this.eclipse = eclipse;
		this.file = file;
		this.filePath = filePath;
		this.level = level;
		this.loggers = loggers;
		this.name = name;
	}
	
	/**
	 * Expects the toString format, for example true;false;true;/tmp/a.log;DEBUG;a,b,;Core; which
	 * splits into seven tokens because split drops the trailing empty one. Fewer than seven tokens
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public LogCategoryImpl(String categoryInfo) {
		String[] tokens = categoryInfo.split(";");
		this.console = Boolean.parseBoolean(tokens[0]);
		this.eclipse = Boolean.parseBoolean(tokens[1]);
		this.file = Boolean.parseBoolean(tokens[2]);
		this.filePath = tokens[3];
		this.level = tokens[4];
		// StringTokenizer skips empty tokens, so the trailing comma written by toString adds no
		// extra logger: "a,b," gives a and b.
		StringTokenizer loggers = new StringTokenizer(tokens[5], ",");
		int count = loggers.countTokens();
		String[] loggerNames = new String[count];
		for (int i = 0; i < count; i++) {
			loggerNames[i] = loggers.nextToken();
		}

		this.loggers = loggerNames;
		this.name = tokens[6];
	}

	/**
	 * Copies each property of any ILogCategory. This constructor stores the loggers array as
	 * returned and does not clone it.
	 */
	public LogCategoryImpl(ILogCategory category) {
		this.console = category.getConsoleAppender();
		this.eclipse = category.getEclipseAppender();
		this.file = category.getFileAppender();
		this.filePath = category.getFileAppenderPath();
		this.level = category.getLevel();
		this.loggers = category.getLoggers();
		this.name = category.getName();
	}

	public boolean getConsoleAppender() {
		return console;
	}

	public boolean getEclipseAppender() {
		return eclipse;
	}

	public boolean getFileAppender() {
		return file;
	}

	public String getFileAppenderPath() {
		return filePath;
	}

	public String getLevel() {
		return level;
	}

	public String[] getLoggers() {
		return loggers;
	}

	public String getName() {
		return name;
	}

	public void setConsole(boolean console) {
		this.console = console;
	}

	public void setEclipse(boolean eclipse) {
		this.eclipse = eclipse;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLoggers(String[] loggers) {
		this.loggers = loggers;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(console);
		buffer.append(";");
		buffer.append(eclipse);
		buffer.append(";");
		buffer.append(file);
		buffer.append(";");
		buffer.append(filePath);
		buffer.append(";");
		buffer.append(level);
		buffer.append(";");
		// Each logger is followed by a comma, so an empty array leaves this field empty and
		// produces two adjacent semicolons.
		for (String logger : loggers) {
			buffer.append(logger);
			buffer.append(",");
		}
		buffer.append(";");
		buffer.append(name);
		buffer.append(";");
		
		return buffer.toString();		
	}
}
