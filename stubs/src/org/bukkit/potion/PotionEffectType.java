// Stand-in for the Bukkit API's PotionEffectType: types are looked up by name among those the
// server registered (the stand-in host registers its types in standin.StandInPotionEffectType).
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class PotionEffectType {
    private static final Map<String, PotionEffectType> byName = new HashMap<>();

    public abstract String getName();

    public static PotionEffectType getByName(String name) {
        return byName.get(name.toUpperCase(Locale.ROOT));
    }

    public static void registerPotionEffectType(PotionEffectType type) {
        byName.put(type.getName().toUpperCase(Locale.ROOT), type);
    }
}
