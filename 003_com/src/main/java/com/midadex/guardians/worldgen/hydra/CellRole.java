package com.midadex.guardians.worldgen.hydra;

/**
 * What a cell of the lair grid is used for: the entry cell, an arena on the route, a plain route
 * cell, a loot room off the route, part of the boss block, or nothing built.
 */
public enum CellRole {
    START, ARENA, WAYPOINT, LOOT, BOSS, EMPTY
}
