// Stand-in for org.bukkit.block.BlockState (type only).
package org.bukkit.block;

public interface BlockState {
}
