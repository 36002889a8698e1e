// Stand-in for Minecraft's PlayerEntity (not served).
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    public class_1657(UUID uuid, String name, class_1937 world, class_2338 pos) {
        super(uuid, name, world, pos);
    }
}
