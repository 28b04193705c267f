// Stand-in host: the plugin manager of the stand-in server. It registers a listener's @EventHandler
// methods (public ones, inherited included, and declared ones) and calls them for events of their
// parameter type in EventPriority order, skipping ignoreCancelled handlers once an event is
// cancelled; a handler's exception is logged and the next handler is called. As on a real server,
// a listener whose event type has no static getHandlerList (its own or a superclass's) is refused.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandInPluginManager implements PluginManager {
    private static final Logger LOG = LogManager.getLogger("Server");

    private record Registration(Listener listener, Method method, EventHandler handler) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                requireHandlerList(method.getParameterTypes()[0]);
                method.setAccessible(true);
                registrations.add(new Registration(listener, method, handler));
            }
        }
        // a stable sort: handlers of one priority keep the order they were registered in
        registrations.sort(Comparator.comparing(registration -> registration.handler().priority()));
    }

    private static void requireHandlerList(Class<?> eventType) {
        for (Class<?> type = eventType; type != Event.class; type = type.getSuperclass()) {
            try {
                if (Modifier.isStatic(type.getDeclaredMethod("getHandlerList").getModifiers())) {
                    return;
                }
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no static getHandlerList() for the event type " + eventType.getName());
    }

    @Override
    public void callEvent(Event event) {
        for (Registration registration : registrations) {
            // Matching by type also passes subclass events to a superclass's handler; Bukkit calls
            // only the event's own getHandlers list.
            if (!registration.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (registration.handler().ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                LOG.error("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + registration.listener().getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
