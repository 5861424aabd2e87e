// Stand-in for org.bukkit.Keyed.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
