// Stand-in for Minecraft's class_5575 (a filter that picks entities of one class); only what this project uses.
package net.minecraft;

public interface class_5575<B, T extends B> {
    T method_31796(B object);

    Class<? extends B> method_31794();

    static <B, T extends B> class_5575<B, T> method_31795(Class<T> type) {
        return new class_5575<>() {
            @Override
            public T method_31796(B object) {
                return type.isInstance(object) ? type.cast(object) : null;
            }

            @Override
            public Class<? extends B> method_31794() {
                return type;
            }
        };
    }
}
