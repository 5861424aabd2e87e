// Stand-in for org.bukkit.configuration.file.FileConfiguration.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.*;

public abstract class FileConfiguration extends MemorySection {
    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }
    public ConfigurationSection getDefaults() { return defaults; }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        loadFromString(sb.toString());
    }

    public abstract String saveToString();
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
