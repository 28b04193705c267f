// Stand-in host: a world of the stand-in server, keeping the type of every block set in it (the rest is air).
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandInWorld implements World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    /** Sets every block of the box between the two corners (inclusive); returns how many. */
    public int fill(int x1, int y1, int z1, int x2, int y2, int z2, Material type) {
        int count = 0;
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    setType(x, y, z, type);
                    count++;
                }
            }
        }
        return count;
    }

    Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), type);
        }
    }
}
