// Stand-in for Minecraft's Session (intermediary class_320): the signed-in username.
package net.minecraft;

public record class_320(String method_1676) {
}
