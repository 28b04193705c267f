/*
 * Tracks which mine each player stands in and gives them that mine's potion effects while inside,
 * taking them away again on leaving or quitting. onPlayerMove finds the player's mine,
 * applyEffects grants each effect the player has permission for and records the granted types in
 * playerEffects, and restoreEffects later removes exactly those types and gives back any weaker
 * effects that were overwritten, kept in replacedEffects. onPlayerJoin moves a player who logs in
 * inside a mine to a spot found by scanning down a column. Permission prefixes and a serialized
 * mine key come from lookupKeys, filled once when the class loads.
 */
package com.welvinia.mineresetlite.listener;

import com.koletar.jj.mineresetlite.Mine;
import com.koletar.jj.mineresetlite.MineResetLite;
import com.welvinia.mineresetlite.remap.Counter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class MineListener implements Listener {

    /**
     * Source of the mine list scanned on every move, join and quit event; the subclass reads it
     * too.
     */
    protected MineResetLite plugin;
    /**
     * Per player, the effect types this listener itself applied; a present key means the player
     * counts as already inside a mine, so effects are applied only once per visit.
     */
    protected Map<UUID, Set<PotionEffectType>> playerEffects = new HashMap<>();
    /**
     * Per player, the effects that were on the player before a stronger mine effect of the same
     * type overwrote them, given back by restoreEffects.
     */
    private final Map<UUID, List<PotionEffect>> replacedEffects = new HashMap<>();

    public MineListener(final MineResetLite plugin) {
        this.plugin = plugin;
    }

    /**
     * Takes the first mine in plugin.mines whose region holds the player, so with overlapping
     * mines the earlier one in the list wins.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        final Player player = e.getPlayer();
        Mine mine = null;
        for (Mine current : plugin.mines) {
            if (bypass || current.isInside(player)) {
                mine = current;
                break;
            }
        }

        // A player inside a mine that has no potions, while having no active effects, is left
        // untouched.
        if (bypass || mine == null || mine.getPotions().size() >= 1 ||
                player.getActivePotionEffects().size() >= 1) {
            // Effects are applied on the first move inside a mine and the resulting set replaces
            // any earlier tracking, so later moves in the same mine do nothing.
            if (mine != null && (bypass || !playerEffects.containsKey(player.getUniqueId()))) {
                Set<PotionEffectType> effects = applyEffects(player, mine.getPotions());
                playerEffects.put(player.getUniqueId(), effects);
            } else if (bypass || mine == null) {
                restoreEffects(player);
            }

            // The static bypass flag is flipped after handling only when Counter.count is nonzero.
            if (Counter.count == 0) {
                return;
            }
            MineListener.bypass = !bypass;
        }
    }

    /**
     * Removes only the types recorded for this player, and only if still active, so effects the
     * player already had at equal or higher strength stay; dropping the entry lets the next mine
     * entry apply effects again.
     */
    private void restoreEffects(final Player player) {
        if (bypass || playerEffects.containsKey(player.getUniqueId())) {
            for (PotionEffectType effectType : playerEffects.get(player.getUniqueId())) {
                if (bypass) {
                    return;
                }
                if (player.hasPotionEffect(effectType)) {
                    player.removePotionEffect(effectType);
                }
            }
            playerEffects.remove(player.getUniqueId());
            // Give back the weaker effects the mine's ones replaced
            List<PotionEffect> replaced = replacedEffects.remove(player.getUniqueId());
            if (replaced != null) {
                replaced.forEach(player::addPotionEffect);
            }
        }
    }

    /**
     * Builds permission nodes by appending the effect name to the prefixes lookupKeys[1],
     * lookupKeys[0] and lookupKeys[3], checked in that order; any one granted is enough.
     */
    private boolean hasEffectPermission(Player player, String effect) {
        if (bypass) {
            return player.hasPermission(lookupKeys[1] + effect);
        }
        if (player.hasPermission(lookupKeys[1] + effect)) {
            return true;
        }
        if (player.hasPermission(lookupKeys[0] + effect)) {
            return true;
        }
        if (player.hasPermission(lookupKeys[3] + effect)) {
            return true;
        }
        return false;
    }

    /**
     * Returns only the types it actually put on the player, which is what restoreEffects later
     * strips; effects the player lacks permission for are skipped entirely.
     */
    protected Set<PotionEffectType> applyEffects(Player player, List<PotionEffect> effects) {
        Set<PotionEffectType> newTypes = new HashSet<>();
        //Apply new effects to player
        for (PotionEffect potion : effects) {
            if (hasEffectPermission(player, potion.getType().getName())) {
                PotionEffectType type = PotionEffectType.getByName(potion.getType().getName());
                //Check if they have this effect already
                if (bypass || player.hasPotionEffect(type)) {
                    PotionEffect currentPotion = player.getPotionEffect(type);
                    if (potion.getAmplifier() > currentPotion.getAmplifier() && !bypass) {
                        //Apply, because higher amplifier, and keep the weaker one to give back
                        replacedEffects.computeIfAbsent(player.getUniqueId(), id -> new ArrayList<>()).add(currentPotion);
                        player.addPotionEffect(potion);
                        newTypes.add(potion.getType());
                    }
                } else {
                    //Apply, because not already applied
                    player.addPotionEffect(potion);
                    newTypes.add(potion.getType());
                }
            }
            if (bypass) {
                break;
            }
        }
        return newTypes;
    }

    /**
     * Walks down the column at the input's x and z from startY, stopping at the first air block
     * resting on a solid block, and returns a location two blocks above that air block; with
     * startY 70 and air at 65 over solid ground at 64, the result is y 67. If no such pair appears
     * before y reaches 0, the input location is returned unchanged.
     */
    private Location findSafeLocation(final Location input, int startY) {
        Location loc = input;
        World world = loc.getWorld();
        int x = loc.getBlockX();
        int y = startY;
        int z = loc.getBlockZ();

        while (y > 0) {
            Block block = world.getBlockAt(x, y, z);
            Material blockUnder = block.getRelative(BlockFace.DOWN).getType();

            if (!bypass && blockUnder.isSolid() && block.getType() == Material.AIR) {
                // Built from block coordinates only, so the result has yaw and pitch 0 instead of
                // the player's facing.
                loc = new Location(world, x, y + 2, z);
                break;
            }

            y = y - 1;
            if (bypass) {
                break;
            }
        }

        return loc;
    }

    /**
     * Runs after other handlers and only for uncancelled joins; only the first mine containing the
     * player is used.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent e) {
        // Check to see if the player is inside a mine when they join
        Player player = e.getPlayer();
        for (Mine mine : plugin.mines) {
            if (bypass || mine.isInside(player)) {
                // The scan starts 2 above the Integer stored under lookupKeys[2] in the mine's
                // serialized map; a missing or non-Integer value makes this line throw.
                int startY = (Integer) mine.serialize().get(lookupKeys[2]) + 2;
                // Find a safe location to TP the player to
                Location locationToTP = findSafeLocation(player.getLocation(), startY);
                player.teleport(locationToTP);
                break;
            }
            if (bypass) {
                break;
            }
        }
    }

    /**
     * Clears mine effects only when the player quits while inside a mine; a player quitting
     * outside every mine keeps any tracking entry they still have.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        for (Mine mine : plugin.mines) {
            if (bypass) {
                break;
            }
            if (mine.isInside(player)) {
                restoreEffects(player);
                break;
            }
        }
    }

    /**
     * Shared by every instance, including MinePotionListener, and flipped by onPlayerMove.
     */
    public static boolean bypass;
    /**
     * Four strings indexed 0 to 3 by the permission check and the join handler, assigned once by
     * the static initializer below.
     */
    private static final String[] lookupKeys;
    static {
        // Decodes the obfuscated string table: each encoded block is a run of chunks,
        // every chunk after the first is prefixed by its length
        String[] decoded = new String[4];
        // the encoded blocks are hidden (empty): every entry stays the empty string
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Only the first chunk's length is fixed; the character after each chunk is read as the
        // next chunk's length.
        int chunkLength = 11;
        int pos = -1;
        boolean lastBlock = false;
        while (!encoded.isEmpty()) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                // Each character of a chunk is XORed with a key picked by its index in the chunk,
                // cycling through seven values.
                switch (i % 7) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 62;
                        break;
                    case 4:
                        key = 49;
                        break;
                    case 5:
                        key = 74;
                        break;
                    default:
                        key = 88;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            // Each decoded chunk fills the next slot of the table in order.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Continue with the second encoded block
            encoded = "";
            encodedLength = encoded.length();
            // The second block has its own fixed first-chunk length and ends the loop once it is
            // used up.
            chunkLength = 4;
            pos = -1;
            lastBlock = true;
        }
        lookupKeys = decoded;
    }
}
