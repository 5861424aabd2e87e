// Stand-in for MineDown (adventure flavour): legacy & and § colour/format codes and {key} placeholders only.
package de.soldevik.ShowItem.libs.minedown.adventure;

import de.soldevik.ShowItem.libs.kyori.adventure.text.Component;
import de.soldevik.ShowItem.libs.kyori.adventure.text.TextComponent;
import de.soldevik.ShowItem.libs.kyori.adventure.text.format.Style;
import de.soldevik.ShowItem.libs.kyori.adventure.text.format.TextColor;
import de.soldevik.ShowItem.libs.kyori.adventure.text.format.TextDecoration;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.legacy.LegacyFormat;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MineDown {
    /**
     * Placeholders are written {key} here, whereas MineDown marks them %key% by default.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)}");
    private final String line;
    // String or Component per key; a later replace of a key overrides the earlier one
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MineDown(String line) {
        this.line = line;
    }

    public MineDown replace(String... keyValuePairs) {
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            values.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return this;
    }

    public MineDown replace(String key, String value) {
        values.put(key, value);
        return this;
    }

    public MineDown replace(String key, Component value) {
        values.put(key, value);
        return this;
    }

    public MineDown replace(Map<String, Component> replacements) {
        values.putAll(replacements);
        return this;
    }

    public Component toComponent() {
        // String values go in before parsing so their codes and the line's codes form one line
        Matcher m = PLACEHOLDER.matcher(line);
        StringBuilder expanded = new StringBuilder();
        while (m.find()) {
            Object value = values.get(m.group(1));
            m.appendReplacement(expanded, Matcher.quoteReplacement(value instanceof String ? (String) value : m.group()));
        }
        String s = m.appendTail(expanded).toString();
        m = PLACEHOLDER.matcher(s);
        TextComponent.Builder root = Component.text();
        StringBuilder text = new StringBuilder();
        TextColor color = null;
        Set<TextDecoration> decorations = EnumSet.noneOf(TextDecoration.class);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            LegacyFormat format = (c == '&' || c == '§') && i + 1 < s.length()
                    ? LegacyComponentSerializer.parseChar(Character.toLowerCase(s.charAt(i + 1))) : null;
            Object value = c == '{' && m.find(i) && m.start() == i ? values.get(m.group(1)) : null;
            if (format == null && !(value instanceof Component)) {
                text.append(c);
                continue;
            }
            if (text.length() > 0) {
                root.append(Component.text(text.toString(), Style.style(color, decorations)));
                text.setLength(0);
            }
            if (format == null) {
                // The inserted component keeps its own style and takes what it lacks from the line
                Component component = (Component) value;
                root.append(component.style(component.style().merge(Style.style(color, decorations),
                        Style.Merge.Strategy.IF_ABSENT_ON_TARGET)));
                i = m.end() - 1;
            } else {
                if (format.decoration() != null) {
                    decorations.add(format.decoration());
                } else {
                    // As in Minecraft, a colour code also ends all formats
                    decorations.clear();
                    color = format.color();
                }
                i++;
            }
        }
        if (text.length() > 0) {
            root.append(Component.text(text.toString(), Style.style(color, decorations)));
        }
        return root.build();
    }
}
