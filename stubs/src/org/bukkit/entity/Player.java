// Stand-in for the Bukkit API's Player (members of its super-interfaces included); the stand-in
// host implements it in standin.StandInPlayer.
package org.bukkit.entity;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends Entity {
    String getName();

    UUID getUniqueId();

    boolean teleport(Location location);

    boolean hasPermission(String name);

    PlayerInventory getInventory();

    Collection<PotionEffect> getActivePotionEffects();

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);
}
