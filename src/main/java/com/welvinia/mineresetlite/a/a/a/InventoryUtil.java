/*
 * Gives the item in a player's main hand, read from the player's inventory.
 */
package com.welvinia.mineresetlite.a.a.a;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class InventoryUtil {
   public static ItemStack getItemInMainHand(Player player) {
      return player.getInventory().getItemInMainHand();
   }
}
