// Stand-in for org.bukkit.Material: the materials ShowItem names and a few to try things with.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    // flags: 1 block, 2 edible, 4 stacks to 1, 8 stacks to 16
    AIR(1), STONE(1), DIRT(1), COBBLESTONE(1), OAK_LOG(1), OAK_PLANKS(1), GLASS(1), TNT(1), CHEST(1), BARRIER(1),
    GRAY_STAINED_GLASS_PANE(1), WHITE_BANNER(9), PLAYER_HEAD(1), SHULKER_BOX(5), DIAMOND_BLOCK(1),
    BREAD(2), APPLE(2), GOLDEN_APPLE(2), COOKED_BEEF(2), CARROT(2),
    DIAMOND_SWORD(4), IRON_SWORD(4), DIAMOND_PICKAXE(4), BOW(4), SHIELD(4), FLINT_AND_STEEL(4), TRIDENT(4),
    DIAMOND_HELMET(4), DIAMOND_CHESTPLATE(4), DIAMOND_LEGGINGS(4), DIAMOND_BOOTS(4), ELYTRA(4),
    WRITTEN_BOOK(8), WRITABLE_BOOK(4), ENCHANTED_BOOK(4), POTION(4), SNOWBALL(8), ENDER_PEARL(8),
    FIRE_CHARGE(0), ARROW(0), STICK(0), DIAMOND(0), BOOK(0), PAPER(0);

    private final int flags;

    Material(int flags) {
        this.flags = flags;
    }

    public boolean isBlock() { return (flags & 1) != 0; }
    public boolean isEdible() { return (flags & 2) != 0; }
    public int getMaxStackSize() { return (flags & 4) != 0 ? 1 : (flags & 8) != 0 ? 16 : 64; }

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    /**
     * Only uppercases the name and strips a minecraft: prefix. Bukkit also turns spaces into
     * underscores, so "diamond sword" gives null here but DIAMOND_SWORD in Bukkit.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
