/*
 * Base for in-process tests. writeConfig turns the plug-in's packaged config.yml plus dotted
 * overrides into plugins/ShowItem/config.yml inside the JUnit temporary folder. start does that
 * and then launches StandInServer on the same folder with three plug-ins, and stop shuts it down
 * after every test. Tests push console lines through run and read back what players received or
 * what the server printed. start must come before run, received, last and output, since server
 * stays null until then; plugin and player go through Bukkit's static lookups instead of the
 * field.
 */
package de.soldevik.ShowItem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.standin.v1_19_R1.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the stand-in server in-process with ShowItem from the build, the way a server loads it
 * (plugin.yml and all), beside the stand-in DiscordSRV and WorldResourcepacks.
 */
abstract class ServerTest {
    /**
     * A new empty folder for each test, so no config or plug-in data carries over from one test to
     * the next.
     */
    @TempDir
    File folder;
    /**
     * Null until start is called; stop skips the shutdown for a test that never started a server.
     */
    StandInServer server;

    /**
     * Starts the server with the plug-in's own config.yml, changed by settings such as
     * "chat.max-per-message: 2" (a dotted path and a YAML value).
     */
    void start(String... settings) throws IOException {
        writeConfig(settings);
        server = StandInServer.start(folder, "ShowItem", "DiscordSRV", "WorldResourcepacks");
    }

    /** Writes the plug-in's config.yml with the settings applied into its data folder. */
    @SuppressWarnings("unchecked")
    void writeConfig(String... settings) throws IOException {
        Yaml yaml = new Yaml();
        // Every call reloads the packaged defaults, so settings from an earlier writeConfig call
        // are not kept.
        Map<String, Object> config = yaml.load(getClass().getResourceAsStream("/config.yml"));
        for (String setting : settings) {
            // Each setting must contain ": ". The path is everything before the first one, and the
            // YAML value is everything after it.
            int colon = setting.indexOf(": ");
            String[] path = setting.substring(0, colon).split("\\.");
            Map<String, Object> section = config;
            for (int i = 0; i < path.length - 1; i++) {
                // Missing parent sections are created as they are walked; for
                // "chat.max-per-message: 2" that is the chat map, if the defaults lack it.
                section = (Map<String, Object>) section.computeIfAbsent(path[i], k -> new LinkedHashMap<>());
            }
            // The value is parsed as YAML, so "2" is stored as the Integer 2 and "false" as a
            // Boolean, not as strings.
            section.put(path[path.length - 1], yaml.load(setting.substring(colon + 2)));
        }
        File file = new File(folder, "plugins/ShowItem/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), yaml.dump(config).getBytes(StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs console lines, each followed by a tick. */
    void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    /** Everything the player received so far, one JSON line each, joined by newlines. */
    String received(String player) {
        return String.join("\n", server.received(player));
    }

    /** The newest JSON line the player received, or "" for none. */
    String last(String player) {
        List<String> lines = server.received(player);
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /** The server's output (log lines, `look` listings...) joined by newlines. */
    String output() {
        return server.output().stream().collect(Collectors.joining("\n"));
    }

    /** The command of the n-th click (from 0) in a JSON line. */
    static String click(String json, int n) {
        // Captures a slash command from a "value" field and accepts the slash in its JSON-escaped
        // form \/ too: "value":"/showitem x" gives /showitem x.
        Matcher m = Pattern.compile("\"value\":\"\\\\?(/[^\"]+)\"").matcher(json);
        for (int i = 0; i <= n; i++) {
            // Fails with the whole JSON line as the message when it holds fewer than n + 1 clicks.
            assertTrue(m.find(), json);
        }
        return m.group(1);
    }

    ShowItemPlugin plugin() {
        return (ShowItemPlugin) Bukkit.getPluginManager().getPlugin("ShowItem");
    }

    Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }
}
