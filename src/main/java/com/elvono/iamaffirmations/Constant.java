/*
 * Static flags shared by classes; MainActivity sets isWidgetBackground on every pause.
 */
package com.elvono.iamaffirmations;

public class Constant {
    public static Boolean isClick  = false;
    public static Boolean isWidgetBackground  = false;
}
