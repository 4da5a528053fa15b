// Stand-in for Minecraft's class_1407 (a flying mob's navigation); only what this project uses.
package net.minecraft;

public class class_1407 extends class_1408 {
    private boolean canPathThroughDoors, canEnterOpenDoors;

    public class_1407(class_1308 entity, class_1937 world) {
        super(entity, world);
    }

    public void method_6332(boolean canPathThroughDoors) {
        this.canPathThroughDoors = canPathThroughDoors;
    }

    public void method_6331(boolean canEnterOpenDoors) {
        this.canEnterOpenDoors = canEnterOpenDoors;
    }
}
