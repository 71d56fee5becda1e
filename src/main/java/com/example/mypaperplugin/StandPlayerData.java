/*
 * Holds one player's mutable stand state: the chosen stand, level, xp, skill points, summon flag,
 * and wall-clock deadlines for awakening, disabling and each move's cooldown. Timed states are
 * stored as epoch-millisecond end times and compared with System.currentTimeMillis() on each
 * query, so nothing needs to tick or clear them.
 */
package com.example.mypaperplugin;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public final class StandPlayerData {
    private final UUID uuid;
    private StandType standType;
    private int level;
    private int xp;
    private int skillPoints;
    private boolean summoned;
    private long awakenedUntil;
    private long disabledUntil;
    /**
     * A move absent from this map counts as ready, because lookups default its deadline to 0.
     */
    private final Map<MoveType, Long> cooldownUntil = new EnumMap<>(MoveType.class);

    public StandPlayerData(UUID uuid) {
        this.uuid = uuid;
        this.level = 1;
        this.xp = 0;
        this.skillPoints = 0;
    }

    public UUID uuid() { return uuid; }

    public StandType standType() { return standType; }
    public void standType(StandType standType) { this.standType = standType; }
    public int level() { return level; }
    /**
     * The setters clamp: level never drops below 1, and xp and skill points never drop below 0, so
     * addXp(-50) at 30 xp leaves 0.
     */
    public void level(int level) { this.level = Math.max(1, level); }
    public int xp() { return xp; }
    public void xp(int xp) { this.xp = Math.max(0, xp); }
    public void addXp(int xp) { this.xp = Math.max(0, this.xp + xp); }
    public int skillPoints() { return skillPoints; }
    public void skillPoints(int skillPoints) { this.skillPoints = Math.max(0, skillPoints); }
    public boolean summoned() { return summoned; }
    public void summoned(boolean summoned) { this.summoned = summoned; }
    public long awakenedUntil() { return awakenedUntil; }
    public void awakenedUntil(long awakenedUntil) { this.awakenedUntil = awakenedUntil; }
    public long disabledUntil() { return disabledUntil; }
    public void disabledUntil(long disabledUntil) { this.disabledUntil = disabledUntil; }

    /**
     * A null standType means the player has no stand yet, as set by the constructor.
     */
    public boolean hasStand() { return standType != null; }
    public boolean awakened() { return System.currentTimeMillis() < awakenedUntil; }
    public boolean disabled() { return System.currentTimeMillis() < disabledUntil; }

    /**
     * Returns milliseconds left, e.g. a deadline 6000 ms ahead gives 6000; a deadline already
     * passed gives a negative difference, clamped to 0.
     */
    public long cooldownRemaining(MoveType move) {
        return Math.max(0L, cooldownUntil.getOrDefault(move, 0L) - System.currentTimeMillis());
    }

    public boolean onCooldown(MoveType move) {
        return cooldownRemaining(move) > 0L;
    }

    /**
     * Overwrites any earlier deadline; cooldown(DODGE, 6) sets it 6000 ms ahead, while zero or
     * negative seconds leave the move ready at once.
     */
    public void cooldown(MoveType move, int seconds) {
        cooldownUntil.put(move, System.currentTimeMillis() + seconds * 1000L);
    }
}
