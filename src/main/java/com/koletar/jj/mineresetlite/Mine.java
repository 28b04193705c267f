/*
 * Holds one mine read from a configuration map: its name, its world, an inclusive block box,
 * potion effects by type name and amplifier, lucky console commands with their chance, and a
 * broken-block count kept only in memory. The constructor and serialize use the same keys, so
 * serialize's map reads back into a mine with the same settings, apart from the count, which
 * neither includes. isInside checks a location or player against the world name and the box.
 * getPotions builds effects lasting Integer.MAX_VALUE ticks, and executeLuckyCommand rolls once
 * against luckyChance before running every command.
 */
package com.koletar.jj.mineresetlite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Mine {
    private static final Random RANDOM = new Random();

    private String name;
    private String world;
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;
    private Map<String, Integer> potions;
    private List<String> luckyCommands;
    private double luckyChance;
    private int brokenBlocks;

    @SuppressWarnings("unchecked")
    public Mine(Map<String, Object> me) {
        name = (String) me.get("name");
        world = (String) me.get("world");
        // Each coordinate key must hold an Integer: a missing key fails on unboxing and a Long
        // fails the cast.
        minX = (Integer) me.get("minX");
        minY = (Integer) me.get("minY");
        minZ = (Integer) me.get("minZ");
        maxX = (Integer) me.get("maxX");
        maxY = (Integer) me.get("maxY");
        maxZ = (Integer) me.get("maxZ");
        // Optional keys fall back to empty or zero, and their values are copied into collections
        // this mine owns.
        potions = new LinkedHashMap<>((Map<String, Integer>) me.getOrDefault("potions", Map.of()));
        luckyCommands = new ArrayList<>((List<String>) me.getOrDefault("luckyCommands", List.of()));
        // Any Number is accepted, so a luckyChance of 1 or 0 written without a decimal point also
        // works.
        luckyChance = ((Number) me.getOrDefault("luckyChance", 0)).doubleValue();
    }

    public Map<String, Object> serialize() {
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("name", name);
        me.put("world", world);
        me.put("minX", minX);
        me.put("minY", minY);
        me.put("minZ", minZ);
        me.put("maxX", maxX);
        me.put("maxY", maxY);
        me.put("maxZ", maxZ);
        me.put("potions", potions);
        me.put("luckyCommands", luckyCommands);
        me.put("luckyChance", luckyChance);
        return me;
    }

    public boolean isInside(Location l) {
        return l.getWorld().getName().equals(world)
                && l.getBlockX() >= minX && l.getBlockX() <= maxX
                && l.getBlockY() >= minY && l.getBlockY() <= maxY
                && l.getBlockZ() >= minZ && l.getBlockZ() <= maxZ;
    }

    public boolean isInside(Player p) {
        return isInside(p.getLocation());
    }

    public int getBrokenBlocks() {
        return brokenBlocks;
    }

    public void setBrokenBlocks(int brokenBlocks) {
        this.brokenBlocks = brokenBlocks;
    }

    /** The mine's effects, lasting while the player stays in it. */
    public List<PotionEffect> getPotions() {
        List<PotionEffect> effects = new ArrayList<>();
        for (Map.Entry<String, Integer> potion : potions.entrySet()) {
            effects.add(new PotionEffect(PotionEffectType.getByName(potion.getKey()), Integer.MAX_VALUE, potion.getValue()));
        }
        return effects;
    }

    /** With the mine's lucky chance, runs each lucky command on the console for the player. */
    public void executeLuckyCommand(Player player) {
        // nextDouble lies in [0, 1), so a chance of 1.0 always passes and 0 never does, while 0.25
        // passes about a quarter of the time.
        if (RANDOM.nextDouble() >= luckyChance) {
            return;
        }
        for (String command : luckyCommands) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()));
        }
    }
}
