// Stand-in for Minecraft's Entity (not served): an identity, a name, a world and a block position.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final String name;
    private class_1937 world;
    private class_2338 pos;

    public class_1297(UUID uuid, String name, class_1937 world, class_2338 pos) {
        this.uuid = uuid;
        this.name = name;
        this.world = world;
        this.pos = pos;
    }

    public UUID method_5667() { return uuid; }
    public class_2338 method_24515() { return pos; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public class_1937 method_73183() { return world; }

    public void teleport(class_2338 pos, class_1937 world) {
        this.pos = pos;
        this.world = world;
    }
}
