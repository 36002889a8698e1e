// Stand-in for Minecraft's BlockEntity (not served); the mod only passes it on.
package net.minecraft;

public class class_2586 {
}
