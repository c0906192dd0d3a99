// Stand-in for the Paper API (not the real one): the particles the plug-in spawns.
package org.bukkit;

public enum Particle { FLAME, LAVA, PORTAL, WITCH }
