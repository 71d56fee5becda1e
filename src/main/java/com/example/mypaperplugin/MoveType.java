/*
 * Enumerates the move kinds a stand can use, each with a lowercase human-readable label. The
 * static active(int) maps ability slots 1 to 4 onto the four ACTIVE constants.
 */
package com.example.mypaperplugin;

public enum MoveType {
    ACTIVE_1("active 1"),
    ACTIVE_2("active 2"),
    ACTIVE_3("active 3"),
    ACTIVE_4("active 4"),
    ULTIMATE("ultimate"),
    BARRAGE("barrage"),
    HEAVY("heavy punch"),
    DODGE("dodge"),
    BLOCK("blocking"),
    STAND_JUMP("stand jump"),
    STAND_RUSH("stand rush"),
    AWAKENING("awakening");

    private final String label;

    MoveType(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Any number outside 1-4, such as 0 or 5, throws instead of returning null.
     */
    public static MoveType active(int number) {
        return switch (number) {
            case 1 -> ACTIVE_1;
            case 2 -> ACTIVE_2;
            case 3 -> ACTIVE_3;
            case 4 -> ACTIVE_4;
            default -> throw new IllegalArgumentException("Ability must be 1-4");
        };
    }
}
