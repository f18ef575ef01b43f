/*
 * A plain stand-in for Minecraft's class_2586 (a block entity), which the host game provides.
 */
package net.minecraft;

public class class_2586 {
}
