/*
 * A plain stand-in for Minecraft's class_1799 (an item stack), which the host game provides.
 */
package net.minecraft;

public class class_1799 {
}
