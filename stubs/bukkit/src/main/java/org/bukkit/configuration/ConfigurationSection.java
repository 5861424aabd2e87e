// Stand-in for org.bukkit.configuration.ConfigurationSection: dotted paths, defaults consulted when a path is missing.
package org.bukkit.configuration;

import java.util.*;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    boolean contains(String path, boolean ignoreDefault);
    boolean isSet(String path);
    Object get(String path);
    Object get(String path, Object def);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    boolean isInt(String path);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    List<?> getList(String path);
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
}
