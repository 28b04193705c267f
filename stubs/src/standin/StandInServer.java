// Stand-in host: a plain stand-in for a Bukkit server. It loads the plugin, keeps worlds and
// players, fires the server's events and plays the token-enchant plugin: it fires its events and,
// unless one is cancelled, applies the effect, removes it, or breaks the blocks.
package standin;

import com.welvinia.tokenenchant.event.TEBlockExplodeEvent;
import com.welvinia.tokenenchant.event.TEPlayerEffectCastedEvent;
import com.welvinia.tokenenchant.event.TEPlayerEffectRemovedEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInServer implements Server {
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
    };
    private final Map<String, StandInWorld> worlds = new HashMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final List<String> consoleCommands = new ArrayList<>();

    public StandInServer() {
        StandInPotionEffectType.registerAll();
        Bukkit.setServer(this);
    }

    /** Loads the plugin from its plugin.yml, hands it the data folder and enables it. */
    public Plugin enablePlugin(File dataFolder) throws IOException, ReflectiveOperationException {
        Plugin plugin = new JavaPluginLoader(this).loadPlugin(dataFolder);
        plugin.onEnable();
        return plugin;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Only records and prints the line and always returns true; Bukkit runs the command and
        // returns false for an unknown one.
        consoleCommands.add(commandLine);
        System.out.println("console ran: " + commandLine);
        return true;
    }

    public List<String> getConsoleCommands() {
        return consoleCommands;
    }

    public StandInWorld getWorld(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    public StandInPlayer getPlayer(String name) {
        return players.get(name);
    }

    public StandInPlayer join(String name, Location location, boolean op) {
        StandInPlayer player = new StandInPlayer(name, location, op);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    /** As on a real server, the event fires while the player still stands where he was. */
    public void move(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // Goes to the given location; Bukkit moves to event.getTo(), which a handler may
            // change.
            player.teleport(to);
        }
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        players.remove(player.getName());
    }

    /** Explodes the block at the location; returns how many blocks broke. */
    public int explodeBlock(Location at, int radius) {
        List<Block> blocks = blocksAround(at, radius);
        return breakUnlessCancelled(new BlockExplodeEvent(at.getBlock(), blocks, 1f), blocks);
    }

    /** Explodes a primed TNT standing at the location; returns how many blocks broke. */
    public int explodeEntity(Location at, int radius) {
        List<Block> blocks = blocksAround(at, radius);
        Entity tnt = () -> at;
        return breakUnlessCancelled(new EntityExplodeEvent(tnt, at, blocks, 1f), blocks);
    }

    /** The token-enchant plugin's explosion of a player at the location; returns how many blocks broke. */
    public int tokenEnchantExplode(Player player, Location at, int radius) {
        List<Block> blocks = blocksAround(at, radius);
        return breakUnlessCancelled(new TEBlockExplodeEvent(player, at.getBlock(), blocks, 1f), blocks);
    }

    public void castEffect(Player player, PotionEffect effect) {
        TEPlayerEffectCastedEvent event = new TEPlayerEffectCastedEvent(player, effect);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.addPotionEffect(effect);
        }
    }

    public void removeEffect(Player player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        if (effect == null) {
            return;
        }
        TEPlayerEffectRemovedEvent event = new TEPlayerEffectRemovedEvent(player, effect);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.removePotionEffect(type);
        }
    }

    /** The blocks that are not air in the cube of the radius around the location. */
    private List<Block> blocksAround(Location at, int radius) {
        List<Block> blocks = new ArrayList<>();
        for (int x = at.getBlockX() - radius; x <= at.getBlockX() + radius; x++) {
            for (int y = at.getBlockY() - radius; y <= at.getBlockY() + radius; y++) {
                for (int z = at.getBlockZ() - radius; z <= at.getBlockZ() + radius; z++) {
                    Block block = at.getWorld().getBlockAt(x, y, z);
                    if (block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        return blocks;
    }

    private <E extends Event & Cancellable> int breakUnlessCancelled(E event, List<Block> blocks) {
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return 0;
        }
        for (Block block : blocks) {
            ((StandInBlock) block).setType(Material.AIR);
        }
        return blocks.size();
    }
}
