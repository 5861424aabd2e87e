// Stand-in for org.bukkit.plugin.PluginDescriptionFile: read from plugin.yml.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> map;
    // Adventure's BukkitAudiences adds to this field by reflection, as on Bukkit.
    private List<String> softDepend;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        map = new Yaml().load(reader);
        Object o = map.get("softdepend");
        softDepend = o == null ? new ArrayList<>() : new ArrayList<>((List<String>) o);
    }

    /**
     * String.valueOf makes a missing key read as the text null; Bukkit's constructor rejects a
     * plugin.yml without name, version or main.
     */
    public String getName() { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return String.valueOf(map.get("main")); }
    public String getFullName() { return getName() + " v" + getVersion(); }
    public List<String> getSoftDepend() { return softDepend; }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of()); }

    // Bukkit returns Permission objects; here the raw plugin.yml section: node -> {default}.
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() { return (Map<String, Map<String, Object>>) map.getOrDefault("permissions", Map.of()); }
}
