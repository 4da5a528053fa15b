// Stand-in for Minecraft's class_5617 (an entity renderer factory, with its context class_5618); only what this project uses.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> method_32166(class_5618 context);

    class class_5618 {
        private final class_898 dispatcher;

        public class_5618() {
            this(new class_898());
        }

        public class_5618(class_898 dispatcher) {
            this.dispatcher = dispatcher;
        }

        /** The dispatcher the renderers built with this context belong to. */
        public class_898 dispatcher() {
            return dispatcher;
        }
    }
}
