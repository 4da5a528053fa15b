// Stand-in for AzureLib's AzEntityRendererConfig (model, texture, animator, shadow and layers of an entity renderer); only what this project uses.
package mod.azure.azurelib.common.render.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

/**
 * modelLocation is only carried along; nothing here loads a model from it, whereas AzureLib loads
 * the entity's geometry from this location.
 */
public record AzEntityRendererConfig<T extends class_1297>(class_2960 modelLocation, class_2960 textureLocation,
        Supplier<? extends AzAnimator<UUID, ? extends T>> animatorProvider, Function<? super T, Float> shadowRadius,
        List<AzRenderLayer<UUID, ? extends T>> renderLayers) {

    public static <T extends class_1297> Builder<T> builder(class_2960 model, class_2960 texture) {
        return new Builder<>(model, texture);
    }

    public static class Builder<T extends class_1297> {
        private final class_2960 model;
        private final class_2960 texture;
        private Supplier<? extends AzAnimator<UUID, ? extends T>> animatorProvider;
        private Function<? super T, Float> shadowRadius = entity -> 0.0f;
        private final List<AzRenderLayer<UUID, ? extends T>> layers = new ArrayList<>();

        private Builder(class_2960 model, class_2960 texture) {
            this.model = model;
            this.texture = texture;
        }

        public Builder<T> setAnimatorProvider(Supplier<? extends AzAnimator<UUID, ? extends T>> provider) {
            this.animatorProvider = provider;
            return this;
        }

        public Builder<T> setShadowRadius(Function<? super T, Float> radius) {
            this.shadowRadius = radius;
            return this;
        }

        public Builder<T> addRenderLayer(AzRenderLayer<UUID, ? extends T> layer) {
            this.layers.add(layer);
            return this;
        }

        public AzEntityRendererConfig<T> build() {
            return new AzEntityRendererConfig<>(model, texture, animatorProvider, shadowRadius, List.copyOf(layers));
        }
    }
}
