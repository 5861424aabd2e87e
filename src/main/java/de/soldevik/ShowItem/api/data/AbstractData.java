package de.soldevik.ShowItem.api.data;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Owner and layout shared by all data types.
 */
abstract class AbstractData implements Data {

    // h, c, l, b and o are the armour slots and the off hand; spaces take the filler.
    private static final String[] INV_ROWS = { "hclb    o", "iiiiiiiii", "iiiiiiiii", "iiiiiiiii", "iiiiiiiii" };
    private static final String[] ENDER_ROWS = { "iiiiiiiii", "iiiiiiiii", "iiiiiiiii" };

    private final Type type;
    private final UUID playerId;
    private final String playerName;

    AbstractData(Type type, Player player) {
        this.type = type;
        this.playerId = player.getUniqueId();
        this.playerName = player.getName();
    }

    static ItemStack copy(ItemStack item) {
        return item != null ? item.clone() : null;
    }

    static ItemStack[] copy(ItemStack[] items) {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            copy[i] = copy(items[i]);
        }
        return copy;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public UUID getPlayerId() {
        return playerId;
    }

    @Override
    public String getPlayerName() {
        return playerName;
    }

    @Override
    public String[] getGuiSetup() {
        return (type == Type.INVENTORY ? INV_ROWS : ENDER_ROWS).clone();
    }
}
