// Stand-in for the Paper API (not the real one): the sounds the plug-in plays.
package org.bukkit;

public enum Sound { ENTITY_ENDERMAN_TELEPORT }
