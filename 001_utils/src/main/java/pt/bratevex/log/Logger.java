package pt.bratevex.log;

import java.util.logging.Level;

/**
 * The project's logger: one shared instance over the java.util.logging logger "pt.bratevex".
 * Debug maps to FINE and trace to FINEST.
 */
public class Logger {

	private static final Logger instance = new Logger();

	private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("pt.bratevex");

	public static Logger getLogger() {
		return instance;
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isTraceEnabled() {
		return logger.isLoggable(Level.FINEST);
	}

	public void warn(String message) {
		logger.warning(message);
	}
}
