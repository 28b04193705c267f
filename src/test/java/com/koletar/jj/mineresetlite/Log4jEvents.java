/*
 * A test appender that, when constructed, starts itself, attaches to the root logger of the
 * current log4j context at level ALL, and raises the root level to ALL, so events of every level
 * reach append. Events are kept in a copy-on-write list, which other threads may add to while a
 * test reads it. close detaches the appender and sets the root level to INFO, so it is used with
 * try-with-resources.
 */
package com.koletar.jj.mineresetlite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

/** Collects "LEVEL message" of every log4j event, of any level, while it is open. */
public final class Log4jEvents extends AbstractAppender implements AutoCloseable {
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final LoggerContext context = (LoggerContext) LogManager.getContext(false);
    private final LoggerConfig root = context.getConfiguration().getRootLogger();

    public Log4jEvents() {
        super("test", null, null, true, Property.EMPTY_ARRAY);
        start();
        root.addAppender(this, Level.ALL, null);
        root.setLevel(Level.ALL);
        context.updateLoggers();
    }

    @Override
    public void append(LogEvent event) {
        // An event with an empty message is stored as "WARN " with a trailing space, as the debug
        // test expects.
        events.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
    }

    @Override
    public void close() {
        root.removeAppender(getName());
        root.setLevel(Level.INFO);
        context.updateLoggers();
    }
}
