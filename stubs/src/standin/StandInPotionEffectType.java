// Stand-in host: the potion effect types of the stand-in server, registered by name when it starts.
package standin;

import org.bukkit.potion.PotionEffectType;

public class StandInPotionEffectType extends PotionEffectType {
    /**
     * Only these seventeen types exist here, while Bukkit registers many more.
     */
    private static final String[] NAMES = {"SPEED", "SLOW", "FAST_DIGGING", "SLOW_DIGGING", "INCREASE_DAMAGE",
            "JUMP", "REGENERATION", "DAMAGE_RESISTANCE", "FIRE_RESISTANCE", "WATER_BREATHING", "INVISIBILITY",
            "BLINDNESS", "NIGHT_VISION", "HUNGER", "WEAKNESS", "POISON", "SATURATION"};

    private final String name;

    private StandInPotionEffectType(String name) {
        this.name = name;
    }

    static void registerAll() {
        for (String name : NAMES) {
            if (getByName(name) == null) {
                registerPotionEffectType(new StandInPotionEffectType(name));
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }
}
