// Stand-in for Minecraft's Scoreboard (intermediary class_269).
package net.minecraft;

public class class_269 {
}
