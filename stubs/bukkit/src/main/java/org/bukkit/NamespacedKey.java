// Stand-in for org.bukkit.NamespacedKey: namespace:key.
package org.bukkit;

import java.util.Locale;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /**
     * Lowercases without checking the characters; Bukkit rejects invalid ones, uppercase included,
     * with an IllegalArgumentException.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace.toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    public boolean equals(Object o) { return o instanceof NamespacedKey && o.toString().equals(toString()); }

    public int hashCode() { return toString().hashCode(); }

    public String toString() { return namespace + ":" + key; }
}
