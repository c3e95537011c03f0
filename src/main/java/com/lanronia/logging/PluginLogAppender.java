/*
 * Forwards log4j events to an Eclipse ILog. Each event is formatted with the appender's layout,
 * and its log4j level is mapped to a Status severity. setLog must supply the ILog before any event
 * is appended, because append uses it without a check.
 */
package com.lanronia.logging;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Log stuff into the plugins log.
 */
public class PluginLogAppender extends AppenderSkeleton {

	private ILog pluginLog;

   void setLog(ILog log) {
      pluginLog = log;
   }

   /**
    * Log through the plugin log.
    */
   public void append(LoggingEvent event) {
      // Without a layout, the event is dropped and the error handler is told, which matches
      // requiresLayout returning true.
      if (layout == null) {
         errorHandler.error(Messages.bind(Messages.PluginLogAppender_0, name), null,
               ErrorCode.MISSING_LAYOUT);
         return;
      }

      String text = layout.format(event);
      
      Throwable thrown = null;
      // The throwable is attached to the Status only when the layout leaves it out of the
      // formatted text, so it is not recorded twice.
      if (layout.ignoresThrowable()) {
         ThrowableInformation info = event.getThrowableInformation();
         if (info != null) {
            thrown = info.getThrowable();
         }
      }

      Level level = event.getLevel();
      int severity = IStatus.OK;
      // FATAL (50000) and ERROR (40000) give ERROR, WARN gives WARNING, and INFO (20000) and DEBUG
      // (10000) give INFO; any level below DEBUG_INT stays OK.
      if (level.toInt() >= Level.ERROR_INT) {
         severity = IStatus.ERROR;
      } else if (level.toInt() >= Level.WARN_INT) {
         severity = IStatus.WARNING;
      } else if (level.toInt() >= Level.DEBUG_INT) {
         severity = IStatus.INFO;
      }

      // The logger name fills the Status plugin id, and the raw log4j level integer becomes its
      // code.
      pluginLog.log(new Status(severity, event.getLoggerName(), level.toInt(), text, thrown));
   }

   public void close() {
      this.closed = true;
   }

   public boolean requiresLayout() {
      return true;
   }
}
