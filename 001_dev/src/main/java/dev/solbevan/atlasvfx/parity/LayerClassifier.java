package dev.solbevan.atlasvfx.parity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;

import org.jetbrains.annotations.ApiStatus;

/**
 * Decides a layer's {@link LayerClass} from its {@link LayerTraits}. Overrides decide first, then
 * the effect markers (outline, glint, scrolling texture, additive, crumbling), then text, and last
 * the texture and its transparency.
 */
@ApiStatus.Internal
public final class LayerClassifier {

    /** A verdict and the reason for it. */
    public record Verdict(LayerClass layerClass, String reason) {}

    // A copied map behind a volatile, so a lookup never takes a lock.
    private static volatile Map<String, LayerClass> overrides = Map.of();

    private LayerClassifier() {}

    /**
     * Forces a layer's class by its render-phase name. It drops the cached verdicts, or a layer seen
     * before the override took hold would keep the verdict the rules gave it.
     */
    public static synchronized void override(String layerName, LayerClass layerClass) {
        // Writers are synchronised, and a fresh immutable copy is published, so readers never see
        // a map mid-change.
        Map<String, LayerClass> next = new HashMap<>(overrides);
        next.put(layerName, layerClass);
        overrides = Map.copyOf(next);
        LayerVerdicts.clearLater();
    }

    /** Classifies {@code layer} by its traits. */
    public static Verdict classify(class_1921 layer) {
        return classify(LayerTraits.of(layer));
    }

    public static Verdict classify(LayerTraits traits) {
        // An override wins over every rule below, even for an unphased layer.
        LayerClass forced = overrides.get(traits.name());
        if (forced != null) return new Verdict(forced, "override");

        // A layer without phase parameters has nothing to read.
        if (!traits.phased()) {
            return new Verdict(LayerClass.UNKNOWN, "custom layer class, no phases to read");
        }

        // Outline layers, by flag or by target.
        if (traits.outline() || traits.target().equals("outline_target")) {
            return new Verdict(LayerClass.EFFECT_OVERLAY, "outline");
        }
        // Glint layers, by texturing or transparency.
        if (traits.texturing().equals("glint_texturing")
                || traits.texturing().equals("entity_glint_texturing")
                || traits.transparency().equals("glint_transparency")) {
            return new Verdict(LayerClass.EFFECT_OVERLAY, "glint");
        }
        // A scrolling texture, as on the energy swirl.
        if (traits.texturing().equals("offset_texturing")) {
            return new Verdict(LayerClass.EFFECT_OVERLAY, "scrolling texture (energy swirl)");
        }
        // Additive and lightning blending both read as glowing overlays.
        if (traits.transparency().equals("additive_transparency")
                || traits.transparency().equals("lightning_transparency")) {
            return new Verdict(LayerClass.EFFECT_OVERLAY, "additive (eyes, emissive)");
        }
        // The block-breaking overlay.
        if (traits.transparency().equals("crumbling_transparency")) {
            return new Verdict(LayerClass.EFFECT_OVERLAY, "crumbling");
        }
        // Text layers are left unclassified.
        if (traits.format().equals(LayerTraits.TEXT_FORMAT)) {
            return new Verdict(LayerClass.UNKNOWN, "text");
        }

        // Only effect layers are classified without a single texture; a surface needs one.
        if (traits.texture() == null) {
            return new Verdict(LayerClass.UNKNOWN, "no single texture");
        }
        if (traits.transparency().equals("translucent_transparency")) {
            return new Verdict(LayerClass.TRANSLUCENT_SURFACE, "translucent");
        }
        if (traits.transparency().equals("no_transparency")) {
            // No transparency covers both solid and cut-out layers, since cut-out discards in the
            // shader rather than blending.
            return new Verdict(LayerClass.SURFACE, "solid or cut-out");
        }
        // An unexpected transparency is reported by name so it can be given a rule or an override.
        return new Verdict(LayerClass.UNKNOWN, "unrecognised transparency " + traits.transparency());
    }
}
