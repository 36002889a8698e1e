// Stand-in for Minecraft's LivingEntity (not served): an entity with two hands. Also serves as a
// plain mob.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    /** The empty hand: it holds air, whose item is known as "block.minecraft.air". */
    public static final class_1799 EMPTY = new class_1799(new class_1792("block.minecraft.air"));

    private class_1799 mainHand = EMPTY;

    public class_1309(UUID uuid, String name, class_1937 world, class_2338 pos) {
        super(uuid, name, world, pos);
    }

    public class_1799 method_6047() { return mainHand; }
    public class_1799 method_6079() { return EMPTY; }

    public void hold(class_1799 stack) {
        this.mainHand = stack;
    }
}
