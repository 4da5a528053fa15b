// Stand-in for Minecraft's class_1826 (a spawn egg: using it on a block spawns its entity type there); only what this project uses.
package net.minecraft;

public class class_1826 extends class_1792 {
    private final class_1299<? extends class_1308> type;

    public class_1826(class_1299<? extends class_1308> type, int primaryColor, int secondaryColor, class_1792.class_1793 settings) {
        super(settings);
        this.type = type;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        if (!(context.method_8045() instanceof class_3218 world)) {
            return class_1269.field_5812;
        }
        class_2338 clicked = context.method_8037();
        // Unlike Minecraft, a clicked spawner gets no special case here: the mob spawns beside it
        // and the spawner's mob type is not set.
        class_2338 pos = world.method_8320(clicked).method_26220(world, clicked).method_1110()
                ? clicked : clicked.method_10093(context.method_8038());
        class_1308 mob = type.method_5883(world);
        if (mob != null) {
            mob.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                    class_3532.method_15393(world.field_9229.method_43057() * 360.0f), 0.0f);
            world.method_8649(mob);
            context.method_8041().method_7934(1);
        }
        return class_1269.field_21466;
    }
}
