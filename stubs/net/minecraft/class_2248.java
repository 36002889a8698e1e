// Stand-in for Minecraft's Block (not served), known by its display name, e.g. "Oak Door".
package net.minecraft;

public record class_2248(String name) {
    public class_2561 method_9518() { return class_2561.method_43470(name); }
}
