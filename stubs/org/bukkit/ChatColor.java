/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit;

/** Legacy colour codes: each colour prints as the section sign followed by its code. */
public enum ChatColor {
    DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Removes every colour code from a text, for printing it plainly. */
    public static String stripColor(String text) {
        // Strips § plus any character, unlike Bukkit.
        return text == null ? null : text.replaceAll("\u00a7.", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
