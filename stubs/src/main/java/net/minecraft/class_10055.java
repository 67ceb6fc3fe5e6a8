// Stand-in for Minecraft's PlayerEntityRenderState (intermediary class_10055): the player's name.
package net.minecraft;

public class class_10055 extends class_10017 {
    public class_2561 field_53525;
}
