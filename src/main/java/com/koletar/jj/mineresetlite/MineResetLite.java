/*
 * On enable, reads each map under the mines key of mines.yml in the data folder into a Mine and
 * appends it to the public mines list, which the listeners and tests read; with no file the list
 * stays empty. It then registers the potion and explosion listeners with this plugin, and
 * registers debug keys for this class and the explosion listener with DebugRegistry.
 */
package com.koletar.jj.mineresetlite;

import com.welvinia.mineresetlite.listener.BlockExplodeListener;
import com.welvinia.mineresetlite.listener.MinePotionListener;
import com.welvinia.mineresetlite.logging.DebugLog;
import com.welvinia.mineresetlite.logging.debug.DebugRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MineResetLite extends JavaPlugin {
    public static Logger LOGGER = DebugLog.LOGGER;
    public List<Mine> mines = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void onEnable() {
        File minesFile = new File(getDataFolder(), "mines.yml");
        if (minesFile.exists()) {
            for (Map<?, ?> map : YamlConfiguration.loadConfiguration(minesFile).getMapList("mines")) {
                mines.add(new Mine((Map<String, Object>) map));
            }
        }
        // MinePotionListener extends MineListener, so this one registration carries both
        getServer().getPluginManager().registerEvents(new MinePotionListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockExplodeListener(this), this);
        DebugRegistry.registerKeys(MineResetLite.class, BlockExplodeListener.class);
    }
}
