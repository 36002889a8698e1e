// Stand-in for Minecraft's ItemStack (not served).
package net.minecraft;

public record class_1799(class_1792 item) {
    public class_1792 method_7909() { return item; }
    public boolean method_7960() { return item.method_7876().equals("block.minecraft.air"); }
}
