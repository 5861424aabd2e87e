package de.soldevik.ShowItem.api.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Live data: the contents are read from the player on every call.
 */
abstract class AbstractLiveData extends AbstractData implements LiveData {

    private final Set<UUID> viewers = new HashSet<>();
    private final Player player;

    AbstractLiveData(Type type, Player player) {
        super(type, player);
        this.player = player;
    }

    /**
     * A rejoined player is a new object, so the online one is preferred; views still open after a
     * quit keep reading the last known object.
     */
    Player player() {
        Player online = Bukkit.getPlayer(getPlayerId());
        return online != null ? online : player;
    }

    @Override
    public boolean isValid() {
        return Bukkit.getPlayer(getPlayerId()) != null;
    }

    @Override
    public Set<UUID> getViewers() {
        return viewers;
    }
}
