package com.amulyakhare.textdrawable.util;

/**
 * Stand-in for the TextDrawable library's colour picker, which no registry serves: the same key
 * always gets the same colour of a fixed palette, dark enough for white letters.
 */
public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[] { 0xffc62828, 0xff6a1b9a,
            0xff283593, 0xff0277bd, 0xff00695c, 0xff2e7d32, 0xffef6c00, 0xff4e342e });

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.floorMod(key.hashCode(), colors.length)];
    }
}
