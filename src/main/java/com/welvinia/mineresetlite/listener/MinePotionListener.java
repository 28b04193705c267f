/*
 * Extends the mine potion tracking to effects reported by TEPlayerEffectCastedEvent and
 * TEPlayerEffectRemovedEvent, sharing the inherited playerEffects map and applyEffects. A cast
 * effect of a type the mine also grants is applied when it is stronger than what the player has. A
 * removed effect is stripped, the mine's potions are granted again in its place, and the removal
 * event is then cancelled.
 */
package com.welvinia.mineresetlite.listener;

import com.koletar.jj.mineresetlite.Mine;
import com.koletar.jj.mineresetlite.MineResetLite;
import com.welvinia.tokenenchant.event.TEPlayerEffectCastedEvent;
import com.welvinia.tokenenchant.event.TEPlayerEffectRemovedEvent;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class MinePotionListener extends MineListener {

    public MinePotionListener(MineResetLite plugin) {
        super(plugin);
    }

    /**
     * Returns the first mine in plugin.mines whose region holds the location, or null when none
     * does.
     */
    private Mine findMine(Location loc) {
        Mine mine = null;
        for (Mine current : plugin.mines) {
            if (bypass || current.isInside(loc)) {
                mine = current;
                break;
            }
        }

        return mine;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPotionAdd(TEPlayerEffectCastedEvent event) {
        Player player = event.getPlayer();
        PotionEffect eventPotion = event.getPotionEffect();

        Mine mine = findMine(player.getLocation());

        if (bypass || (mine != null)) {
            if (bypass || mine.getPotions().size() >= 1 ||
                    player.getActivePotionEffects().size() >= 1) {
                for (PotionEffect potion : mine.getPotions()) {
                    if (potion.getType() == eventPotion.getType()) {
                        PotionEffect currentPotion = player.getPotionEffect(eventPotion.getType());
                        // Stronger means a strictly higher amplifier: event haste 2 over an active
                        // haste 1 is applied, haste 1 over haste 1 is not; event types the mine
                        // does not grant are ignored here.
                        if (currentPotion == null || eventPotion.getAmplifier() > currentPotion.getAmplifier()) {
                            player.addPotionEffect(eventPotion);
                        }
                    }
                    if (bypass) {
                        break;
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPotionRemove(TEPlayerEffectRemovedEvent event) {
        Player player = event.getPlayer();
        PotionEffect eventPotion = event.getPotionEffect();

        Mine mine = findMine(player.getLocation());

        if (bypass || (mine != null)) {
            if (bypass || mine.getPotions().size() >= 1 ||
                    player.getActivePotionEffects().size() >= 1) {
                // Players this listener never gave mine effects are left alone, and their event is
                // not cancelled.
                Set<PotionEffectType> effects = playerEffects.get(player.getUniqueId());
                if (effects == null) {
                    return;
                }

                // Dropping the type from the tracked set first lets applyEffects see the mine's
                // potion of that type as absent and put it back on the player.
                effects.remove(eventPotion.getType());
                player.removePotionEffect(eventPotion.getType());
                playerEffects.put(player.getUniqueId(), effects);

                // Newly applied types join the tracked set so restoreEffects removes them when the
                // player leaves the mine.
                Set<PotionEffectType> reapplied = applyEffects(player, mine.getPotions());
                effects.addAll(reapplied);

                playerEffects.put(player.getUniqueId(), effects);
                // Cancelled only after the mine's effects are back in place.
                event.setCancelled(true);
            }
        }
    }
}
