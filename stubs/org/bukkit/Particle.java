/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit;

/** Particles are rendering: the stand-in accepts them and draws nothing. */
public enum Particle {
    CLOUD, CRIT, ELECTRIC_SPARK, ENCHANT, END_ROD, FIREWORK, FLAME, FLASH, HAPPY_VILLAGER, PORTAL,
    SMOKE, SONIC_BOOM, SWEEP_ATTACK, TOTEM_OF_UNDYING
}
