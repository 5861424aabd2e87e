// Stand-in for CraftPlayer: a player whose chat lines leave through a netty channel, as on a real server.
package org.bukkit.standin.v1_19_R1;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Each chat line is written into an embedded netty channel and read back at its outbound end, so
 * received holds what the pipeline's handlers passed on, possibly rewritten; nothing reaches a
 * real client.
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    Location location;
    GameMode gameMode = GameMode.SURVIVAL;
    boolean op;
    final Map<String, Boolean> perms = new HashMap<>();
    private final StandInInventory.PlayerInv inventory = new StandInInventory.PlayerInv();
    private final Inventory enderChest = new StandInInventory(27, "Ender Chest");
    private InventoryView openView;
    boolean online;
    private Handle handle;
    final List<String> received = Collections.synchronizedList(new ArrayList<>());

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.location = server.worlds.get(0).getSpawnLocation();
    }

    /** Like ServerPlayer: connection is the packet listener, its Channel field the network channel. */
    public Handle getHandle() { return handle; }

    public static class Handle {
        public final Connection connection = new Connection();
    }

    public static class Connection {
        public final Channel channel = new EmbeddedChannel();

        Connection() {
            channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter());
        }
    }

    /** The outgoing chat packet; handlers in the channel may rewrite its JSON. */
    public static class ChatPacket {
        public String json;

        ChatPacket(String json) {
            this.json = json;
        }
    }

    synchronized void send(String json) {
        EmbeddedChannel ch = (EmbeddedChannel) handle.connection.channel;
        ChannelFuture f = ch.writeAndFlush(new ChatPacket(json));
        if (f.cause() != null) {
            server.print(name + " packet failed: " + f.cause());
        }
        for (Object o; (o = ch.readOutbound()) != null; ) {
            String out = o instanceof ChatPacket ? ((ChatPacket) o).json : String.valueOf(o);
            received.add(out);
            server.print(name + " << " + out);
        }
    }

    public void sendMessage(String message) {
        if (message != null) {
            send(ComponentSerializer.toString(TextComponent.fromLegacyText(message)));
        }
    }

    public Player.Spigot spigot() {
        return new Player.Spigot() {
            public void sendMessage(BaseComponent... components) {
                send(ComponentSerializer.toString(components));
            }
        };
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public String getDisplayName() { return name; }
    /**
     * Fixed, whereas Bukkit reports the language the client chose.
     */
    public String getLocale() { return "en_us"; }
    /**
     * A new scoreboard on each call in which no entry has a team, unlike Bukkit's shared player
     * scoreboard.
     */
    public Scoreboard getScoreboard() { return entry -> null; }

    // Like a login, a join gets a fresh connection and channel.
    void setOnline(boolean value) {
        online = value;
        handle = value ? new Handle() : handle;
    }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }
    public boolean hasMetadata(String key) { return false; }
    public boolean hasPermission(String node) { return server.hasPermission(this, node); }
    public GameMode getGameMode() { return gameMode; }
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public ItemStack getItemInHand() { return inventory.getItemInMainHand(); }

    public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent is fired, so no listener can refuse the view as it can on Bukkit.
        closeInventory();
        String title = inv instanceof StandInInventory ? ((StandInInventory) inv).title : "";
        return openView = new InventoryView(inv, this, title);
    }

    public void closeInventory() {
        InventoryView view = openView;
        if (view != null) {
            openView = null;
            server.callEvent(new InventoryCloseEvent(view));
        }
    }

    // Like Bukkit never null: without an open inventory the player looks at its own (crafting view).
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(new StandInInventory(5, "Crafting"), this, "Crafting");
    }

    public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
