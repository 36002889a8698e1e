// Stand-in for Minecraft's ActionResult (not served): PASS lets an action go on, FAIL refuses it.
package net.minecraft;

public record class_1269(String name) {
    public static final class_1269 field_5811 = new class_1269("PASS");
    public static final class_1269 field_5814 = new class_1269("FAIL");
}
