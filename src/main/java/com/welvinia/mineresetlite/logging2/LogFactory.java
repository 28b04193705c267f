/*
 * Gives the named JUL logger a new LogBridgeHandler and stops parent handlers from also
 * publishing.
 */
package com.welvinia.mineresetlite.logging2;

import java.util.logging.Logger;

public class LogFactory {

	public static Logger getLogger(String name) {
		Logger logger = Logger.getLogger(name);
		logger.setUseParentHandlers(false);
		logger.addHandler(new LogBridgeHandler());
		return logger;
	}

}
