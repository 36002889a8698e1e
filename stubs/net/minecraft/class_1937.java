// Stand-in for Minecraft's World (not served): a server-side world that holds the blocks placed in
// it; every other place is air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    private static final class_2680 AIR = new class_2680(new class_2248("Air"));

    private final class_5321 key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    public class_1937(String id) {
        this.key = new class_5321(new class_2960(id));
    }

    public boolean method_8608() { return false; }
    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, AIR); }
    public class_5321 method_27983() { return key; }

    public void setBlockState(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
    }
}
