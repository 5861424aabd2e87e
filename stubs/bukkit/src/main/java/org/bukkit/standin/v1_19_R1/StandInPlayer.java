// Stand-in for CraftPlayer: a player whose chat lines leave through a netty channel, as on a real server.
package org.bukkit.standin.v1_19_R1;

import io.netty.channel.*;
import io.netty.channel.embedded.EmbeddedChannel;
import java.util.*;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.*;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;
import org.bukkit.scoreboard.Scoreboard;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private String displayName;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    final Map<String, Boolean> perms = new HashMap<>();
    private final StandInInventory.PlayerInv inventory = new StandInInventory.PlayerInv(this);
    private final Inventory enderChest = new StandInInventory(this, 27, "Ender Chest");
    private InventoryView openView;
    private boolean online;
    private Handle handle;
    final List<String> received = Collections.synchronizedList(new ArrayList<>());

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.displayName = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.location = server.getWorlds().get(0).getSpawnLocation();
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

            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                sendMessage(components);
            }
        };
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name == null ? this.name : name; }
    public String getLocale() { return "en_us"; }
    public Scoreboard getScoreboard() { return entry -> null; }
    public boolean isOnline() { return online; }

    // Like a login, a join gets a fresh connection and channel.
    void setOnline(boolean value) {
        online = value;
        handle = value ? new Handle() : handle;
    }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }
    public boolean teleport(Location to) { location = to; return true; }
    public boolean hasMetadata(String key) { return false; }
    public boolean hasPermission(String node) { return server.hasPermission(this, node); }
    public boolean isPermissionSet(String node) { return perms.containsKey(node); }
    public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public ItemStack getItemInHand() { return inventory.getItemInMainHand(); }

    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        String title = inv instanceof StandInInventory ? ((StandInInventory) inv).title : "";
        return openView = new InventoryView(inv, inventory, this, title);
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
        return openView != null ? openView : new InventoryView(new StandInInventory(this, 5, "Crafting"), inventory, this, "Crafting");
    }

    public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
