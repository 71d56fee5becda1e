/*
 * Builds the fixed description of a stand from its type: passive text, a shared skill ladder, four
 * named active abilities, ultimate and awakening text, and a cooldown table covering every
 * MoveType. The single factory, create, derives each piece through switches on StandType. A theme
 * phrase feeds the generic passive, and the display name feeds the generic ultimate. Nothing here
 * reads player state, so the result depends only on the type passed in.
 */
package com.example.mypaperplugin;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Holds display text plus per-move cooldown values; when built by create, actives has four entries
 * for every type and cooldowns has an entry for every MoveType.
 */
public record StandDefinition(
        StandType type,
        String passive,
        List<String> skills,
        List<String> actives,
        String ultimate,
        String awakening,
        Map<MoveType, Integer> cooldowns
) {
    /**
     * Each call allocates a fresh definition and nothing is cached, so repeated calls for the same
     * type give equal but separate records.
     */
    public static StandDefinition create(StandType type) {
        String name = type.displayName();
        // The theme and actives switches have no default, so adding a StandType constant stops
        // compilation here until it gets a case; all TUSK and ECHOES acts share one theme.
        String theme = switch (type) {
            case STONE_FREE -> "string control and mobility";
            case STICKY_FINGERS -> "zippers, ambushes, and escapes";
            case PURPLE_HAZE -> "virus clouds and dangerous area control";
            case WEATHER_REPORT -> "weather manipulation";
            case WHITESNAKE -> "disc theft and mind pressure";
            case C_MOON -> "gravity inversion";
            case MADE_IN_HEAVEN -> "time acceleration";
            case TUSK_ACT_1, TUSK_ACT_2, TUSK_ACT_3, TUSK_ACT_4 -> "spin nail shots";
            case D4C_LOVE_TRAIN -> "dimensional redirection";
            case SOFT_AND_WET -> "bubble theft";
            case SCARY_MONSTERS -> "dinosaur ferocity";
            case CREAM -> "void deletion";
            case HIEROPHANT_GREEN -> "emerald ranged control";
            case HERMIT_PURPLE -> "spirit vines and tracking";
            case RED_HOT_CHILI_PEPPER -> "electric speed";
            case ECHOES_ACT_1, ECHOES_ACT_2, ECHOES_ACT_3 -> "sound effects and gravity words";
            case HEAVENS_DOOR -> "reading and rewriting targets";
            case HARVEST -> "swarm gathering";
            case BAD_COMPANY -> "tiny soldier tactics";
            case HIGHWAY_STAR -> "scent tracking and life drain";
            case AEROSMITH -> "aerial bullets and radar";
            case SEX_PISTOLS -> "bullet redirection";
            case SPICE_GIRL -> "softening objects";
            case MOODY_BLUES -> "replay investigation";
            case BEACH_BOY -> "fishing-line hooks";
            case METALLICA -> "iron manipulation";
            case OASIS -> "ground swimming";
            case GREEN_DAY -> "mold pressure";
            case GOLD_EXPERIENCE -> "life creation";
            case GOLD_EXPERIENCE_REQUIEM -> "return to zero";
            case SILVER_CHARIOT -> "rapier speed";
            case CHARIOT_REQUIEM -> "soul disruption";
            case KILLER_QUEEN -> "bomb transmutation";
            case KILLER_QUEEN_BITES_THE_DUST -> "time-loop explosions";
        };

        // The same four-step skill ladder is used for every stand; the levels are only text here,
        // and nothing in create checks a player's level.
        List<String> skills = List.of(
                "Level 1: Summon Control - unlock summon/despawn and passive.",
                "Level 5: Combo Starter - improve barrage/heavy punch.",
                "Level 10: Mobility - improve dodge, stand jump, and stand rush.",
                "Level 20: Mastery - unlock ultimate and awakening bonuses."
        );

        // Every stand gets exactly four active names; KILLER_QUEEN_BITES_THE_DUST reuses Killer
        // Queen's first two, Primary Bomb and Coin Bomb.
        List<String> actives = switch (type) {
            case STONE_FREE -> List.of("String Lash", "Thread Net", "Yarn Grapple", "String Clone Feint");
            case STICKY_FINGERS -> List.of("Zip Punch", "Zipper Escape", "Floor Zip", "Zip Trap");
            case PURPLE_HAZE -> List.of("Virus Capsule", "Toxic Burst", "Hazard Cloud", "Self Restraint");
            case WEATHER_REPORT -> List.of("Wind Shear", "Rain Veil", "Lightning Call", "Fog Bank");
            case WHITESNAKE -> List.of("Memory Disc", "Stand Disc", "Acid Illusion", "Sleep Command");
            case C_MOON -> List.of("Gravity Pull", "Gravity Flip", "Inversion Strike", "Orbit Trap");
            case MADE_IN_HEAVEN -> List.of("Speed Step", "Accelerate", "Afterimage", "Time Pressure");
            case TUSK_ACT_1 -> List.of("Nail Shot", "Spin Reload", "Piercing Nail", "Act Leap");
            case TUSK_ACT_2 -> List.of("Golden Nail", "Wormhole Trail", "Spin Burst", "Act Pursuit");
            case TUSK_ACT_3 -> List.of("Wormhole Shot", "Pocket Hide", "Spin Anchor", "Act Tunnel");
            case TUSK_ACT_4 -> List.of("Infinite Rotation", "Gravity Nail", "Dimensional Pierce", "Act 4 Pressure");
            case D4C_LOVE_TRAIN -> List.of("Dimension Hop", "Misfortune Redirect", "Clone Pressure", "Love Train Guard");
            case SOFT_AND_WET -> List.of("Bubble Shot", "Steal Friction", "Steal Sound", "Bubble Shield");
            case SCARY_MONSTERS -> List.of("Dino Claw", "Raptor Leap", "Fossil Roar", "Pack Hunt");
            case CREAM -> List.of("Void Dash", "Dark Bite", "Vanish", "Space Erase");
            case HIEROPHANT_GREEN -> List.of("Emerald Splash", "Barrier Web", "Tentacle Bind", "Remote Scout");
            case HERMIT_PURPLE -> List.of("Vine Lash", "Spirit Photo", "Grapple Vine", "Hamon Shock");
            case RED_HOT_CHILI_PEPPER -> List.of("Electric Jab", "Wire Travel", "Overcharge", "Power Drain");
            case ECHOES_ACT_1 -> List.of("Sound Tag", "Echo Ping", "Noise Burst", "Tracking Word");
            case ECHOES_ACT_2 -> List.of("Sizzle Word", "Boom Word", "Slide Word", "Burning Sound");
            case ECHOES_ACT_3 -> List.of("Three Freeze", "Gravity Word", "Heavy Lock", "Echo Slam");
            // Unlike the other entries, these strings hold the ability name followed by " - " and
            // a description rather than a bare name.
            case HEAVENS_DOOR -> List.of("Open Book - open a target's readable book GUI.", "Read Stats - inspect health, level, stand, cooldowns.", "Write Command - briefly disables target abilities.", "Rewrite Page - applies balanced temporary effects.");
            case HARVEST -> List.of("Swarm Bite", "Item Fetch", "Needle Mob", "Coin Scatter");
            case BAD_COMPANY -> List.of("Soldier Volley", "Tank Shell", "Helicopter Scout", "Formation Fire");
            case HIGHWAY_STAR -> List.of("Scent Lock", "Life Drain", "Highway Dash", "Room Trap");
            case AEROSMITH -> List.of("Bullet Spray", "CO2 Radar", "Bomb Drop", "Aerial Strafe");
            case SEX_PISTOLS -> List.of("Redirect Shot", "Pistol Kick", "Ricochet", "Number Formation");
            case SPICE_GIRL -> List.of("Soften Block", "Elastic Guard", "Rubber Punch", "Soft Trap");
            case MOODY_BLUES -> List.of("Replay Scan", "Past Echo", "Timeline Mark", "Rewind Step");
            case BEACH_BOY -> List.of("Hook Cast", "Line Pull", "Heart Pierce", "Fishing Trap");
            case METALLICA -> List.of("Iron Needle", "Razor Blood", "Magnet Hide", "Scissor Burst");
            case OASIS -> List.of("Ground Swim", "Mud Ambush", "Soil Uppercut", "Submerge Escape");
            case GREEN_DAY -> List.of("Mold Cloud", "Drop Punish", "Rot Field", "Patient Zero");
            case GOLD_EXPERIENCE -> List.of("Life Punch", "Create Life", "Healing Growth", "Damage Reflection");
            case GOLD_EXPERIENCE_REQUIEM -> List.of("Life Surge", "Zero Tap", "Truth Lock", "Revert Action");
            case SILVER_CHARIOT -> List.of("Rapier Thrust", "Armor Off", "Needle Dash", "Afterimage Slash");
            case CHARIOT_REQUIEM -> List.of("Soul Pulse", "Sleep Aura", "Shadow Guard", "Arrow Sense");
            case KILLER_QUEEN -> List.of("Primary Bomb", "Coin Bomb", "Sheer Heart Trace", "Detonate");
            case KILLER_QUEEN_BITES_THE_DUST -> List.of("Primary Bomb", "Coin Bomb", "Stray Cat Bubble", "Loop Mark");
        };

        // Four stands get a bespoke passive; every other type falls to the default, which appends
        // its theme, e.g. STONE_FREE yields "Stand Aura: minor resistance while your stand is
        // summoned. Theme: string control and mobility."
        String passive = switch (type) {
            case GOLD_EXPERIENCE_REQUIEM -> "Return to Zero: attackers are briefly slowed while awakened.";
            case D4C_LOVE_TRAIN -> "Misfortune Bend: small resistance while blocking.";
            case HEAVENS_DOOR -> "Insight: crouch near players to reveal their stand name.";
            case MADE_IN_HEAVEN -> "Momentum: short Speed bonus while awakened.";
            default -> "Stand Aura: minor resistance while your stand is summoned. Theme: " + theme + ".";
        };
        // Five stands get bespoke ultimate text; the rest are built from the display name, e.g.
        // CREAM yields "Cream Ultimate: a powerful themed burst around the user."
        String ultimate = switch (type) {
            case HEAVENS_DOOR -> "Chapter Rewrite: disables the target's stand abilities briefly and applies Slow/Weakness.";
            case GOLD_EXPERIENCE_REQUIEM -> "Return to Zero: cancels nearby enemies with Slow/Weakness.";
            case MADE_IN_HEAVEN -> "Universal Acceleration: huge speed burst and enemy slow field.";
            case CHARIOT_REQUIEM -> "Soul Swap Nightmare: blinds and slows nearby enemies.";
            case KILLER_QUEEN_BITES_THE_DUST -> "Bites the Dust: delayed explosion pulse around marked enemies.";
            default -> name + " Ultimate: a powerful themed burst around the user.";
        };
        // The EnumMap keeps entries in MoveType declaration order; all twelve constants are filled
        // below, so a lookup for any MoveType finds a value.
        Map<MoveType, Integer> cds = new EnumMap<>(MoveType.class);
        // These numbers are the same for every stand and read as seconds if handed to
        // StandPlayerData.cooldown, which multiplies by 1000; the four actives step up by 4, from
        // 8 to 20.
        cds.put(MoveType.ACTIVE_1, 8);
        cds.put(MoveType.ACTIVE_2, 12);
        cds.put(MoveType.ACTIVE_3, 16);
        cds.put(MoveType.ACTIVE_4, 20);
        // ULTIMATE at 90 and AWAKENING at 120 are the two longest waits, while the basic combat
        // moves stay between 5 and 15.
        cds.put(MoveType.ULTIMATE, 90);
        cds.put(MoveType.BARRAGE, 10);
        cds.put(MoveType.HEAVY, 8);
        cds.put(MoveType.DODGE, 6);
        cds.put(MoveType.BLOCK, 5);
        cds.put(MoveType.STAND_JUMP, 12);
        cds.put(MoveType.STAND_RUSH, 15);
        cds.put(MoveType.AWAKENING, 120);
        // The awakening text is the same for every type, and its 20 seconds is only wording;
        // nothing here sets a duration.
        return new StandDefinition(type, passive, skills, actives, ultimate, "Awakening: boosts movement, damage pressure, and cooldown feel for 20 seconds.", cds);
    }
}
