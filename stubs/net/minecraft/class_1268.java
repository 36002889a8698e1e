// Stand-in for Minecraft's Hand (not served); the mod only passes it on.
package net.minecraft;

public enum class_1268 {
}
