/*
 * Champion fighting styles, each pairing an animation-name prefix, a held weapon and a colour; the
 * champion stores and syncs its style by ordinal.
 */
package com.midadex.guardians.boss.champion;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

/**
 * The champion's three fighting styles, each with an animation family prefix, a weapon and a
 * colour.
 */
public enum ChampionStyle {
	TEMPLAR("animation.v2.templar.", class_1802.field_8802, 0xFFD24A),
	WARRIOR("animation.v2.jugg.", class_1802.field_8475, 0xC8CCD4),
	ROGUE("animation.v2.trickster.", class_1802.field_8371, 0x7A6A9C);

	private final String family;
	private final class_1792 weapon;
	private final int colour;

	ChampionStyle(String family, class_1792 weapon, int colour) {
		this.family = family;
		this.weapon = weapon;
		this.colour = colour;
	}

	public String family() {
		return this.family;
	}

	public class_1792 weapon() {
		return this.weapon;
	}

	public int colour() {
		return this.colour;
	}

	/**
	 * Ordinals come from saved data and the synced tracker; an out-of-range value falls back to
	 * TEMPLAR, and reordering the constants would remap saved champions.
	 */
	public static ChampionStyle byOrdinal(int ordinal) {
		var values = values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : TEMPLAR;
	}
}
