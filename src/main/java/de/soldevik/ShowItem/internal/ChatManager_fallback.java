/*
 * Hooks an outbound netty handler into each player's connection and rewrites JSON text fields of
 * chat packets before they are sent. preparePlayer finds the channel by reflection from the
 * player's handle and installs the handler once. Each handler passes every written message whose
 * class name contains "Chat" to replaceFields, which hands String and BaseComponent[] fields to
 * the inherited JSON replacement and writes back any non-null result. close removes the handler
 * from the online players again, logging failures per player.
 */
package de.soldevik.ShowItem.internal;

import de.soldevik.ShowItem.InternalChatManager;
import de.soldevik.ShowItem.ShowItemPlugin;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.logging.Level;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

/**
 * Rewrites outgoing chat packets in each player's netty pipeline, found by reflection only, so it
 * works on any server version whose connection is a netty channel.
 */
public class ChatManager_fallback extends InternalChatManager {

    /**
     * One name both marks the handler for the duplicate check and lets close find and remove it.
     */
    private static final String HANDLER_NAME = "showitem_chat";

    public ChatManager_fallback(ShowItemPlugin plugin) {
        super(plugin);
    }

    /**
     * Add the chat handler to the player's channel, unless it is there already.
     *
     * @param player The player
     * @throws IllegalStateException if the player's channel cannot be found
     */
    @Override
    public void preparePlayer(Player player) {
        ChannelPipeline pipeline = getChannel(player).pipeline();
        // Netty refuses a second handler with the same name, so a repeated call for the same
        // player is skipped rather than failing.
        if (pipeline.get(HANDLER_NAME) == null) {
            // Added on the head side of packet_handler, so outbound messages reach this handler
            // after passing packet_handler's position; netty throws if no handler named
            // packet_handler exists.
            pipeline.addBefore("packet_handler", HANDLER_NAME, new ChatHandler(player));
        }
    }

    @Override
    public void close() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // The try sits inside the loop so one player whose channel can't be found doesn't stop
            // removal for the rest.
            try {
                ChannelPipeline pipeline = getChannel(player).pipeline();
                if (pipeline.get(HANDLER_NAME) != null) {
                    pipeline.remove(HANDLER_NAME);
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Unable to remove the chat handler of " + player.getName(), e);
            }
        }
    }

    private Channel getChannel(Player player) {
        Channel channel;
        try {
            // Handle, then connection, then network manager, which holds the channel.
            channel = findChannel(player.getClass().getMethod("getHandle").invoke(player), 3);
        } catch (ReflectiveOperationException e) {
            // NoSuchMethodException, InvocationTargetException and the IllegalAccessException
            // thrown by findChannel all end up here as one unchecked error.
            throw new IllegalStateException("Unable to get the connection of " + player.getName(), e);
        }
        if (channel == null) {
            throw new IllegalStateException("No netty channel found for " + player.getName());
        }
        return channel;
    }

    /**
     * Depth-first through the non-static fields, descending into their values up to the depth.
     */
    private Channel findChannel(Object object, int depth) throws IllegalAccessException {
        // Walks up the class chain, stopping before Object, so private fields declared in
        // superclasses are searched too.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // JDK internals refuse access; they hold no channel anyway.
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive() || !field.trySetAccessible()) {
                    continue;
                }
                Object value = field.get(object);
                // Both checks are needed: a field declared as Object that holds a channel is not
                // returned here, only descended into.
                if (value instanceof Channel && Channel.class.isAssignableFrom(field.getType())) {
                    return (Channel) value;
                }
                // Depth bounds the search and any reference cycles: with depth 3 from the handle,
                // the fields of the handle, of their values and of those values' values are
                // checked, while at depth 1 nothing is descended into.
                if (value != null && depth > 1) {
                    Channel channel = findChannel(value, depth - 1);
                    if (channel != null) {
                        return channel;
                    }
                }
            }
        }
        return null;
    }

    private void replaceFields(Player player, Object packet) throws IllegalAccessException {
        for (Class<?> c = packet.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        || (field.getType() != String.class && field.getType() != BaseComponent[].class)
                        || !field.trySetAccessible()) {
                    continue;
                }
                Object value = field.get(packet);
                Object replaced = null;
                if (value instanceof String) {
                    String json = ((String) value).trim();
                    // Plain text fields would only make the JSON parser complain.
                    if (json.startsWith("{") || json.startsWith("[")) {
                        replaced = getReplacedJson(player, json);
                    }
                } else if (value != null) {
                    // A component array is turned into JSON, replaced and parsed back, so the
                    // field keeps its declared type.
                    String json = getReplacedJson(player, toJson((BaseComponent[]) value));
                    if (json != null) {
                        replaced = parseJson(json);
                    }
                }
                // A null from the replacement leaves the field untouched.
                if (replaced != null) {
                    field.set(packet, replaced);
                }
            }
        }
    }

    private class ChatHandler extends ChannelOutboundHandlerAdapter {
        private final Player player;

        private ChatHandler(Player player) {
            this.player = player;
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg.getClass().getName().contains("Chat")) {
                try {
                    replaceFields(player, msg);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "Unable to modify " + msg.getClass().getName() + " for " + player.getName(), e);
                }
            }
            ctx.write(msg, promise);
        }
    }
}
