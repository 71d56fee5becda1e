/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.potion;

/** An effect lasting duration ticks; amplifier 0 is level I. */
public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        // Bukkit defaults ambient to false here; this stub uses true.
        this(type, duration, amplifier, true, true);
    }
}
