// Stand-in for Minecraft's CommandRegistryAccess (not served), handed to command registration and
// unused by the mod.
package net.minecraft;

public interface class_7157 {
}
