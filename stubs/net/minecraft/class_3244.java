// Stand-in for Minecraft's ServerPlayNetworkHandler (not served): one player's connection.
package net.minecraft;

public record class_3244(class_3222 player) {
    public class_3222 method_32311() { return player; }
}
