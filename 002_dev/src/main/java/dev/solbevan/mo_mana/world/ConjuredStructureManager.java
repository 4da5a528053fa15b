/*
 * Keeps a per-world record of blocks placed by mana effects and later puts the earlier blocks
 * back. A caller gets the instance with get, opens a Structure with newStructure, places blocks
 * into it with place (each placement records the block it replaced), then hands it to commit,
 * which adds it to the list that the registered server-level tick walks. Once a structure's expiry
 * tick is reached, tick removes up to the configured number of its newest placements each tick and
 * restores each predecessor if the placed block is still there; before expiry it shows warning
 * wisps. trackedBlocks counts placements across committed structures and caps new places, while
 * method_75 and fromNbt write and rebuild the list.
 */
package dev.solbevan.mo_mana.world;

import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent bookkeeper for blocks conjured by mo_mana. Manipulation effects register the cells
 * they place into a {@link Structure}; once committed, the structure is taken apart again when it
 * expires, putting back the block each cell had before. Because the manager persists, the
 * disassembly queue survives restarts.
 */
public class ConjuredStructureManager extends class_18 {

    /**
     * Key that get passes with TYPE to look up this world's instance.
     */
    private static final String ID = "mo_mana_conjured_structures";
    /** Hard ceiling on live mana-built blocks; places beyond it are refused. */
    private static final int MAX_TRACKED_BLOCKS = 20_000;

    /**
     * Committed structures in commit order; tick removes one only after every one of its
     * placements has been crumbled.
     */
    private final List<Structure> structures = new ArrayList<>();
    /**
     * Sum of placements in committed structures: raised by commit, lowered once per crumbled
     * placement, and recomputed by fromNbt. An open structure's placements are not in it, though
     * place adds them for its cap check.
     */
    private int trackedBlocks;

    public ConjuredStructureManager() {
    }

    /**
     * A batch of placements sharing one owner, manipulation id and expiry tick. Placements are
     * kept in placement order, and crumble takes from the end, so the newest come down first.
     */
    public static final class Structure {
        @Nullable private final UUID owner;
        @Nullable private final class_2960 manipulation;
        private final List<Placement> placements = new ArrayList<>();
        /**
         * Absolute world tick at which disassembly starts; not final because dismissAllOwnedBy
         * pulls it forward to the current tick.
         */
        private long expiresAt;

        private Structure(@Nullable UUID owner, @Nullable class_2960 manipulation, long expiresAt) {
            this.owner = owner;
            this.manipulation = manipulation;
            this.expiresAt = expiresAt;
        }

        public int blockCount() {
            return placements.size();
        }

        public boolean isEmpty() {
            return placements.isEmpty();
        }

        @Nullable
        public UUID owner() {
            return owner;
        }
    }

    /**
     * One placed cell: its position, the state put there, and the state it replaced, which crumble
     * restores only if the cell still holds the placed state.
     */
    private record Placement(class_2338 pos, class_2680 placed, class_2680 previous) {
    }

