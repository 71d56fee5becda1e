/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.potion;

/**
 * Bukkit has many more effect types than these.
 */
public enum PotionEffectType {
    BLINDNESS, GLOWING, INVISIBILITY, JUMP_BOOST, LEVITATION, NIGHT_VISION, POISON, REGENERATION,
    RESISTANCE, SLOWNESS, SPEED, STRENGTH, WEAKNESS
}
