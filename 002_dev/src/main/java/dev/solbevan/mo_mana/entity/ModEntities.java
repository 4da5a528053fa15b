/*
 * Declares the mod's four entity types in a deferred register under the mo_mana namespace. Each
 * type's builder runs inside a supplier, so it runs only when the register is filled, not when
 * this class loads. register() submits the entries and binds attribute builders for CONJURED and
 * WIZARD. register() has to be called during mod initialisation before any RegistrySupplier here
 * is resolved.
 */
package dev.solbevan.mo_mana.entity;

import dev.architectury.registry.level.entity.EntityAttributeRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_7924;

public final class ModEntities {
	private static final DeferredRegister<class_1299<?>> ENTITIES = DeferredRegister.create("mo_mana", class_7924.field_41266);

	public static final RegistrySupplier<class_1299<SpellProjectileEntity>> SPELL_PROJECTILE =
			register("spell_projectile", () -> class_1299.class_1300.method_5903(SpellProjectileEntity::new, class_1311.field_17715)
					.method_17687(0.5F, 0.5F)
					.method_27299(96)
					.method_27300(1)
					.method_5905("spell_projectile"));

	/**
	 * BoulderEntity reports its own box from its synced size, so the 0.5 values given here are
	 * overridden once it computes its dimensions.
	 */
	public static final RegistrySupplier<class_1299<BoulderEntity>> BOULDER =
			register("boulder", () -> class_1299.class_1300.method_5903(BoulderEntity::new, class_1311.field_17715)
					.method_17687(0.5F, 0.5F)
					.method_27299(64)
					.method_27300(1)
					.method_5905("boulder"));

	public static final RegistrySupplier<class_1299<ConjuredEntity>> CONJURED =
			register("conjured", () -> class_1299.class_1300.method_5903(ConjuredEntity::new, class_1311.field_17715)
					.method_17687(0.7F, 0.7F)
					.method_27299(64)
					.method_27300(2)
					.method_5905("conjured"));

	public static final RegistrySupplier<class_1299<WizardEntity>> WIZARD =
			register("wizard", () -> class_1299.class_1300.method_5903(WizardEntity::new, class_1311.field_6302)
					.method_17687(0.6F, 1.95F)
					.method_55687(1.62F)
					.method_27299(64)
					.method_5905("wizard"));

	private ModEntities() {
	}

	/**
	 * Prefixes the path through MoMana.id so that every entry is keyed under the mod's own id
	 * rather than a bare path.
	 */
	private static <T extends class_1297> RegistrySupplier<class_1299<T>> register(String path, Supplier<class_1299<T>> type) {
		return ENTITIES.register(MoMana.id(path), type);
	}

	public static void register() {
		ENTITIES.register();
		// Attributes are bound only for CONJURED and WIZARD; the values from
		// createConjuredAttributes are the base that conjureFrom later rewrites per unit.
		EntityAttributeRegistry.register(CONJURED, ConjuredEntity::createConjuredAttributes);
		EntityAttributeRegistry.register(WIZARD, WizardEntity::createWizardAttributes);
	}
}
