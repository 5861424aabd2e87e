/*
 * Collects plugin, server and Java runtime details, posts them to a stats endpoint, and shows any
 * notice the endpoint sends back. The constructor fixes the machine hash, the target URL with the
 * encoded plugin name, the user agent and whether a metrics config file opts out. postUpdate then
 * builds the form data on the calling thread and hands the HTTP call and response handling to the
 * Plugin's async runner. A response starting with "json:" may carry a message that is logged and,
 * if marked as a login notice, stored so onPlayerJoin can later send it to permitted players. All
 * platform access (logging, scheduling, permissions, messaging, the plugin file) goes through the
 * nested Plugin interface.
 */
package de.soldevik.ShowItem.libs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Sends usage metrics and checks for update notifications.
 * Metrics are skipped when an opt-out is found in the config of MoepMetrics, bStats or PluginMetrics.
 */
public class MoepMetrics {
    /**
     * Used to turn the form body into bytes in request, so the byte count given to fixed-length
     * streaming matches what is written.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    // The plugin
    private final Plugin plugin;
    // Whether an opt-out was found in a metrics config file
    private boolean metricsOptOut = false;
    // Whether metrics were disabled by the plugin
    private boolean metricsAreDisabled = false;
    // Do the admins want update notifications?
    private boolean updateNotifications = true;
    // Id of the downloading user
    private String downloaderId = "YOUR_USER_ID";
    // Nonce sent along as the pass
    private String nonce = "YOUR_NONCE";
    // MD5 hash of the first network adapter's hardware address
    private String machine = "0";
    private String toTheLeakers1 = "If you are leaking/cracking this plugin then please leave the Metrics and nonce intact and only change your user id.";
    private String toTheLeakers2 = "The metrics cannot disable the plugin or identify you as the leaker and are only used to track usage/settings and for update notifications.";
    private String thanksToTheLeakers1 = "BIG THANKS to those who already switched to keeping the metrics intact!";
    private String thanksToTheLeakers2 = "Feel free to replace the user id with your name, maybe I get around creating a statistic page and then I make a ranking for you guys separately. ;D (And maybe we can compare leak vs paid?)";
    private String thanksToTheLeakers3 = "In the end I care more about people using my work than money but getting something back for your work also feels nice.";
    private String thanksToTheLeakers4 = "So if people want to support me they have a good way of doing so with the premium purchase, otherwise they can just download the leak.";
    private String thanksToTheLeakers5 = "And as long as no malicious code gets included into leaks I wont bother doing any serious protection =D";
    private String leakerResponse = "If you want to tell me something, feel free to replace this string ;)";
    // The Metrics URL
    private String url = "https://stats.example/addentry?plugin=";
    // The user agent sent with requests
    private final String userAgent;
    // Message shown to permitted players on join
    private volatile String[] responseMsg = new String[0];

    /**
     * Metrics on and update notifications on.
     */
    public MoepMetrics(Plugin plugin) {
        this(plugin, true);
    }
    
    /**
     * Metrics are never disabled by the plugin here, though a config opt-out can still turn them
     * off.
     */
    public MoepMetrics(Plugin plugin, boolean updateNotifications) {
        this(plugin, false, updateNotifications);
    }
    
