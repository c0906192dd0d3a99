// Stand-in for the Paper API (not the real one): the materials the plug-in, its recipe and its menus use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, BARRIER, BREWING_STAND, CHISELED_STONE_BRICKS, DIAMOND, DIAMOND_BLOCK, EMERALD, EMERALD_BLOCK, ENDER_EYE,
    GOLD_BLOCK, GOLD_INGOT, GRAY_CONCRETE, GRAY_STAINED_GLASS_PANE, LODESTONE, NAME_TAG, NETHER_STAR, NETHERITE_BLOCK,
    NETHERITE_INGOT, ORANGE_DYE, PAINTING, POLISHED_ANDESITE, REPEATER, RESIN_BLOCK, SMOOTH_STONE_SLAB, STONE_BRICKS,
    TRIPWIRE_HOOK;

    public BlockData createBlockData() { return new BlockData(this); }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
