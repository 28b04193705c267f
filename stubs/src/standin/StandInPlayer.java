// Stand-in host: a player on the stand-in server, with a location, potion effects, permissions
// (an op holds every permission) and a diamond pickaxe in the main hand.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInPlayer implements Player {
    private final String name;
    /**
     * A new random id for each join, unlike Bukkit, where a player's id stays the same.
     */
    private final UUID uniqueId = UUID.randomUUID();
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    /**
     * The main hand always holds this one diamond pickaxe, which nothing here can change.
     */
    private final ItemStack mainHand = new ItemStack(Material.DIAMOND_PICKAXE);
    private Location location;

    StandInPlayer(String name, Location location, boolean op) {
        this.name = name;
        this.location = location;
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    /**
     * Unlike Bukkit, teleporting fires no PlayerTeleportEvent and always reports success.
     */
    @Override
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    @Override
    public PlayerInventory getInventory() {
        return () -> mainHand;
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name + " at " + location + ", effects:");
        for (PotionEffect effect : effects.values()) {
            text.append(' ').append(effect.getType().getName()).append(' ').append(effect.getAmplifier());
        }
        return text.toString();
    }
}
