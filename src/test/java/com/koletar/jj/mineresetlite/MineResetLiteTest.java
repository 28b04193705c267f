package com.koletar.jj.mineresetlite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.welvinia.mineresetlite.event.MineUpdatedEvent;
import com.welvinia.mineresetlite.logging.DebugLog;
import com.welvinia.mineresetlite.logging.debug.DebugRegistry;
import com.welvinia.tokenenchant.event.TEBlockExplodeEvent;
import com.welvinia.tokenenchant.event.TEPlayerEffectCastedEvent;
import com.welvinia.tokenenchant.event.TEPlayerEffectRemovedEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/** What the plugin does, started and driven through the stand-in host as a server would. */
class MineResetLiteTest {
    /**
     * A luckyChance of 1.0 makes every roll pass; the amplifiers FAST_DIGGING 1 and NIGHT_VISION 0
     * are the values the effect tests read back.
     */
    private static final String QUARRY = """
            mines:
              - name: quarry
                world: world
                minX: 0
                minY: 1
                minZ: 0
                maxX: 9
                maxY: 5
                maxZ: 9
                potions:
                  FAST_DIGGING: 1
                  NIGHT_VISION: 0
                luckyCommands:
                  - give %player% diamond 1
                luckyChance: 1.0
            """;

    @TempDir
    Path dataFolder;
    private StandInServer server;
    private StandInWorld world;
    private MineResetLite plugin;
    private PotionEffectType haste;

    /** Starts the host with the mines.yml (none when null), stone filling the quarry's box. */
    private void start(String minesYml, Listener before) throws Exception {
        if (minesYml != null) {
            Files.writeString(dataFolder.resolve("mines.yml"), minesYml);
        }
        server = new StandInServer();
        world = server.getWorld("world");
        world.fill(0, 1, 0, 9, 5, 9, Material.STONE);
        // The listener is registered before the plugin is enabled, so its handlers are in place
        // ahead of the plugin's own.
        if (before != null) {
            server.getPluginManager().registerEvents(before, null);
        }
        plugin = (MineResetLite) server.enablePlugin(dataFolder.toFile());
        haste = PotionEffectType.getByName("FAST_DIGGING");
    }

    private void start() throws Exception {
        start(QUARRY, null);
    }

    private Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    /** Joins outside, then steps in twice: the move event sees where the player stood before. */
    private StandInPlayer enter(String name, boolean op) {
        StandInPlayer player = server.join(name, at(20, 3, 20), op);
        server.move(player, at(2, 3, 2));
        server.move(player, at(3, 3, 2));
        return player;
    }

    private void leave(StandInPlayer player) {
        server.move(player, at(20, 3, 20));
        server.move(player, at(21, 3, 20));
    }

    private static int amplifier(StandInPlayer player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        // -1 marks a missing effect, so it cannot be confused with a real amplifier of 0, such as
        // the one NIGHT_VISION has here.
        return effect == null ? -1 : effect.getAmplifier();
    }

    private int broken() {
        // The first mine is the quarry, the only mine the mines.yml used here defines.
        return plugin.mines.get(0).getBrokenBlocks();
    }

    @AfterEach
    void debugOff() {
        // The debug registry is static, so without this step a key turned on in one test would
        // stay on in the next.
        DebugRegistry.debugOff(MineResetLite.class);
    }

    @Test
    void startLoadsTheMinesAndRegistersTheDebugKeys() throws Exception {
        start();
        assertEquals(1, plugin.mines.size());
        assertEquals("quarry", plugin.mines.get(0).serialize().get("name"));
        assertTrue(DebugRegistry.getKeys(MineResetLite.class).containsAll(Set.of("onExplode", "process")));
        assertSame(DebugLog.LOGGER, MineResetLite.LOGGER);
    }

    @Test
    void withoutMinesFileThereAreNoMines() throws Exception {
        start(null, null);
        assertTrue(plugin.mines.isEmpty());
        assertTrue(enter("alice", true).getActivePotionEffects().isEmpty());
    }

    @Test
    void movingIntoAMineGivesItsEffectsAndLeavingTakesThemAway() throws Exception {
        start();
        StandInPlayer alice = enter("alice", true);
        assertEquals(1, amplifier(alice, haste));
        assertEquals(0, amplifier(alice, PotionEffectType.getByName("NIGHT_VISION")));
        leave(alice);
        assertTrue(alice.getActivePotionEffects().isEmpty());
    }

