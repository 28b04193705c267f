/*
 * Checks that records logged on DebugLog's java.util.logging logger reach log4j with their levels
 * mapped: SEVERE to ERROR, WARNING to WARN, INFO to INFO, CONFIG to DEBUG, and both FINE and
 * FINEST to TRACE. The logger's level is raised to ALL so that no record is dropped, and it is
 * restored in finally.
 */
package com.welvinia.mineresetlite.logging2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.koletar.jj.mineresetlite.Log4jEvents;
import com.welvinia.mineresetlite.logging.DebugLog;

import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class LogBridgeTest {
    @Test
    void recordsReachLog4jAtTheMatchingLevel() {
        Level before = DebugLog.LOGGER.getLevel();
        DebugLog.LOGGER.setLevel(Level.ALL);
        try (Log4jEvents log = new Log4jEvents()) {
            DebugLog.LOGGER.severe("a");
            DebugLog.LOGGER.warning("b");
            DebugLog.LOGGER.info("c");
            DebugLog.LOGGER.config("d");
            DebugLog.LOGGER.fine("e");
            DebugLog.LOGGER.finest("f");
            assertEquals(List.of("ERROR a", "WARN b", "INFO c", "DEBUG d", "TRACE e", "TRACE f"), log.events);
        } finally {
            DebugLog.LOGGER.setLevel(before);
        }
    }
}
