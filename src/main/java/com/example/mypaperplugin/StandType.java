/*
 * Lists every selectable stand with its display name. Free-typed input resolves to a constant by
 * comparing normalized text against both the constant name and the display name. keys() supplies
 * the lowercase constant names.
 */
package com.example.mypaperplugin;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

public enum StandType {
    STONE_FREE("Stone Free"),
    STICKY_FINGERS("Sticky Fingers"),
    PURPLE_HAZE("Purple Haze"),
    WEATHER_REPORT("Weather Report"),
    WHITESNAKE("Whitesnake"),
    C_MOON("C-Moon"),
    MADE_IN_HEAVEN("Made in Heaven"),
    TUSK_ACT_1("Tusk ACT 1"),
    TUSK_ACT_2("Tusk ACT 2"),
    TUSK_ACT_3("Tusk ACT 3"),
    TUSK_ACT_4("Tusk ACT 4"),
    D4C_LOVE_TRAIN("D4C Love Train"),
    SOFT_AND_WET("Soft & Wet"),
    SCARY_MONSTERS("Scary Monsters"),
    CREAM("Cream"),
    HIEROPHANT_GREEN("Hierophant Green"),
    HERMIT_PURPLE("Hermit Purple"),
    RED_HOT_CHILI_PEPPER("Red Hot Chili Pepper"),
    ECHOES_ACT_1("Echoes ACT 1"),
    ECHOES_ACT_2("Echoes ACT 2"),
    ECHOES_ACT_3("Echoes ACT 3"),
    HEAVENS_DOOR("Heaven's Door"),
    HARVEST("Harvest"),
    BAD_COMPANY("Bad Company"),
    HIGHWAY_STAR("Highway Star"),
    AEROSMITH("Aerosmith"),
    SEX_PISTOLS("Sex Pistols"),
    SPICE_GIRL("Spice Girl"),
    MOODY_BLUES("Moody Blues"),
    BEACH_BOY("Beach Boy"),
    METALLICA("Metallica"),
    OASIS("Oasis"),
    GREEN_DAY("Green Day"),
    GOLD_EXPERIENCE("Gold Experience"),
    GOLD_EXPERIENCE_REQUIEM("Gold Experience Requiem"),
    SILVER_CHARIOT("Silver Chariot"),
    CHARIOT_REQUIEM("Chariot Requiem"),
    KILLER_QUEEN("Killer Queen"),
    KILLER_QUEEN_BITES_THE_DUST("Killer Queen: Bites the Dust");

    private final String displayName;

    StandType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Lowercased constant name, e.g. KILLER_QUEEN gives "killer_queen"; the underscore stays here,
     * but clean() strips it when matching, so a key typed back still resolves.
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Both sides pass through clean(), so "Soft & Wet", "soft_and_wet" and "softandwet" all match
     * SOFT_AND_WET. The first match in declaration order wins, no match yields an empty Optional,
     * and null input throws a NullPointerException from toLowerCase.
     */
    public static Optional<StandType> fromInput(String input) {
        String cleaned = clean(input);
        return Arrays.stream(values())
                .filter(type -> clean(type.name()).equals(cleaned) || clean(type.displayName).equals(cleaned))
                .findFirst();
    }

    public static Stream<String> keys() {
        return Arrays.stream(values()).map(StandType::key);
    }

    /**
     * Lowercases, turns & into "and", then drops apostrophes, colons, hyphens, underscores and
     * spaces; e.g. "Killer Queen: Bites the Dust" becomes "killerqueenbitesthedust", the same as
     * its cleaned constant name.
     */
    private static String clean(String value) {
        return value.toLowerCase(Locale.ROOT)
                .replace("&", "and")
                .replace("'", "")
                .replace(":", "")
                .replace("-", "")
                .replace("_", "")
                .replace(" ", "");
    }
}