    @Test
    void permissionsDecideWhichEffectsAPlayerGets() throws Exception {
        start();
        // A non-op with no permissions gets nothing. carol holds only the FAST_DIGGING permission,
        // so she gets haste at amplifier 1 and no night vision, which leaves exactly one effect.
        assertTrue(enter("bob", false).getActivePotionEffects().isEmpty());
        StandInPlayer carol = server.join("carol", at(20, 3, 20), false);
        carol.addPermission("FAST_DIGGING");
        server.move(carol, at(2, 3, 2));
        server.move(carol, at(3, 3, 2));
        assertEquals(1, amplifier(carol, haste));
        assertEquals(1, carol.getActivePotionEffects().size());
    }

    @Test
    void aStrongerEffectThePlayerHasIsKeptAndNotTakenAway() throws Exception {
        start();
        StandInPlayer alice = server.join("alice", at(20, 3, 20), true);
        // Haste 3 is cast before she enters, so it outranks the mine's haste 1: entering must not
        // lower it, and leaving must not take it away.
        server.castEffect(alice, new PotionEffect(haste, 100, 3));
        server.move(alice, at(2, 3, 2));
        server.move(alice, at(3, 3, 2));
        assertEquals(3, amplifier(alice, haste));
        leave(alice);
        assertEquals(3, amplifier(alice, haste));
    }

    @Test
    void quittingInsideAMineTakesTheEffectsAway() throws Exception {
        start();
        StandInPlayer alice = enter("alice", true);
        server.quit(alice);
        assertTrue(alice.getActivePotionEffects().isEmpty());
    }

    @Test
    void explosionsCountTheBlocksInsideTheirMine() throws Exception {
        start();
        // Dirt at y 0 lies just under the box, so the count can tell blocks inside the mine from
        // blocks next to it.
        world.fill(0, 0, 0, 9, 0, 9, Material.DIRT);
        // the corner's cube: 8 stone blocks inside the mine, 4 dirt blocks under it
        assertEquals(12, server.explodeBlock(at(0, 1, 0), 1));
        assertEquals(8, broken());
        // The cube around (5,3,5) holds 3 by 3 by 3, so 27 stone blocks, all of them inside, and
        // the count grows from 8 to 35.
        assertEquals(27, server.explodeEntity(at(5, 3, 5), 1));
        assertEquals(35, broken());
    }

    @Test
    void explosionsOutsideEveryMineCountNothing() throws Exception {
        start();
        // Cobblestone is placed around (21,2,21) and in a layer from y 7 to 9 above the mine, so
        // both explosions break blocks but none of them inside the mine.
        world.fill(20, 1, 20, 22, 3, 22, Material.COBBLESTONE);
        world.fill(0, 7, 0, 9, 9, 9, Material.COBBLESTONE);
        StandInPlayer alice = server.join("alice", at(20, 3, 20), true);
        assertEquals(27, server.explodeBlock(at(21, 2, 21), 1));
        // two blocks above the mine: neither the origin nor the block below it is inside
        assertEquals(27, server.tokenEnchantExplode(alice, at(5, 8, 5), 1));
        assertEquals(0, broken());
        // Neither explosion found a mine, so no lucky command ran.
        assertTrue(server.getConsoleCommands().isEmpty());
    }

    @Test
    void tokenEnchantExplosionCountsRunsLuckyCommandsAndLooksBelow() throws Exception {
        start();
        StandInPlayer alice = server.join("alice", at(20, 3, 20), true);
        // the origin is just above the mine, so the mine is found through the block below
        assertEquals(9, server.tokenEnchantExplode(alice, at(7, 6, 7), 1));
        // Of the cube from y 5 to 7, only the y 5 layer is stone: 3 by 3 gives 9 blocks, and all
        // of them are counted.
        assertEquals(9, broken());
        // The test expects one command per broken block, 9 in all, each with %player% replaced by
        // alice.
        assertEquals(9, server.getConsoleCommands().size());
        assertEquals("give alice diamond 1", server.getConsoleCommands().get(0));
    }

    @Test
    void luckyChanceZeroRunsNoCommand() throws Exception {
        // A chance of 0 never passes the roll, because nextDouble is never below 0, yet the blocks
        // are still counted.
        start(QUARRY.replace("luckyChance: 1.0", "luckyChance: 0"), null);
        StandInPlayer alice = server.join("alice", at(20, 3, 20), true);
        assertEquals(27, server.tokenEnchantExplode(alice, at(5, 3, 5), 1));
        assertEquals(27, broken());
        assertTrue(server.getConsoleCommands().isEmpty());
    }

