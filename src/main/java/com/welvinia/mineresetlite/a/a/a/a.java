package com.welvinia.mineresetlite.a.a.a;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class a {
   public static ItemStack getItemInMainHand(Player player) {
      return player.getInventory().getItemInMainHand();
   }
}
