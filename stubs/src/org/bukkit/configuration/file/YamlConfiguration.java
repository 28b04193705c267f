// Stand-in for the Bukkit API's YamlConfiguration, read with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // Unlike Bukkit, which logs unreadable or malformed files, this drops read errors silently
        // and lets a YAML parse error propagate.
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> loaded = new Yaml().load(reader);
            if (loaded != null) {
                config.values.putAll(loaded);
            }
        } catch (IOException e) {
            // as on a server, a file that cannot be read leaves the configuration empty
        }
        return config;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> maps = new ArrayList<>();
        if (values.get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> map) {
                    maps.add(map);
                }
            }
        }
        return maps;
    }
}
