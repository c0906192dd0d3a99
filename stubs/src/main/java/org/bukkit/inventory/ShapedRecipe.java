// Stand-in for the Paper API (not the real one): a crafting recipe laid out on the 3x3 grid.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] rows = {};

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public ItemStack getResult() { return result; }

    public void shape(String... rows) { this.rows = rows; }

    public void setIngredient(char symbol, Material material) { ingredients.put(symbol, material); }

    /** Whether the grid, nine materials row by row with null for an empty cell, holds this recipe. */
    public boolean matches(Material[] grid) {
        for (int cell = 0; cell < 9; cell++) {
            int row = cell / 3, column = cell % 3;
            char symbol = row < rows.length && column < rows[row].length() ? rows[row].charAt(column) : ' ';
            if (ingredients.get(symbol) != grid[cell]) return false;
        }
        return true;
    }
}
