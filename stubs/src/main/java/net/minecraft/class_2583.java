// Stand-in for Minecraft's Style (intermediary class_2583): holds nothing.
package net.minecraft;

public final class class_2583 {
}
