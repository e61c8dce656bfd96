// Stand-in for com.amulyakhare.textdrawable.util.ColorGenerator (TextDrawable library by amulyakhare),
// which no registry here serves. Only MATERIAL and getColor(Object).
package com.amulyakhare.textdrawable.util;

/** Picks a colour from a fixed palette by the key's hash: the same key always gets the same colour. */
public class ColorGenerator {

    /**
     * Shorter than the library's palette, so colours can differ.
     */
    public static ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xFFE57373, // red
            0xFFF06292, // pink
            0xFFBA68C8, // purple
            0xFF9575CD, // deep purple
            0xFF7986CB, // indigo
            0xFF64B5F6, // blue
            0xFF4DB6AC, // teal
            0xFF81C784, // green
            0xFFFFB74D, // orange
            0xFFA1887F  // brown
    });

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // abs after the modulo: Math.abs(Integer.MIN_VALUE) is still negative.
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