    /**
     * Field initialisers such as downloaderId and nonce have already run when this body starts, so
     * the user agent below can use them.
     */
    public MoepMetrics(Plugin plugin, boolean metricsAreDisabled, boolean updateNotifications) {
        this.plugin = plugin;
        this.metricsAreDisabled = metricsAreDisabled;
        this.updateNotifications = updateNotifications;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // If there is no interface, or the first one has no hardware address
            // (getHardwareAddress can return null, for example on loopback), the exception is
            // swallowed and machine stays "0".
            md.update(NetworkInterface.getNetworkInterfaces().nextElement().getHardwareAddress());
            machine = toHexString(md.digest()).toLowerCase();
        } catch (Exception e) {}
        try {
            // URLEncoder turns spaces into "+", so "Show Item" becomes "Show+Item"; the fallback
            // instead writes "Show%20Item".
            url += URLEncoder.encode(plugin.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url += plugin.getName().replace(" ", "%20");
        }
        // Built after machine is computed, so the hash appears in the header instead of the "0"
        // default whenever hashing succeeded.
        userAgent = plugin.getName() + "/" + plugin.getVersion() + " MoepMetrics/1.2 " + downloaderId + " " + nonce + " " + machine;
        try {
            File pluginDir = plugin.getFile().getParentFile();
            if (pluginDir.isDirectory()) {
                // Set once a MoepMetrics config file exists; that file then alone decides, and the
                // bStats and PluginMetrics files are not read.
                boolean filled = false;
                File moepfile = new File(pluginDir, "MoepMetrics");
                if (moepfile.isDirectory()) {
                    File config = new File(moepfile, "config.yml");
                    if (config.exists()) {
                        filled = true;
                        try (Stream<String> lines = Files.lines(config.toPath())) {
                            // Plain line matching, not YAML parsing: "opt-out: true" opts out, and
                            // so would any line starting with "opt-out" that contains "true"
                            // anywhere.
                            metricsOptOut = lines.anyMatch(line -> line.startsWith("opt-out") && line.contains("true"));
                        }
                    }
                }
                if (!filled) {
                    if (!metricsOptOut) {
                        File bStatsefile = new File(pluginDir, "bStats");
                        if (bStatsefile.isDirectory()) {
                            File config = new File(bStatsefile, "config.yml");
                            if (config.exists()) {
                                try (Stream<String> lines = Files.lines(config.toPath())) {
                                    // bStats has the opposite sense: a line such as "enabled:
                                    // false" counts as an opt-out.
                                    metricsOptOut = lines.anyMatch(line -> line.startsWith("enabled:") && line.contains("false"));
                                }
                            }
                        }
                    }
                    // Reached only when bStats did not already opt out, so the first file that
                    // opts out wins.
                    if (!metricsOptOut) {
                        File pluginMetricsfile = new File(pluginDir, "PluginMetrics");
                        if (pluginMetricsfile.isDirectory()) {
                            File config = new File(pluginMetricsfile, "config.yml");
                            if (config.exists()) {
                                try (Stream<String> lines = Files.lines(config.toPath())) {
                                    metricsOptOut = lines.anyMatch(line -> line.startsWith("opt-out:") && line.contains("true"));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read failure keeps whatever metricsOptOut held before it, which is false unless an
            // earlier file set it.
            plugin.log(Level.WARNING, "Error while trying to parse metrics config files");
        }
        if (!areMetricsEnabled()) {
            plugin.log(Level.INFO, "Metrics are disabled.");
        }
    }
    
    /**
     * This function checks for updates (if enabled) and sends metrics (if enabled)
     * @param otherdata is pairs of Strings in which the first is the key and the second is the value
     */
    public void postUpdate(String... otherdata) {
        Map<String, String> map = new LinkedHashMap<>();
        // Only whole pairs are read; with ("a", "1", "b") the map is {a=1} and the trailing key is
        // dropped. A repeated key keeps its last value.
        for (int i = 0; i + 1 < otherdata.length; i += 2) {
            map.put(otherdata[i], otherdata[i + 1]);
        }
        postUpdate(map);
    }
    
    public void postUpdate(Map<String, String> additionalData) {
        // With metrics off but notifications on, data stays empty, so request sends a bare GET
        // that only asks for an update message.
        if (areMetricsEnabled() || areUpdateNotificationsEnabled()) {
            Map<String, String> data = new LinkedHashMap<>();
            if (areMetricsEnabled()) {
                data.put("id", downloaderId);
                data.put("version", plugin.getVersion());
                data.put("pass", nonce);
                data.put("hash", getHash());
                data.put("machine", machine);
                data.put("updatenotifications", String.valueOf(areUpdateNotificationsEnabled()));
                data.put("serverversion", plugin.getServerVersion());
                Properties sysProperties = System.getProperties();
                String javaTitle, javaVersion, javaVendor;
                javaTitle = Runtime.class.getPackage().getSpecificationTitle();
                if (javaTitle == null) {
                    javaTitle = sysProperties.getProperty("java.title");
                }
                javaVersion = Runtime.class.getPackage().getSpecificationVersion();
                if (javaVersion == null) {
                    javaVersion = sysProperties.getProperty("java.version");
                }
                javaVendor = Runtime.class.getPackage().getSpecificationVendor();
                if (javaVendor == null) {
                    javaVendor = sysProperties.getProperty("java.vendor");
                }
                data.put("javatitle", javaTitle);
                data.put("javaversion", javaVersion);
                data.put("javavendor", javaVendor);
                // Added last, so extra entries replace base keys such as "version"; a
                // LinkedHashMap keeps the replaced key at its first position.
                if (additionalData != null) {
                    data.putAll(additionalData);
                }
            }
            // The map is fully built before the task is queued, and the task only reads it.
            plugin.runAsyncTask(() -> {
                try {
                    String response = request(url, data);
                    // The prefix test ignores case, but the substring assumes exactly five
                    // characters of prefix, which holds for any casing of "json:".
                    if (response.toLowerCase().startsWith("json:")) {
                        JsonObject output = new JsonParser().parse(response.substring("json:".length())).getAsJsonObject();
                        Level level = Level.INFO;
                        boolean showUpdate = false;
                        try {
                            // forcesend lets the endpoint show a message even when the admins
                            // turned notifications off. A non-boolean value is ignored, leaving
                            // showUpdate false.
                            showUpdate = areUpdateNotificationsEnabled() || (output.has("forcesend") && output.get("forcesend").getAsBoolean());
                        } catch (JsonParseException | ClassCastException e) {
                            // ignore
                        }
                        if (showUpdate && output.has("message")) {
                            if (output.has("level")) {
                                try {
                                    // Level.parse takes names such as "WARNING" or numeric values.
                                    // An unknown value keeps INFO.
                                    level = Level.parse(output.get("level").getAsString());
                                } catch (IllegalArgumentException e) {
                                    // ignore
                                }
                            }
                            // Split on LF or CRLF so each line is logged separately.
                            String[] message = output.get("message").getAsString().split("\\r?\\n");
                            for (String line : message) {
                                plugin.log(level, line);
                            }
                            if (output.has("loginnotice")) {
                                try {
                                    if (output.get("loginnotice").getAsBoolean()) {
                                        // Written on the async thread and read on join; the field
                                        // is volatile so the new array is visible there.
                                        responseMsg = message;
                                    }
                                } catch (JsonParseException | ClassCastException e) {
                                    // ignore
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // The wording follows the current state of the flags when the failure happens:
                    // update only, both, or metrics only.
                    plugin.log(Level.SEVERE, (!areMetricsEnabled()
                                            ? "Error while searching for update."
                                            : (areUpdateNotificationsEnabled()
                                                ? "Error while searching for update/posting Metrics update."
                                                : "Error while posting Metrics update.")));
                    plugin.log(Level.SEVERE, e.getMessage());
                } catch (JsonParseException | ClassCastException | IllegalStateException e) {
                    plugin.log(Level.SEVERE, "Error while parsing response json. " + e.getMessage());
                }
            });
        }
    }
    
    /**
     * Any non-empty map becomes an url-encoded POST body, and an empty or null map becomes a GET.
     */
    private String request(String url, Map<String, String> data) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestProperty("User-Agent", userAgent);
        
        if (data != null && data.size() != 0) {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            String sendData = data.entrySet().stream()
              .map(entry -> {
                  try {
                      return URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                      // An entry that cannot be encoded is dropped by the filter below instead of
                      // breaking the whole body.
                      return null;
                  }
              })
              .filter(Objects::nonNull)
              .collect(Collectors.joining("&"));

            byte[] out = sendData.getBytes(UTF8);
            
            // The exact length must be set before connect and must equal the bytes written, or the
            // connection throws.
            con.setFixedLengthStreamingMode(out.length);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            con.connect();
            con.getOutputStream().write(out);
        } else {
            con.setRequestMethod("GET");
        }
        return getInputString(con);
    }
    
    private String getInputString(HttpURLConnection con) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
        // Lines are joined with "\n" and no newline is added at the end, so "a\r\nb\r\n" comes
        // back as "a\nb". Any line break in the body becomes "\n".
        for (String s; (s = reader.readLine()) != null;) {
            if (sb.length() != 0) {
                sb.append("\n");
            }
            sb.append(s);
        }
        reader.close();
        return sb.toString();
    }
    
    private String getHash() {
        try {
            // The location path of the jar holding this class is URL-decoded, so a path such as
            // "%20" becomes a space.
            String fullPath = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Strips the slash before a drive letter: "/C:/plugins/x.jar" becomes
            // "C:/plugins/x.jar". Paths without a drive letter are unchanged.
            byte[] file = Files.readAllBytes(Paths.get(fullPath.replaceFirst("^/(.:/)", "$1")));
            md.update(file);
            return toHexString(md.digest()).toLowerCase();
        } catch (Exception e) {
            // On any failure the exception message is sent as the hash. If that message is null,
            // request writes "null" through String.valueOf.
            return e.getMessage();
        }
    }

    static final String HEXES = "0123456789ABCDEF";

    /**
     * Each byte gives two upper-case digits, high nibble first: 0xAB gives "AB". Masking before
     * shifting also handles negative bytes, such as -1 giving "FF". Callers lower-case the result.
     */
    private static String toHexString(final byte[] raw) {
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }
    
    public void onPlayerJoin(final UUID uuid) {
        // The message must already be stored by an earlier postUpdate response, and the player
        // needs the permission "<lower-cased plugin name>.updatenotification".
        if (areUpdateNotificationsEnabled() && getResponseMsg() != null && getResponseMsg().length > 0 && plugin.hasPermission(uuid, plugin.getName().toLowerCase() + ".updatenotification")) {
            // The array is read again when the task runs, so a newer notice stored during the
            // delay is the one sent. The delay of 5 is in whatever units the Plugin's scheduler
            // uses.
            plugin.runTaskLater(() -> {
                for (String line : getResponseMsg()) {
                    plugin.sendMessage(uuid, "&c" + line);
                }
            }, 5);
        }
    }
    
    public String[] getResponseMsg() {
        return responseMsg;
    }
    
    public boolean areMetricsEnabled() {
        // Both must hold: setMetricsEnabled(true) cannot override an opt-out found in a config
        // file.
        return !metricsAreDisabled && !metricsOptOut;
    }
    
    public void setMetricsEnabled(boolean enabled) {
        // Only the plugin-side flag changes; a config opt-out stays in force.
        this.metricsAreDisabled = !enabled;
        if (metricsAreDisabled) {
            plugin.log(Level.INFO, "Metrics are disabled!");
        }
    }
    
    public boolean areUpdateNotificationsEnabled() {
        return this.updateNotifications;
    }
    
    public void setUpdateNotificationsEnabled(boolean updateNotifications) {
        this.updateNotifications = updateNotifications;
        plugin.log(Level.INFO, "Update notifications are " + (updateNotifications ? "enabled!" : "disabled!"));
    }
    
    /**
     * Platform bridge for everything this class needs from the host: identity, scheduling,
     * logging, messaging, permissions and the plugin file. getFile's parent directory is where the
     * metrics config folders are looked up.
     */
    public interface Plugin {
        String getName();
        String getVersion();
        String getServerVersion();
        int runAsyncTask(Runnable task);
        int runTaskLater(Runnable task, int delay);
        void log(Level level, String msg);
        boolean sendMessage(UUID uuid, String msg);
        boolean hasPermission(UUID uuid, String perm);
        File getFile();
    }
}
