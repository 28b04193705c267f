// Stand-in for the Bukkit API's JavaPluginLoader: it loads the plugin whose plugin.yml is on the
// class path, as the packaged jar would hold it, and gives it the data folder it is handed.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server instance) {
        this.server = instance;
    }

    /**
     * Takes the data folder, unlike Bukkit, whose loadPlugin takes the plugin jar.
     */
    public Plugin loadPlugin(File dataFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = JavaPluginLoader.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml is not on the class path");
            }
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(server, dataFolder);
        return plugin;
    }
}
