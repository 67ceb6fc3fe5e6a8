// Stand-in for Minecraft's Formatting (intermediary class_124): the colours the mod names.
package net.minecraft;

public enum class_124 {
    field_1054, field_1060, field_1061, field_1064, field_1065, field_1068, field_1075, field_1076, field_1078, field_1080
}
