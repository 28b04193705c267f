// Stand-in for the Bukkit API's Material: the few blocks and items the stand-in host uses.
package org.bukkit;

public enum Material {
    AIR(false),
    STONE(true),
    DIRT(true),
    COBBLESTONE(true),
    COAL_ORE(true),
    IRON_ORE(true),
    GOLD_ORE(true),
    DIAMOND_ORE(true),
    WATER(false),
    DIAMOND_PICKAXE(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
