// Stand-in host: a block position in a stand-in world.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getType(x, y, z);
    }

    /**
     * Unlike Bukkit, setting a type here runs no physics update.
     */
    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return new StandInBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
