// Stand-in for Minecraft's ServerPlayerEntity (not served): a connected player, who keeps the
// messages sent to it and shows them on the server's output as "[name] text".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3222 extends class_1657 {
    public final List<String> messages = new ArrayList<>();

    public class_3222(UUID uuid, String name, class_3218 world, class_2338 pos) {
        super(uuid, name, world, pos);
    }

    public void method_64398(class_2561 message) {
        messages.add(message.getString());
        System.out.println("[" + method_5477().getString() + "] " + message.getString());
    }

    public class_3218 method_51469() {
        return (class_3218) method_73183();
    }
}
