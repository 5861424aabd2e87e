// Stand-in for CraftBukkit's inventories: an array of stacks; PlayerInv has Bukkit's 41 player slots.
package org.bukkit.standin.v1_19_R1;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps only slots and a title, with no holder and no inventory-wide stack limit, so addItem caps
 * each stack at the material's maximum alone.
 */
public class StandInInventory implements Inventory {
    private final ItemStack[] items;
    final String title;

    public StandInInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public ItemStack getItem(int index) { return items[index]; }
    public ItemStack[] getContents() { return items.clone(); }
    public ItemStack[] getStorageContents() { return getContents(); }
    /**
     * Walks a copy of the slots, so unlike Bukkit's ListIterator it cannot write back with set.
     */
    public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }

    // Stored as a copy like Bukkit; getItem then hands out the stored stack itself.
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        int storage = getStorageContents().length;
        for (int i = 0; i < stacks.length; i++) {
            ItemStack add = stacks[i];
            int left = add.getAmount();
            // first onto similar stacks, then into empty slots
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int s = 0; s < storage && left > 0; s++) {
                    ItemStack cur = items[s];
                    int max = add.getType().getMaxStackSize();
                    if (pass == 0 && cur != null && cur.isSimilar(add) && cur.getAmount() < max) {
                        int n = Math.min(left, max - cur.getAmount());
                        cur.setAmount(cur.getAmount() + n);
                        left -= n;
                    } else if (pass == 1 && cur == null) {
                        items[s] = add.clone();
                        items[s].setAmount(Math.min(left, max));
                        left -= items[s].getAmount();
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = add.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** 0-8 hotbar, 9-35 main, 36-39 boots to helmet, 40 off hand. */
    public static class PlayerInv extends StandInInventory implements PlayerInventory {
        private int held;

        PlayerInv() {
            super(41, "Inventory");
        }

        private ItemStack orAir(int slot) {
            ItemStack item = getItem(slot);
            return item != null ? item : new ItemStack(Material.AIR, 0);
        }

        public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }
        public ItemStack getItemInMainHand() { return orAir(held); }
        public ItemStack getItemInOffHand() { return orAir(40); }
        public ItemStack getItemInHand() { return getItemInMainHand(); }
        public ItemStack getHelmet() { return getItem(39); }
        public ItemStack getChestplate() { return getItem(38); }
        public ItemStack getLeggings() { return getItem(37); }
        public ItemStack getBoots() { return getItem(36); }
        public int getHeldItemSlot() { return held; }

        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) {
                throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            }
            held = slot;
        }
    }
}
