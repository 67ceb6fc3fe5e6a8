// Stand-in for Minecraft's EntityRenderState (intermediary class_10017): the display name.
package net.minecraft;

public class class_10017 {
    public class_2561 field_53337;
}
