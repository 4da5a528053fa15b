// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback (adds feature renderers to living-entity renderers; Architectury's Event type is reused); only what this project uses.
package net.fabricmc.fabric.api.client.rendering.v1;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_1299;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_922;

@SuppressWarnings("rawtypes")
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = EventFactory.createLoop();

    void registerRenderers(class_1299<?> entityType, class_922 entityRenderer, RegistrationHelper registrationHelper,
            class_5617.class_5618 context);

    interface RegistrationHelper {
        void register(class_3887 featureRenderer);
    }
}
