// Stand-in for Minecraft's Item (not served), known by its translation key.
package net.minecraft;

public record class_1792(String translationKey) {
    public String method_7876() { return translationKey; }
}
