package dev.solbevan.mo_mana;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's constants: its id namespace and its logger. */
public final class MoMana {

    /** The namespace of every id the mod registers; registries and strings hard-code it too. */
    private static final String NAMESPACE = "mo_mana";

    public static final Logger LOGGER = LoggerFactory.getLogger("Mo' Mana");

    private MoMana() {
    }

    /** An id in the mod's namespace, e.g. {@code id("wizard")} is {@code mo_mana:wizard}. */
    public static class_2960 id(String path) {
        return class_2960.method_60655(NAMESPACE, path);
    }
}
