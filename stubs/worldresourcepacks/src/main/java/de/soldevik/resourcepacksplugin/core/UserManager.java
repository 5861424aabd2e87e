// Stand-in for WorldResourcepacks' UserManager: the pack each player uses.
package de.soldevik.resourcepacksplugin.core;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {
    private final Map<UUID, ResourcePack> packs = new ConcurrentHashMap<>();

    public ResourcePack getUserPack(UUID playerId) {
        return packs.get(playerId);
    }

    public void setUserPack(UUID playerId, ResourcePack pack) {
        packs.put(playerId, pack);
    }
}
