/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit;

/** An RGB colour, such as the dye of leather armour. */
public record Color(int red, int green, int blue) {
    public static final Color AQUA = fromRGB(0, 255, 255);
    public static final Color BLACK = fromRGB(0, 0, 0);
    public static final Color BLUE = fromRGB(0, 0, 255);
    public static final Color FUCHSIA = fromRGB(255, 0, 255);
    public static final Color GREEN = fromRGB(0, 128, 0);
    public static final Color LIME = fromRGB(0, 255, 0);
    public static final Color ORANGE = fromRGB(255, 165, 0);
    public static final Color PURPLE = fromRGB(128, 0, 128);
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color SILVER = fromRGB(192, 192, 192);
    public static final Color TEAL = fromRGB(0, 128, 128);
    public static final Color WHITE = fromRGB(255, 255, 255);
    public static final Color YELLOW = fromRGB(255, 255, 0);

    public static Color fromRGB(int red, int green, int blue) {
        // No 0 to 255 range check here; Bukkit's fromRGB throws outside it.
        return new Color(red, green, blue);
    }
}
