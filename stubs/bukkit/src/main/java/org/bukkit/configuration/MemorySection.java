// Stand-in for org.bukkit.configuration.MemorySection: nested maps; the root's defaults answer missing paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected ConfigurationSection defaults;
    private final MemorySection root;
    private final String path;

    protected MemorySection() {
        root = this;
        path = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        root = parent.root;
        path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (String k : ((ConfigurationSection) e.getValue()).getKeys(true)) {
                    result.add(e.getKey() + "." + k);
                }
            }
        }
        return result;
    }

    public boolean contains(String path) { return get(path) != null; }
    public Object get(String path) { return get(path, getDefault(path)); }

    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.lastIndexOf('.');
        MemorySection s = dot < 0 ? this : section(path.substring(0, dot), false);
        Object v = s == null ? null : s.map.get(path.substring(dot + 1));
        return v == null ? def : v;
    }

    protected Object getDefault(String p) {
        return root.defaults == null ? null : root.defaults.get(path.isEmpty() ? p : path + "." + p);
    }

    private MemorySection section(String p, boolean create) {
        MemorySection s = this;
        for (String key : p.split("\\.")) {
            Object o = s.map.get(key);
            if (!(o instanceof MemorySection)) {
                if (!create) {
                    return null;
                }
                o = new MemorySection(s, key);
                s.map.put(key, o);
            }
            s = (MemorySection) o;
        }
        return s;
    }

    protected void putAll(Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map) {
                section(key, true).putAll((Map<?, ?>) e.getValue());
            } else {
                // A scalar under a dotted key such as "a.b: 1" is stored whole, so get("a.b")
                // misses it here; Bukkit's set would nest it under a section a.
                map.put(key, e.getValue());
            }
        }
    }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    public int getInt(String path, int def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    public boolean isInt(String path) { return get(path) instanceof Integer; }

    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        Object def = getDefault(path);
        Object val = get(path, def);
        Object list = val instanceof List ? val : def;
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                // Any Number passes here, BigInteger included. Bukkit keeps only strings and
                // primitive wrappers, so it drops a YAML integer too large for a long.
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) {
            return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        }
        // Like Bukkit: a section only in the defaults gets an empty twin here, which reads through to them.
        return getDefault(path) instanceof ConfigurationSection ? section(path, true) : null;
    }

}
