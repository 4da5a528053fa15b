package com.midadex.guardians.client.champion;

import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.combat.AttackRegistry;
import com.midadex.guardians.boss.champion.combat.CombatAction;
import com.midadex.guardians.boss.champion.combat.geometry.AttackFrame;
import com.midadex.guardians.boss.champion.combat.geometry.AttackGeometry;
import com.midadex.guardians.boss.champion.combat.geometry.AttackVolume;
import com.midadex.guardians.boss.champion.combat.net.SwingPayload;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.cue.FxCueHandlers;
import dev.solbevan.atlasvfx.trail.ArcSweep;
import dev.solbevan.atlasvfx.trail.SweepFrameSource;
import dev.solbevan.atlasvfx.trail.Trail;
import dev.solbevan.atlasvfx.trail.TrailStyles;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.joml.Quaternionf;

/**
 * Draws the champion's swings on the client. Each {@link SwingPayload} names the attack and the
 * frame it was swung in; the attack's {@link AttackVolume} (looked up among the attack prototypes)
 * gives the reach and the arc, and an atlasvfx slash trail is swept over exactly that arc in the
 * champion's style colour. The slashes are ticked on the client tick and drawn in the
 * {@link WorldRenderHook} pass, right after the entities.
 */
@Environment(EnvType.CLIENT)
public final class SlashEffectManager {
    /** Ticks a finished slash takes to fade. */
    private static final int FADE_TICKS = 6;
    private static final int WHITE = 0xFFFFFF;

    private record Live(Trail trail, FxLife life) {
    }

    private static final List<Live> LIVE = new ArrayList<>();
    private static boolean receiverRegistered;
    private static boolean initialised;

    private SlashEffectManager() {
    }

    /** Listens for swings from the server. Only the first call registers. */
    public static void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SwingPayload.ID, SwingPayload.CODEC,
                (payload, context) -> context.queue(() -> onSwing(payload)));
    }

    /** Hooks the client tick and the after-entities draw. Only the first call hooks. */
    public static void init() {
        if (initialised) {
            return;
        }
        initialised = true;
        ClientTickEvent.CLIENT_POST.register(SlashEffectManager::tick);
        WorldRenderHook.register(SlashEffectManager::render);
    }

    /** Starts the slash of one swing; an attack the client does not know is skipped. */
    public static void onSwing(SwingPayload payload) {
        class_638 world = class_310.method_1551().field_1687;
        class_1297 attacker = world == null ? null : world.method_8469(payload.attackerId());
        if (attacker instanceof ChampionEntity champion) {
            AttackRegistry.ensureClientPrototypes(champion);
        }
        CombatAction action = AttackRegistry.get(payload.attackId());
        if (action == null || action.volume() == null) {
            return;
        }
        AttackVolume volume = action.volume();
        AttackFrame frame = payload.frame();
        int colour = attacker instanceof ChampionEntity champion ? champion.getStyle().colour() : WHITE;
        long seed = 31L * payload.attackerId() + payload.attackId().hashCode();
        Trail trail = Trail.slash(SweepFrameSource.fixed(AttackGeometry.sweepFrame(volume, frame)),
                volume.reach() * frame.scale(), volume.halfAngle(), frame.mirrored(), ArcSweep.Plane.HORIZONTAL,
                Math.max(1, action.activeTicks() + 1), FADE_TICKS, TrailStyles.slash(colour), seed);
        trail.open(FxWorld.get(), FxCueHandlers.DENSITY.effective());
        LIVE.add(new Live(trail, new FxLife()));
    }

    private static void tick(class_310 client) {
        if (client.field_1687 == null) {
            LIVE.clear();
            return;
        }
        LIVE.removeIf(live -> {
            live.trail().tick(FxWorld.get(), live.life(), FxCueHandlers.DENSITY.effective());
            live.life().advance();
            return live.trail().done(live.life());
        });
    }

    private static void render(class_4587 matrices, class_4184 camera, class_4597 consumers, float tickDelta) {
        class_638 world = class_310.method_1551().field_1687;
        if (LIVE.isEmpty() || world == null || consumers == null) {
            return;
        }
        FxPainter painter = FxPainter.world(consumers, matrices.method_23760().method_23761(),
                new Quaternionf(camera.method_23767()), camera.method_19326());
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            for (Live live : LIVE) {
                live.trail().draw(painter, world, live.life(), tickDelta);
            }
        }
        painter.finish();
    }
}
