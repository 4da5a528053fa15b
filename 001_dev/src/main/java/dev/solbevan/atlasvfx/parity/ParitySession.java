package dev.solbevan.atlasvfx.parity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_1921;
import net.minecraft.class_4588;

import org.jetbrains.annotations.Nullable;

/**
 * The requests that were recorded while one subject was drawn, and the means to turn them into layer uses.
 *
 * <p>Reading a layer's traits is left to the caller.
 */
final class ParitySession {
    /**
     * The layer and drawnAs are kept untyped so any layer type can be recorded; a String in
     * drawnAs marks HIDDEN.
     */
    private record Request(Object layer, @Nullable Object drawnAs, LayerSource source, CountingConsumer counter) {}

    private final List<Request> requests = new ArrayList<>();

    /**
     * Stands in for {@code drawnAs} when the layer was hidden and nothing was drawn.
     */
    static final String HIDDEN = "(hidden)";

    /**
     * Records a request and returns a counter in front of {@code buffer}, which tallies the vertices written.
     */
    class_4588 record(class_1921 layer, @Nullable class_1921 drawnAs, LayerSource source, class_4588 buffer) {
        return recordAny(layer, drawnAs, source, buffer);
    }

    /**
     * Records a request for a layer that was hidden, so nothing reaches the buffer source underneath.
     */
    class_4588 recordHidden(class_1921 layer, LayerSource source, class_4588 buffer) {
        return recordAny(layer, HIDDEN, source, buffer);
    }

    class_4588 recordAny(Object layer, @Nullable Object drawnAs, LayerSource source, class_4588 buffer) {
        // The counter is kept for reading later, so vertex counts include every write made through
        // it until uses() is called.
        CountingConsumer counter = new CountingConsumer(buffer);
        requests.add(new Request(layer, drawnAs, source, counter));
        return counter;
    }

    int size() {
        return requests.size();
    }

    /**
     * One use per request, in the order they were asked, then forgets them. {@code read} turns a layer into its traits.
     */
    List<LayerUse> uses(Function<Object, LayerTraits> read) {
        List<LayerUse> uses = new ArrayList<>(requests.size());
        // The index becomes the use's order, starting at 0 and following the request order.
        for (int i = 0; i < requests.size(); i++) {
            Request request = requests.get(i);
            LayerTraits traits = read.apply(request.layer());
            LayerClassifier.Verdict verdict = LayerClassifier.classify(traits);
            String drawnAs = request.drawnAs() == null ? null
                    : request.drawnAs() instanceof String text ? text : read.apply(request.drawnAs()).name();
            uses.add(new LayerUse(
                    i,
                    traits.name(),
                    traits.format(),
                    traits.mode(),
                    traits.texture() == null ? null : traits.texture().toString(),
                    request.source().label(),
                    verdict.layerClass(),
                    verdict.reason(),
                    request.counter().vertices(),
                    drawnAs));
        }
        // Clearing means a second call returns an empty list.
        requests.clear();
        return uses;
    }
}
