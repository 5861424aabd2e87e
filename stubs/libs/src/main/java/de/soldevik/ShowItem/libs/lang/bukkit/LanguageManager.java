// Stand-in for the LanguageManager library: languages/<locale>.yml files from the plug-in jar, per player locale.
package de.soldevik.ShowItem.libs.lang.bukkit;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LanguageManager {
    private final Map<String, LanguageConfig> languages = new HashMap<>();
    private final LanguageConfig defaultConfig;

    public LanguageManager(JavaPlugin plugin, String defaultLocale) {
        try {
            File source = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            if (source.isDirectory()) {
                File[] files = new File(source, "languages").listFiles();
                for (File file : files == null ? new File[0] : files) {
                    save(plugin, "languages/" + file.getName());
                }
            } else {
                try (JarFile jar = new JarFile(source)) {
                    jar.stream().map(ZipEntry::getName).forEach(name -> save(plugin, name));
                }
            }
        } catch (IOException | URISyntaxException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save the default language files", e);
        }
        defaultConfig = load(plugin, defaultLocale, null);
        File[] files = new File(plugin.getDataFolder(), "languages").listFiles();
        for (File file : files == null ? new File[0] : files) {
            String locale = file.getName().replace(".yml", "").toLowerCase();
            languages.put(locale, locale.equalsIgnoreCase(defaultLocale) ? defaultConfig : load(plugin, locale, defaultConfig));
        }
    }

    private static void save(JavaPlugin plugin, String name) {
        if (name.startsWith("languages/") && name.endsWith(".yml") && !new File(plugin.getDataFolder(), name).exists()) {
            plugin.saveResource(name, false);
        }
    }

    private static LanguageConfig load(JavaPlugin plugin, String locale, LanguageConfig fallback) {
        File file = new File(plugin.getDataFolder(), "languages/" + locale + ".yml");
        return new LanguageConfig(YamlConfiguration.loadConfiguration(file), fallback);
    }

    /** The language of a player (full locale, then its language part), else the default language. */
    public LanguageConfig getConfig(CommandSender sender) {
        LanguageConfig config = null;
        if (sender instanceof Player) {
            String locale = ((Player) sender).getLocale().toLowerCase();
            config = languages.getOrDefault(locale, languages.get(locale.split("_")[0]));
        }
        return config != null ? config : defaultConfig;
    }

    public static class LanguageConfig {
        private final YamlConfiguration config;
        private final LanguageConfig fallback;

        LanguageConfig(YamlConfiguration config, LanguageConfig fallback) {
            this.config = config;
            this.fallback = fallback;
        }

        public boolean contains(String key, boolean checkDefault) {
            return config.contains(key) || checkDefault && fallback != null && fallback.contains(key, false);
        }

        /** The text of the key with each {key} of the pairs replaced; missing keys come from the default language. */
        public String get(String key, String... keyValuePairs) {
            if (!config.contains(key) && fallback != null) {
                return fallback.get(key, keyValuePairs);
            }
            String text = config.getString(key, key);
            for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
                text = text.replace("{" + keyValuePairs[i] + "}", keyValuePairs[i + 1]);
            }
            return text;
        }
    }
}
