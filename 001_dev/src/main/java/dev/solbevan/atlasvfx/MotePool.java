/*
 * Holds live motes under two limits: its own cap and the global FxBudget. add reserves one budget
 * slot per accepted mote, and tick and clear release one slot per removed mote, so the budget
 * count stays balanced. tick also tells motes to let go when their anchor is no longer held. draw
 * looks up each anchor's position at most once and places anchored motes relative to it.
 */
package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

public final class MotePool {
    private final int cap;
    private final List<Mote> motes = new ArrayList<>();

    public MotePool(int cap) {
        this.cap = cap;
    }

    public boolean hasRoom() {
        return motes.size() < cap && FxBudget.hasRoom();
    }

    public boolean add(Mote mote) {
        // The cap is tested first, so no budget slot is reserved when the list is already full.
        if (motes.size() >= cap || !FxBudget.tryReserve()) {
            return false;
        }
        motes.add(mote);
        return true;
    }

    public void tick() {
        int gone = 0;
        var iterator = motes.iterator();
        while (iterator.hasNext()) {
            Mote mote = iterator.next();
            FxAnchor anchor = mote.anchor();
            if (anchor != null && !anchor.held()) {
                mote.letGo();
            }
            if (!mote.tick()) {
                iterator.remove();
                gone++;
            }
        }
        // All slots freed this tick are returned in one call, after iteration.
        FxBudget.release(gone);
    }

    public void clear() {
        FxBudget.release(motes.size());
        motes.clear();
    }

    public boolean isEmpty() {
        return motes.isEmpty();
    }

    public int size() {
        return motes.size();
    }

    public boolean anyInView() {
        for (Mote mote : motes) {
            if (mote.inView()) return true;
        }
        return false;
    }

    public void draw(FxPainter painter, @Nullable class_638 world, boolean inView, float tickDelta, int viewLight) {
        // Caches each anchor's position for this call. A null result is not stored by
        // computeIfAbsent, so motes of that anchor are skipped.
        Map<FxAnchor, class_243> anchors = new HashMap<>();
        for (Mote mote : motes) {
            // Callers draw in-view motes and other motes in separate calls.
            if (mote.inView() != inView) {
                continue;
            }

            class_243 at;
            FxAnchor anchor = mote.anchor();
            if (anchor != null) {
                class_243 base = anchors.computeIfAbsent(anchor, key -> key.position(tickDelta));
                if (base == null) {
                    continue;
                }
                at = base.method_1019(mote.offsetOrPosition(tickDelta));
            } else {
                at = mote.offsetOrPosition(tickDelta);
            }

            draw(painter, world, mote, at, tickDelta, viewLight);
        }
    }

    public static void draw(
        FxPainter painter,
        @Nullable class_638 world,
        Mote mote,
        class_243 at,
        float tickDelta,
        int viewLight
    ) {
        MoteRecipe recipe = mote.recipe();
        // Nothing can be drawn without a sprite unless the blend is GLOW.
        if (recipe.sprite() == null && recipe.blend() != FxBlend.GLOW) {
            return;
        }

        float alpha = mote.alpha(tickDelta);
        float size = mote.drawnSize(tickDelta);

        int light;
        // Only LIT motes sample light, from the world at the mote's position, or viewLight when no
        // world is given. Everything else is full bright.
        if (recipe.blend() != FxBlend.LIT) {
            light = FxLight.FULL_BRIGHT;
        } else if (world != null) {
            light = FxLight.at(world, at);
        } else {
            light = viewLight;
        }

        if (recipe.blend() == FxBlend.GLOW || recipe.sprite() == null) {
            // Glow takes a radius, so half the drawn size is passed.
            painter.glow(at, size * 0.5F, mote.tint(), alpha);
        } else {
            painter.sprite(
                recipe.blend(),
                recipe.sprite(),
                mote.lifeFraction(tickDelta),
                mote.pick(),
                recipe.flips(),
                at,
                size,
                mote.roll(tickDelta),
                mote.tint(),
                alpha,
                light,
                recipe.crumb()
            );
        }
    }
}
