// Stand-in for the Bukkit API's World; the stand-in host implements it in standin.StandInWorld.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);
}
