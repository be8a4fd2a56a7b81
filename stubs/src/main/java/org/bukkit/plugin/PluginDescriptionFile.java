// Stand-in for the Bukkit API, written for this project.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * Checks nothing, where Bukkit rejects a missing name, version or main.
     */
    public PluginDescriptionFile(InputStream stream) {
        this.map = new Yaml().load(stream);
    }

    public String getName() {
        return (String) this.map.get("name");
    }

    public String getVersion() {
        return String.valueOf(this.map.get("version"));
    }

    public String getMain() {
        return (String) this.map.get("main");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) this.map.get("commands");
    }
}
