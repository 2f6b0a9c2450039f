/* Stand-in for the MPAndroidChart chart library, which no registry here serves: only the members
 * that ReportsActivity calls, holding the data it is given and drawing plain shapes from it. */
package com.github.mikephil.charting.utils;

/** Three palettes of distinct opaque colours. */
public class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFFE53935};
    public static final int[] JOYFUL_COLORS = {0xFF8E24AA, 0xFFFDD835, 0xFF00ACC1, 0xFFD81B60, 0xFF7CB342};
    public static final int[] COLORFUL_COLORS = {0xFF3949AB, 0xFFF4511E, 0xFF00897B, 0xFF6D4C41, 0xFF5E35B1};
}