    /**
     * Returns this world's instance, built by one of the two factories held in TYPE.
     */
    public static ConjuredStructureManager get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, ID);
    }

    /**
     * Opens a new, uncommitted structure. Blocks placed into it are only tracked and later
     * restored once it is passed to {@link #commit}.
     */
    public Structure newStructure(class_3218 world, @Nullable UUID owner,
                                  @Nullable class_2960 manipulation, int maxLifetimeTicks) {
        // The lifetime is clamped to at least one tick, so at world time 1000 a lifetime of 0
        // gives expiresAt 1001 and the structure starts crumbling on the next tick.
        return new Structure(owner, manipulation, world.method_8510() + Math.max(1, maxLifetimeTicks));
    }

    /** Places one block, recording its predecessor; refused (returning {@code false}) at the cap. */
    public boolean place(class_3218 world, Structure structure, class_2338 pos, class_2680 state) {
        // The cap counts committed blocks plus this structure's own uncommitted ones: with 19,990
        // committed and 10 already in this structure, the next place is refused. Other open
        // structures are not counted.
        if (trackedBlocks + structure.placements.size() >= MAX_TRACKED_BLOCKS) {
            return false;
        }
        if (world.method_31606(pos)) return false;
        class_2680 previous = world.method_8320(pos);
        // Placing an identical state is refused, so no cell is recorded whose restoration would
        // change nothing.
        if (previous.equals(state)) return false;
        // Recording happens only after the world accepts the change, so a refused set leaves no
        // entry to restore later.
        if (!world.method_8501(pos, state)) return false;
        // The position is stored through method_10062, the same call groundUnder uses on its
        // moving cursor before returning it.
        structure.placements.add(new Placement(pos.method_10062(), state, previous));
        return true;
    }

    /** Enlists a finished structure for eventual disassembly. No-op for an empty one. */
    public void commit(class_3218 world, Structure structure) {
        // Empty structures never enter the list, so tick never has to handle one with nothing to
        // crumble.
        if (structure.isEmpty()) return;
        structures.add(structure);
        // The blocks count toward the global cap only from commit on; method_80 then follows, as
        // it does after every change to the list or the counter.
        trackedBlocks += structure.blockCount();
        method_80();
    }

    /** Marks every structure owned by {@code owner} as due to collapse at the next tick. */
    public void dismissAllOwnedBy(class_3218 world, UUID owner) {
        // Setting expiresAt to the current tick meets tick's now >= expiresAt test, so these start
        // crumbling on the next pass instead of waiting out their lifetime; structures with a null
        // owner never match.
        long now = world.method_8510();
        for (Structure structure : structures) {
            if (owner.equals(structure.owner)) {
                structure.expiresAt = now;
            }
        }
        method_80();
    }

    /** Whether {@code pos} is a currently-standing mana-built cell of {@code entity}. Rare path, linear scan. */
    public boolean isOwnedBy(class_2338 pos, UUID entity) {
        // Structures with a null owner are skipped, and only placements still listed are checked,
        // so a cell that has already crumbled is not reported.
        for (Structure structure : structures) {
            if (!entity.equals(structure.owner)) continue;
            for (Placement placement : structure.placements) {
                if (placement.pos().equals(pos)) return true;
            }
        }
        return false;
    }

    private void tick(class_3218 server) {
        // With nothing queued, config is not read and method_80 is not called.
        if (structures.isEmpty()) return;
        long now = server.method_8510();
        // A negative warning window becomes 0 and a crumble rate below 1 becomes 1, so an expired
        // structure loses at least one placement per tick and always finishes.
        int warning = Math.max(0, MoManaConfig.get().conjuration.structureDecayWarningTicks);
        int crumbleRate = Math.max(1, MoManaConfig.get().conjuration.structureCrumbleBlocksPerTick);
        boolean changed = false;

        Iterator<Structure> iterator = structures.iterator();
        while (iterator.hasNext()) {
            Structure structure = iterator.next();
            if (now >= structure.expiresAt) {
                // The most recently placed cells come down first.
                crumble(server, structure, crumbleRate);
                changed = true;
                if (structure.isEmpty()) {
                    // A structure leaves the list only once it is empty, so a large one spans
                    // several ticks; iterator.remove keeps the loop valid while doing so.
                    iterator.remove();
                }
            } else if (structure.expiresAt - now <= warning && now % 8 == 0) {
                warn(server, structure);
            }
        }
        // Only crumbling counts as a change; warnings alter no stored state.
        if (changed) method_80();
    }

    /**
     * Pops up to maxBlocks placements from the end; each popped placement is forgotten and
     * uncounted whether or not anything is restored.
     */
    private void crumble(class_3218 server, Structure structure, int maxBlocks) {
        for (int i = 0; i < maxBlocks && !structure.placements.isEmpty(); i++) {
            Placement placement = structure.placements.remove(structure.placements.size() - 1);
            trackedBlocks--;
            // The predecessor goes back only if the cell still holds the exact placed state, so a
            // block changed since then is left as it is. Volume averages the sound group's first
            // value with 1 and pitch is its second value times 0.8, so values 1.0 and 1.0 give 1.0
            // and 0.8.
            if (server.method_8320(placement.pos()).equals(placement.placed())) {
                server.method_8501(placement.pos(), placement.previous());
                class_2498 sounds = placement.placed().method_26231();
                server.method_8396(null, placement.pos(), sounds.method_10595(), class_3419.field_15245,
                        (sounds.method_10597() + 1.0F) / 2.0F, sounds.method_10599() * 0.8F);
                SpellFx.crumble(server, placement.pos(), placement.placed());
            }
            // Already gone or reshaped: nothing to put back, just forget it.
        }
    }

    /**
     * Draws wisps only when the structure's manipulation id resolves in the registry; a null or
     * unknown id shows nothing.
     */
    private void warn(class_3218 server, Structure structure) {
        ManaManipulation manipulation = structure.manipulation == null
                ? null : ManaManipulationRegistry.get(structure.manipulation);
        if (manipulation == null || structure.placements.isEmpty()) return;
        // A few wisps over randomly sampled cells.
        int samples = Math.min(4, structure.placements.size());
        for (int i = 0; i < samples; i++) {
            // Cells are drawn with replacement, so one cell can get two wisps; each wisp sits at
            // the centre of the cell, just above its top.
            Placement placement = structure.placements.get(
                    server.field_9229.method_43048(structure.placements.size()));
            class_2338 pos = placement.pos();
            SpellFx.wisp(server, manipulation, new class_243(pos.method_10263() + 0.5,
                    pos.method_10264() + 1.05, pos.method_10260() + 0.5), 0.3, 1);
        }
    }

    /**
     * Writes each committed structure with an optional Owner and Manipulation, its ExpiresAt, and
     * its Blocks in list order, so fromNbt rebuilds the same crumble order. Uncommitted structures
     * are not written.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (Structure structure : structures) {
            class_2487 compound = new class_2487();
            if (structure.owner != null) {
                compound.method_25927("Owner", structure.owner);
            }
            if (structure.manipulation != null) {
                compound.method_10582("Manipulation", structure.manipulation.toString());
            }
            compound.method_10544("ExpiresAt", structure.expiresAt);
            class_2499 blocks = new class_2499();
            for (Placement placement : structure.placements) {
                class_2487 entry = new class_2487();
                // The position is stored as a single long, which fromNbt reads back through
                // method_10092.
                entry.method_10544("Pos", placement.pos().method_10063());
                entry.method_10566("Placed", class_2512.method_10686(placement.placed()));
                entry.method_10566("Previous", class_2512.method_10686(placement.previous()));
                blocks.add(entry);
            }
            compound.method_10566("Blocks", blocks);
            list.add(compound);
        }
        nbt.method_10566("Structures", list);
        return nbt;
    }

    /**
     * Rebuilds the list and recomputes trackedBlocks from the stored placements, because the
     * counter itself is not saved. Block states are decoded with the block registry's lookup, not
     * the registries argument.
     */
    private static ConjuredStructureManager fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        ConjuredStructureManager manager = new ConjuredStructureManager();
        class_7225.class_7226<class_2248> blockLookup = class_7923.field_41175.method_46771();
        // 10 is the NBT compound tag type, so only compound entries are read.
        class_2499 list = nbt.method_10554("Structures", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 compound = list.method_10602(i);
            Structure structure = new Structure(
                    compound.method_25928("Owner") ? compound.method_25926("Owner") : null,
                    class_2960.method_12829(compound.method_10558("Manipulation")),
                    compound.method_10537("ExpiresAt"));
            class_2499 blocks = compound.method_10554("Blocks", 10);
            for (int j = 0; j < blocks.size(); j++) {
                class_2487 entry = blocks.method_10602(j);
                structure.placements.add(new Placement(class_2338.method_10092(entry.method_10537("Pos")),
                        class_2512.method_10681(blockLookup, entry.method_10562("Placed")),
                        class_2512.method_10681(blockLookup, entry.method_10562("Previous"))));
            }
            // Structures saved with no blocks are dropped here, as commit does.
            if (!structure.isEmpty()) {
                manager.structures.add(structure);
                manager.trackedBlocks += structure.blockCount();
            }
        }
        return manager;
    }

    /**
     * This registration is what drives expiry: without it, committed structures are never crumbled
     * or warned about.
     */
    public static void registerTickHook() {
        TickEvent.SERVER_LEVEL_POST.register(world -> get(world).tick(world));
    }

    /**
     * get uses the no-arg constructor for a world with no saved record and fromNbt to load a saved
     * one.
     */
    public static final class_18.class_8645<ConjuredStructureManager> TYPE =
            new class_18.class_8645<>(ConjuredStructureManager::new, ConjuredStructureManager::fromNbt, null);
}
