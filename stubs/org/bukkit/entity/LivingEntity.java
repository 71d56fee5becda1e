/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An entity with health and potion effects, which last their duration in server ticks. */
public class LivingEntity extends Entity {
    private record Active(PotionEffect effect, long until) {
    }

    private double health = 20;
    private final Map<PotionEffectType, Active> effects = new EnumMap<>(PotionEffectType.class);
    private Player killer;

    public LivingEntity(World world, Location location) {
        super(world, location);
    }

    protected LivingEntity(World world, Location location, UUID uuid) {
        super(world, location, uuid);
    }

    public double getHealth() { return health; }
    /**
     * No range check here; Bukkit throws for health below 0 or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }
    /**
     * Fixed at 20 here; Bukkit reads the max-health attribute.
     */
    public double getMaxHealth() { return 20; }
    /** The last player who hurt this entity. */
    public Player getKiller() { return killer; }

    @Override
    public boolean isDead() {
        return health <= 0 || super.isDead();
    }

    /**
     * Fires EntityDamageByEntityEvent and takes the event's damage from health; nothing happens to
     * an invulnerable or dead entity. At 0 health the entity dies.
     */
    public void damage(double amount, Entity source) {
        if (isInvulnerable() || isDead()) return;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (source instanceof Player player) killer = player;
        health = Math.max(0, health - event.getDamage());
        if (health <= 0) die();
    }

    protected void die() {
        remove();
    }

    /** Replaces any effect of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), new Active(effect, Bukkit.getScheduler().getCurrentTick() + effect.duration()));
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        effects.values().removeIf(active -> active.until() <= Bukkit.getScheduler().getCurrentTick());
        return effects.values().stream().map(Active::effect).toList();
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return getActivePotionEffects().stream().anyMatch(effect -> effect.type() == type);
    }

    protected void clearKiller() {
        killer = null;
    }
}
