// Stand-in for Minecraft's ServerWorld (not served).
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218(String id) {
        super(id);
    }
}