    @Test
    void tokenEnchantEffectsInAMine() throws Exception {
        start();
        StandInPlayer alice = enter("alice", true);
        // A haste 0 cast while the mine gives haste 1 leaves amplifier 1 in place; a haste 3 cast
        // then raises it to 3.
        server.getPluginManager().callEvent(new TEPlayerEffectCastedEvent(alice, new PotionEffect(haste, 100, 0)));
        assertEquals(1, amplifier(alice, haste));
        server.getPluginManager().callEvent(new TEPlayerEffectCastedEvent(alice, new PotionEffect(haste, 100, 3)));
        assertEquals(3, amplifier(alice, haste));
        // a type the mine gives that the player has not got now
        PotionEffectType nightVision = PotionEffectType.getByName("NIGHT_VISION");
        // Night vision is removed first so that the cast meets a mine type the player lacks; the
        // test expects night vision 0 after the cast.
        alice.removePotionEffect(nightVision);
        server.getPluginManager().callEvent(new TEPlayerEffectCastedEvent(alice, new PotionEffect(nightVision, 100, 0)));
        assertEquals(0, amplifier(alice, nightVision));

        // The test expects the removal to be cancelled and haste to end at the mine's amplifier 1
        // rather than the cast 3.
        TEPlayerEffectRemovedEvent removed = new TEPlayerEffectRemovedEvent(alice, alice.getPotionEffect(haste));
        server.getPluginManager().callEvent(removed);
        assertTrue(removed.isCancelled());
        assertEquals(1, amplifier(alice, haste));
    }

    @Test
    void debugKeysTurnTheExplosionLogOnAndOff() throws Exception {
        start();
        StandInPlayer alice = server.join("alice", at(20, 3, 20), true);
        // the keys the listener asks for are hidden, so only "", every key, turns its log on
        DebugRegistry.debugOn(MineResetLite.class, "");
        // The log is opened after debugOn, so it captures only the explosion's records.
        try (Log4jEvents log = new Log4jEvents()) {
            server.tokenEnchantExplode(alice, at(5, 3, 5), 1);
            // There are three WARN records: an empty message, the mine's toString, and the block
            // count 27.
            assertEquals(List.of("WARN ", "WARN " + plugin.mines.get(0), "WARN 27"), log.events);

            // After debugOff, a second explosion of radius 2 adds no records, so the size stays at
            // 3.
            DebugRegistry.debugOff(MineResetLite.class);
            server.tokenEnchantExplode(alice, at(5, 3, 5), 2);
            assertEquals(3, log.events.size());
        }
    }

    @Test
    void aNamedDebugKeyIsDebuggedAloneAndTheEmptyKeyStandsForEvery() {
        DebugRegistry.debugOn(MineResetLite.class, "process");
        assertTrue(DebugRegistry.isDebugged(MineResetLite.class, "process"));
        assertFalse(DebugRegistry.isDebugged(MineResetLite.class, "onExplode"));
        DebugRegistry.debugOn(MineResetLite.class, "");
        assertTrue(DebugRegistry.isDebugged(MineResetLite.class, "onExplode"));
        // debugOff clears every key of the class, the named key included.
        DebugRegistry.debugOff(MineResetLite.class);
        assertFalse(DebugRegistry.isDebugged(MineResetLite.class, "process"));
    }

    /** A listener of another plugin, registered before this one. */
    public static class OtherPlugin implements Listener {
        /**
         * Records what the other plugin saw, in order: the player, the block count and the item,
         * then the mine from the update event.
         */
        final List<Object> seen = new ArrayList<>();

        /**
         * LOWEST handlers are called first, so the cancel is already set when this plugin's
         * handler sees the event.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onTokenEnchantExplode(TEBlockExplodeEvent event) {
            seen.add(event.getPlayer());
            seen.add(event.blockList().size());
            seen.add(event.getItemStack());
            event.setCancelled(true);
        }

        @EventHandler
        public void onMineUpdated(MineUpdatedEvent event) {
            seen.add(event.getMine());
        }
    }

    @Test
    void otherPluginsSeeTheEventsAndTheirCancelFlagHolds() throws Exception {
        OtherPlugin other = new OtherPlugin();
        start(QUARRY, other);
        StandInPlayer alice = server.join("alice", at(20, 3, 20), true);
        // cancelled before the plugin's handler: nothing counts and nothing breaks
        assertEquals(0, server.tokenEnchantExplode(alice, at(5, 3, 5), 1));
        assertEquals(0, broken());
        server.getPluginManager().callEvent(new MineUpdatedEvent(plugin.mines.get(0)));
        // The other plugin saw 27 blocks before it cancelled, yet the plugin counted none.
        assertEquals(List.of(alice, 27, alice.getInventory().getItemInMainHand(), plugin.mines.get(0)), other.seen);
    }
}
