// Stand-in for the Bukkit API's HandlerList. Events keep one as the API asks; the stand-in host's
// plugin manager (standin.StandInPluginManager) keeps the registered handlers itself.
package org.bukkit.event;

public class HandlerList {
}
