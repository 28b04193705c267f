// Stand-in for the Bukkit API's Block; the stand-in host implements it in standin.StandInBlock.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    Block getRelative(BlockFace face);

    Location getLocation();
}
