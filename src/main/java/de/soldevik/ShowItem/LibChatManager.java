/*
 * Rewrites outgoing chat packets through ProtocolLib so that JSON matched by the inherited
 * getReplacedJson is replaced for each receiving player; a null result leaves the field untouched.
 * The constructor detects whether adventure is on the classpath, reads the listener priority from
 * config and registers one adapter for server chat packets. On Spigot the adapter first handles
 * raw adventure Component and BaseComponent[] fields. It then processes wrapped chat components
 * and their arrays on any server. close removes every packet listener registered for the plugin.
 */
package de.soldevik.ShowItem;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.google.gson.JsonParseException;

import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public class LibChatManager extends ChatManager {

    private final ProtocolManager protocolManager;
    /**
     * Set only when the adventure Component class loads. It guards the instanceof check in the
     * listener, and the && short-circuit means that check is not evaluated when the class is
     * absent.
     */
    private boolean hasAdventure = false;

    public LibChatManager(ShowItemPlugin plugin) {
        super(plugin);
        try {
            Class.forName("net.kyori.adventure.text.Component");
            hasAdventure = true;
            plugin.getLogger().log(Level.INFO, "Native adventure support detected.");
        } catch (ClassNotFoundException ignored) {}

        // Defaults to HIGHEST. An unknown name logs a warning and keeps that default.
        ListenerPriority prio = ListenerPriority.HIGHEST;
        try {
            prio = ListenerPriority.valueOf(plugin.getConfig().getString("chat.listener-priority").toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().log(Level.WARNING, plugin.getConfig().getString("chat.listener-priority") + " is not a valid priority! Using " + prio);
        }
        // MONITOR is downgraded to HIGHEST because this listener writes to the packets it sees.
        if (prio == ListenerPriority.MONITOR) {
            prio = ListenerPriority.HIGHEST;
            plugin.getLogger().log(Level.WARNING, "Cannot use MONITOR as the priority!");
        }

        plugin.getLogger().log(Level.INFO, "Listening on chat packets with the " + prio + " priority!");
        protocolManager = ProtocolLibrary.getProtocolManager();
        protocolManager.addPacketListener(new PacketAdapter(plugin, prio, PacketType.Play.Server.CHAT) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // Scans every packet field through the generic modifier, because on Spigot a field
                // may hold a component object instead of a wrapped JSON component.
                if (LibChatManager.this.plugin.isServerSpigot()) {
                    // On Spigot the packet fields may hold adventure or BungeeCord components directly
                    for (int i = 0; i < event.getPacket().getModifier().size(); i++) {
                        Object obj = event.getPacket().getModifier().read(i);
                        if (hasAdventure && obj instanceof Component) {
                            String json = GsonComponentSerializer.gson().serialize((Component) obj);
                            String replaced = getReplacedJson(event.getPlayer(), json);
                            if (replaced != null) {
                                try {
                                    // When the replaced JSON cannot be parsed back into an
                                    // adventure component, it is written as JSON into every chat
                                    // component field instead.
                                    Component component = GsonComponentSerializer.gson().deserialize(replaced);
                                    event.getPacket().getModifier().write(i, component);
                                } catch (JsonParseException e) {
                                    for (int i2 = 0; i2 < event.getPacket().getChatComponents().size(); i2++) {
                                        event.getPacket().getChatComponents().write(i2, WrappedChatComponent.fromJson(replaced));
                                    }
                                }
                            }
                        } else if (obj instanceof BaseComponent[]) {
                            // If parsing the replacement fails, the null result is still written
                            // to this field, and the JSON goes into the chat component fields
                            // below.
                            String json = toJson((BaseComponent[]) obj);
                            String replaced = getReplacedJson(event.getPlayer(), json);
                            if (replaced != null) {
                                BaseComponent[] component = parseJson(replaced);
                                event.getPacket().getModifier().write(i, component);
                                // If the json couldn't be parsed into BungeeCord components, write it to the chat components instead
                                if (component == null) {
                                    for (int i2 = 0; i2 < event.getPacket().getChatComponents().size(); i2++) {
                                        event.getPacket().getChatComponents().write(i2, WrappedChatComponent.fromJson(replaced));
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs on every server type. Null components are skipped, and a failure is logged
                // with its JSON while the packet is still sent.
                for (int i = 0; i < event.getPacket().getChatComponents().size(); i++) {
                    WrappedChatComponent json = event.getPacket().getChatComponents().read(i);
                    if (json == null) {
                        continue;
                    }
                    try {
                        json = replaceInComponent(event.getPlayer(), json);
                        if (json != null) {
                            event.getPacket().getChatComponents().write(i, json);
                        }
                    } catch (Exception e) {
                        plugin.getLogger().log(Level.SEVERE, "Error while trying to set component! " + (json != null ? " Json: " + json.getJson() : ""), e);
                    }
                }

                for (int i = 0; i < event.getPacket().getChatComponentArrays().size(); i++) {
                    WrappedChatComponent[] jsons = event.getPacket().getChatComponentArrays().read(i);
                    if (jsons == null || jsons.length == 0) {
                        continue;
                    }
                    try {
                        boolean changed = false;
                        for (WrappedChatComponent json : jsons) {
                            // replaceInComponent changes each wrapper in place, so the array is
                            // written back once if at least one element changed.
                            if (replaceInComponent(event.getPlayer(), json) != null) {
                                changed = true;
                            }
                        }
                        if (changed) {
                            event.getPacket().getChatComponentArrays().write(i, jsons);
                        }
                    } catch (Exception e) {
                        plugin.getLogger().log(Level.SEVERE, "Error while trying to set component array!", e);
                    }
                }
            }
        });
    }

    /**
     * Returns the same wrapper after setting the new JSON. It returns null when the component has
     * no JSON, nothing is replaced, or setJson throws.
     */
    private WrappedChatComponent replaceInComponent(Player player, WrappedChatComponent component) {
        String json = component.getJson();
        if (json == null) {
            return null;
        }
        String replaced = getReplacedJson(player, json);
        if (replaced != null) {
            try {
                component.setJson(replaced);
                return component;
            } catch (Exception ignored) {}
        }
        return null;
    }

    @Override
    public void close() {
        // Removes every packet listener registered under the plugin, including the adapter added
        // in the constructor.
        protocolManager.removePacketListeners(plugin);
    }
}
