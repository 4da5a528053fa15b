package com.midadex.guardians.worldgen.hydra;

/**
 * The ruin props set on empty cells of the lair. Pieces save the kind by its name, so constants
 * must not be renamed.
 */
public enum RuinKind {
    SUNKEN_PILLARS, BROKEN_BRIDGE, TOPPLED_COLUMN, SERPENT_STATUE, RUBBLE_SHOAL
}
