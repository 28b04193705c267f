/*
 * Counts blocks that explosions destroy inside a mine. Each of the three explosion handlers finds
 * the mine from a location with findMine. It then passes the mine, the exploded blocks and an
 * optional player to processBlocks. processBlocks adds one to the mine's broken-block count for
 * each listed block inside that mine. Only the TEBlockExplodeEvent handler supplies a player, who
 * gets the mine's lucky command run once per counted block.
 */
package com.welvinia.mineresetlite.listener;

import com.koletar.jj.mineresetlite.Mine;
import com.koletar.jj.mineresetlite.MineResetLite;
import com.welvinia.mineresetlite.logging.debug.DebugKey;
import com.welvinia.mineresetlite.logging.debug.DebugRegistry;
import com.welvinia.tokenenchant.event.TEBlockExplodeEvent;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public class BlockExplodeListener implements Listener {

    /**
     * Its mines list is what findMine scans.
     */
    private MineResetLite plugin;

    // Text used by this listener, stored XOR-encoded in two packed runs
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[5];
        // the packed runs are hidden (empty): every entry stays the empty string
        Arrays.fill(decoded, "");
        // The returned count is where the second run begins, so the two runs fill consecutive
        // slots of the array.
        int count = unpack("", '\t', decoded, 0);
        unpack("", '\u0018', decoded, count);
        STRINGS = decoded;
    }

    // A packed run is a chain of segments; each segment after the first is preceded by its length as a char
    private static int unpack(String packed, int firstLength, String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        // With empty input the method returns count unchanged and writes nothing, since taking a
        // substring of a non-zero first length would throw.
        if (packed.isEmpty()) {
            return count;
        }
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            // The char read here is the next segment's length: a value of 5 means the next five
            // chars form one segment, and pos++ steps past the length char.
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every seven chars, so index 7 uses the same key as index 0.
     */
    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 4;
            case 1:
                return 65;
            case 2:
                return 35;
            case 3:
                return 97;
            case 4:
                return 12;
            case 5:
                return 96;
            default:
                return 41;
        }
    }

    public BlockExplodeListener(MineResetLite plugin) {
        this.plugin = plugin;
    }

    @DebugKey(key = "onExplode")
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onExplode(TEBlockExplodeEvent event) {
        if(DebugRegistry.isDebugged(MineResetLite.class, STRINGS[0])){
            MineResetLite.LOGGER.warning(STRINGS[3]);
        }
        
        List<Block> list = event.blockList();
        Location loc = event.getBlock().getLocation();
        Mine m = findMine(loc);
        if (m == null) {
            // If the origin is outside every mine, the block directly below is tried once. If that
            // also misses, m stays null and processBlocks counts nothing.
            loc = loc.getBlock().getRelative(BlockFace.DOWN).getLocation();
            m = findMine(loc);
        }
        processBlocks(m, list, event.getPlayer());   
        
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onExplode(BlockExplodeEvent e) {
        List<Block> list = e.blockList();
        Location blockLoc = e.getBlock().getLocation();
        // Only the exploding block's own location is tried here, with no retry below, and no
        // player is passed.
        Mine blockMine = findMine(blockLoc);
        processBlocks(blockMine, list, null);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent e) {
        List<Block> list = e.blockList();
        // The mine is chosen by where the exploding entity stands, not by where its blocks lie.
        Location entityLoc = e.getEntity().getLocation();
        Mine entityMine = findMine(entityLoc);
        processBlocks(entityMine, list, null);
    }

    private Mine findMine(Location loc) {
        // With overlapping mines, the first match in list order wins.
        for (Mine mine : plugin.mines) {
            if (mine.isInside(loc)) {
                return mine;
            }
        }
        return null;
    }

    @DebugKey(key = "process")
    private void processBlocks(Mine mine, List<Block> list, Player player) {
        if(DebugRegistry.isDebugged(MineResetLite.class, STRINGS[1])){
            MineResetLite.LOGGER.warning(STRINGS[2] + mine);
            MineResetLite.LOGGER.warning(STRINGS[4] + list.size());
        }
        // This check comes after the debug logging, so a null mine is still logged.
        if (mine == null) {
            return;
        }
        for (Block b : list) {
            // The explosion list can reach past the mine, and those blocks are skipped.
            if (!mine.isInside(b.getLocation())) {
                continue;
            }
            // The count is read and written for each block, so three inside blocks on a count of
            // 10 end at 13.
            int blockCount = mine.getBrokenBlocks();
            blockCount++;
            if (player != null) {
                mine.executeLuckyCommand(player);

            }
            mine.setBrokenBlocks(blockCount);
        }
    }

}
