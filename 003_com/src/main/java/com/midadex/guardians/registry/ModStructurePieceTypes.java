/*
 * Registers fourteen structure piece types in field_41146 under trial_guardians ids, pairing each
 * with the fromNbt method of its piece class so saved pieces can be read back by id. The
 * registrations are static final initializers, so they run once, in declaration order, when the
 * class is first initialized; calling register() or reading any field triggers that. The pieces
 * come in groups: hydra, phoenix, labyrinth, chimera, minotaur maze and an entrance shaft.
 */
package com.midadex.guardians.registry;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.worldgen.piece.ChimeraCampPiece;
import com.midadex.guardians.worldgen.piece.ChimeraPitPiece;
import com.midadex.guardians.worldgen.piece.ChimeraPlatformPiece;
import com.midadex.guardians.worldgen.piece.EntranceShaftPiece;
import com.midadex.guardians.worldgen.piece.HydraHallPiece;
import com.midadex.guardians.worldgen.piece.HydraLairPiece;
import com.midadex.guardians.worldgen.piece.HydraRuinPiece;
import com.midadex.guardians.worldgen.piece.LabyrinthDressingPiece;
import com.midadex.guardians.worldgen.piece.LabyrinthPiece;
import com.midadex.guardians.worldgen.piece.MinotaurMazePiece;
import com.midadex.guardians.worldgen.piece.PhoenixDressingPiece;
import com.midadex.guardians.worldgen.piece.PhoenixFeaturePiece;
import com.midadex.guardians.worldgen.piece.PhoenixForgePiece;
import com.midadex.guardians.worldgen.piece.PhoenixShaftPiece;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3773;
import net.minecraft.class_7923;

/**
 * Registers the structure piece types used by the trial structures, so
 * their pieces can be read back from NBT.
 */
public final class ModStructurePieceTypes {


    /**
     * Each id is the piece name with a _piece suffix, e.g. HydraLairPiece is stored as
     * trial_guardians:hydra_lair_piece; changing an id changes the key that saved pieces are read
     * back under.
     */
    public static final class_3773 HYDRA_LAIR_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "hydra_lair_piece"),
                    HydraLairPiece::fromNbt);

    public static final class_3773 HYDRA_HALL_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "hydra_hall_piece"),
                    HydraHallPiece::fromNbt);

    public static final class_3773 HYDRA_RUIN_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "hydra_ruin_piece"),
                    HydraRuinPiece::fromNbt);

    /**
     * The phoenix structure contributes four piece types, more than any other group here.
     */
    public static final class_3773 PHOENIX_FORGE_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "phoenix_forge_piece"),
                    PhoenixForgePiece::fromNbt);

    public static final class_3773 PHOENIX_SHAFT_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "phoenix_shaft_piece"),
                    PhoenixShaftPiece::fromNbt);

    public static final class_3773 PHOENIX_FEATURE_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "phoenix_feature_piece"),
                    PhoenixFeaturePiece::fromNbt);

    public static final class_3773 PHOENIX_DRESSING_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "phoenix_dressing_piece"),
                    PhoenixDressingPiece::fromNbt);

    /**
     * The labyrinth has a main piece and a separate dressing piece, each with its own id and
     * reader.
     */
    public static final class_3773 LABYRINTH_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "labyrinth_piece"),
                    LabyrinthPiece::fromNbt);

    public static final class_3773 LABYRINTH_DRESSING_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "labyrinth_dressing_piece"),
                    LabyrinthDressingPiece::fromNbt);

    /**
     * The chimera pieces use the chimera name, matching the id ModEntities gives the champion
     * boss.
     */
    public static final class_3773 CHIMERA_PIT_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "chimera_pit_piece"),
                    ChimeraPitPiece::fromNbt);

    public static final class_3773 CHIMERA_PLATFORM_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "chimera_platform_piece"),
                    ChimeraPlatformPiece::fromNbt);

    public static final class_3773 CHIMERA_CAMP_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "chimera_camp_piece"),
                    ChimeraCampPiece::fromNbt);

    /**
     * The minotaur maze piece is registered apart from the labyrinth pieces, under its own id.
     */
    public static final class_3773 MINOTAUR_MAZE_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "minotaur_maze_piece"),
                    MinotaurMazePiece::fromNbt);

    /**
     * The entrance shaft id carries no boss name; it is the last registration to run.
     */
    public static final class_3773 ENTRANCE_SHAFT_PIECE =
            class_2378.method_10230(class_7923.field_41146,
                    class_2960.method_60655("trial_guardians", "entrance_shaft_piece"),
                    EntranceShaftPiece::fromNbt);


    /** Forces class initialization so the static registrations run. */
    public static void register() {
        // Calling this triggers class initialization before the body runs; later calls only log
        // again at debug level and register nothing more.
        TrialGuardians.LOGGER.debug("[TrialGuardians] Structure piece types registered.");
    }

    /**
     * The private constructor keeps the class a holder of static registrations only.
     */
    private ModStructurePieceTypes() {}
}
