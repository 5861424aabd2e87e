// Stand-in for the bStats MetricsLite client: sends nothing.
package de.soldevik.ShowItem.libs.bstats;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {
    public MetricsLite(JavaPlugin plugin) {
    }
}
