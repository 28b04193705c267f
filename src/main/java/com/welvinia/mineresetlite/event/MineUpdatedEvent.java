/*
 * Bukkit event carrying the Mine that changed, which listeners read through getMine; every
 * instance shares one static handler list, as Bukkit's event system requires.
 */
package com.welvinia.mineresetlite.event;

import com.koletar.jj.mineresetlite.Mine;
import com.welvinia.mineresetlite.remap.Counter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MineUpdatedEvent extends Event {
   public static int createdCount;
   private transient Mine mine;
   private static final HandlerList HANDLERS = new HandlerList();

   public MineUpdatedEvent(Mine mine) {
      if(createdCount != 0) {
         Counter.value++;
      }

      this.mine = mine;
   }

   public HandlerList getHandlers() {
      return HANDLERS;
   }

   /**
    * Static accessor Bukkit looks up by name when registering listeners for this event type.
    */
   public static HandlerList getHandlerList() {
      return HANDLERS;
   }

   public Mine getMine() {
      return this.mine;
   }
}
