// Stand-in for CraftBukkit's inventories: an array of stacks; PlayerInv has Bukkit's 41 player slots.
package org.bukkit.standin.v1_19_R1;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public ItemStack getItem(int index) { return items[index]; }
    public InventoryHolder getHolder() { return holder; }
    public ItemStack[] getContents() { return items.clone(); }
    public ItemStack[] getStorageContents() { return getContents(); }
    public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }
    public void clear() { Arrays.fill(items, null); }

    // Stored as a copy like Bukkit; getItem then hands out the stored stack itself.
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public void setContents(ItemStack[] stacks) {
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < stacks.length ? stacks[i] : null);
        }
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
                    int max = add.getMaxStackSize();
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

        PlayerInv(HumanEntity owner) {
            super(owner, 41, "Inventory");
        }

        private ItemStack orAir(int slot) {
            ItemStack item = getItem(slot);
            return item != null ? item : new ItemStack(Material.AIR, 0);
        }

        public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }
        public ItemStack[] getArmorContents() { return Arrays.copyOfRange(getContents(), 36, 40); }
        public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
        public ItemStack getItemInMainHand() { return orAir(held); }
        public void setItemInMainHand(ItemStack item) { setItem(held, item); }
        public ItemStack getItemInOffHand() { return orAir(40); }
        public void setItemInOffHand(ItemStack item) { setItem(40, item); }
        public ItemStack getItemInHand() { return getItemInMainHand(); }
        public void setItemInHand(ItemStack item) { setItemInMainHand(item); }
        public ItemStack getHelmet() { return getItem(39); }
        public void setHelmet(ItemStack item) { setItem(39, item); }
        public ItemStack getChestplate() { return getItem(38); }
        public void setChestplate(ItemStack item) { setItem(38, item); }
        public ItemStack getLeggings() { return getItem(37); }
        public void setLeggings(ItemStack item) { setItem(37, item); }
        public ItemStack getBoots() { return getItem(36); }
        public void setBoots(ItemStack item) { setItem(36, item); }
        public int getHeldItemSlot() { return held; }

        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) {
                throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            }
            held = slot;
        }
    }
}
