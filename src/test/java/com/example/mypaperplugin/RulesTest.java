/*
 * Checks the rules behind the commands: stand name matching, who may choose or view stands before
 * and after the SMP starts, cooldown lengths, level gates, XP and skill points, damage scaling,
 * timed disables, Requiem evolutions, controller wrapping, the disabled-stand list and each error
 * reply. Tests that need other settings pass text replacements to start(), so the plugin loads an
 * edited config.yml, and viewingRule shuts down and starts again to apply one. Cooldowns and timed
 * effects are checked by advancing server ticks between commands.
 */
package com.example.mypaperplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules and error paths that the jobs rest on. */
class RulesTest extends PluginTestBase {
    @Test
    void standNamesFromInput() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        // Spaces, underscores, "&" spelled as "and", letter case and a missing apostrophe all
        // resolve to the same stand. A bare prefix like "killer" is not a match, even though tab
        // completion offers completions for it.
        for (String name : List.of("Soft & Wet", "soft_and_wet", "SOFTANDWET")) {
            assertEquals("Your Stand is now Soft & Wet. Use /stand summon.", run(alice, "/stand choose " + name));
        }
        assertEquals("Your Stand is now Killer Queen. Use /stand summon.", run(alice, "/stand choose killer queen"));
        assertEquals("Your Stand is now Heaven's Door. Use /stand summon.", run(alice, "/stand choose heavens door"));
        assertEquals("Unknown stand. Use /stand list or /stand gui.", run(alice, "/stand choose killer"));
    }

    @Test
    void choosingRules() throws Exception {
        // Before the start, non-operators cannot choose. After it, a disabled stand is refused for
        // Bob but allowed for an operator. Bob's first choice sticks, and choosing the same stand
        // again is still accepted. Random mode then blocks Carol, who never chose.
        start();
        Player bob = server.join("Bob", false);
        assertEquals("The Stand SMP has not started yet. Wait for /standssmp start.", run(bob, "/stand choose cream"));
        console("/standssmp start");
        Player carol = server.join("Carol", false);
        console("/standssmp disable cream");
        assertEquals("Cream is disabled on this server.", run(bob, "/stand choose cream"));
        assertEquals("Your Stand is now Cream. Use /stand summon.", run(server.join("Alice", true), "/stand choose cream"));
        assertEquals("Your Stand is now Oasis. Use /stand summon.", run(bob, "/stand choose oasis"));
        assertEquals("You already chose Oasis. Non-OP players cannot change Stands.", run(bob, "/stand choose metallica"));
        assertEquals("Your Stand is now Oasis. Use /stand summon.", run(bob, "/stand choose oasis"));
        console("/standssmp random true");
        assertEquals("This SMP is set to random Stands. You cannot manually choose.", run(carol, "/stand choose oasis"));
    }

    @Test
    void viewingRule() throws Exception {
        // By default a non-operator cannot get discs either before or after the start, but the
        // list opens once the SMP has started. Turning prevent-non-op-viewing-stands off allows
        // both without starting.
        start();
        Player bob = server.join("Bob", false);
        assertEquals("Only staff can create/view Stand Disc items right now.", run(bob, "/stand item cream"));
        console("/standssmp start");
        assertTrue(run(bob, "/stand list").startsWith("Stone Free, "));
        assertEquals("Only staff can create/view Stand Disc items right now.", run(bob, "/stand item cream"));
        server.shutdown();
        start("prevent-non-op-viewing-stands: true", "prevent-non-op-viewing-stands: false");
        bob = server.join("Bob", false);
        assertTrue(run(bob, "/stand list").startsWith("Stone Free, "));
        assertTrue(run(bob, "/stand item cream").startsWith("Added a Cream Stand Disc."));
    }

    @Test
    void cooldowns() throws Exception {
        // One tick after use, block's cooldown reads 5s. Awakening at level 20 then shortens
        // cooldowns: 100 ticks later heavy punch shows 5s where standCooldowns saw 8s, and
        // blocking shows 2s instead of 5s.
        start();
        Player alice = summoned("Alice", "cream");
        run(alice, "/stand block");
        server.tick(1);
        assertEquals("Blocking cooldown: 5s.", run(alice, "/stand block"));
        run(alice, "/stand level set 20");
        run(alice, "/stand awaken");
        server.tick(100);
        run(alice, "/stand block");
        run(alice, "/stand heavy");
        server.tick(1);
        assertTrue(run(alice, "/stand cd").contains("heavy punch: 5s, dodge: ready, blocking: 2s"));
    }

    @Test
    void levelTwentyGates() throws Exception {
        start();
        Player alice = summoned("Alice", "cream");
        // Level 19 is one below the gate, so both the ultimate and awakening are refused.
        run(alice, "/stand level set 19");
        assertEquals("Your Stand must be level 20 to use its ultimate.", run(alice, "/stand ultimate"));
        assertEquals("Your Stand must be level 20 to awaken.", run(alice, "/stand awaken"));
    }

    @Test
    void xpLevelUpsCapAndSkillPoints() throws Exception {
        // A kill is worth 1000 XP, the cap is level 3, and each level gives 2 points. The targets
        // of 100 at level 1 and 125 at level 2 use up 225 XP, leaving 775, which stays banked
        // because the cap stops further levels. Skill points reach 2 × 2 = 4.
        start("xp-per-player-kill: 35", "xp-per-player-kill: 1000", "max-level: 50", "max-level: 3", "skill-points-per-level: 1", "skill-points-per-level: 2");
        Player alice = summoned("Alice", "cream");
        server.join("Bob", false).damage(20, alice);
        assertEquals(List.of("Stand Level Up! Level 2 (Skill Points: 2)", "Stand Level Up! Level 3 (Skill Points: 4)"),
                alice.getMessages().subList(alice.getMessages().size() - 2, alice.getMessages().size()));
        assertTrue(run(alice, "/stand info").startsWith("Stand: Cream | Level 3 | XP 775/150 | SP 4"));
    }

    @Test
    void damageMultipliersAndBlockWindow() throws Exception {
        // Global 1.5 times Cream's own 2.0 turns the heavy punch's 5 damage into 15, leaving Bob
        // at 5. While blocking, a 10-damage hit costs Alice only 4.5. After 32 ticks the block
        // window has ended and the next 10 land in full: 15.5 - 10 = 5.5.
        start("global-damage-multiplier: 1.0", "global-damage-multiplier: 1.5", "stand-damage-multipliers: {}", "stand-damage-multipliers: {cream: 2.0}");
        Player alice = summoned("Alice", "cream");
        Player bob = server.join("Bob", false);
        run(alice, "/stand heavy");
        assertEquals(5.0, bob.getHealth());
        run(alice, "/stand block");
        alice.damage(10, bob);
        assertEquals(15.5, alice.getHealth(), 1e-9);
        server.tick(32);
        alice.damage(10, bob);
        assertEquals(5.5, alice.getHealth(), 1e-9);
    }

    @Test
    void heavensDoorDisableEnds() throws Exception {
        // Bob is still disabled 150 ticks after the 8-second disable and free after 162 ticks, so
        // it ends between those two points, consistent with 160 ticks at 20 ticks a second.
        start();
        Player alice = summoned("Alice", "heaven's door");
        Player bob = summoned("Bob", "cream");
        run(alice, "/stand ability 3 Bob");
        assertEquals("Your abilities are temporarily disabled by Heaven's Door/Whitesnake-like control.", run(bob, "/stand dodge"));
        server.tick(150);
        assertTrue(run(bob, "/stand dodge").startsWith("Your abilities are temporarily disabled"));
        server.tick(12);
        assertEquals("Dodge!", run(bob, "/stand dodge"));
    }

    @Test
    void requiemEvolutionsAndRefusals() throws Exception {
        // The arrow is kept when it is refused: first with no stand, then with Cream, which has no
        // evolution. Silver Chariot and Killer Queen each evolve and use up one arrow given for
        // them. The evolved stand starts at level 20 needing 575 XP, and the one arrow left is the
        // first arrow, never used.
        start();
        Player alice = server.join("Alice", true);
        console("/requiemarrow Alice");
        alice.rightClick(EquipmentSlot.HAND);
        assertEquals("You need a Stand before using the Requiem Arrow.", lastMessage(alice));
        run(alice, "/stand choose cream");
        alice.rightClick(EquipmentSlot.HAND);
        assertEquals("The arrow rejects Cream. No Requiem evolution is configured.", lastMessage(alice));
        for (String stand : List.of("silver chariot", "killer queen")) {
            run(alice, "/stand choose " + stand);
            console("/requiemarrow Alice");
            alice.rightClick(EquipmentSlot.HAND);
        }
        assertTrue(alice.getMessages().contains("The Requiem Arrow pierces your Stand! You obtained Chariot Requiem."));
        assertTrue(run(alice, "/stand info").startsWith("Stand: Killer Queen: Bites the Dust | Level 20 | XP 0/575 | SP 6"));
        assertEquals(List.of("Requiem Arrow"), items(alice));
    }

    @Test
    void requiemArrowFromTheOffHandUsesTheOffHand() throws Exception {
        // The sword fills the main hand, and the arrows given are moved from slot 1 to the off
        // hand. An off-hand right-click must take one arrow from the off hand and leave the sword
        // alone.
        start();
        Player alice = summoned("Alice", "gold experience");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        console("/requiemarrow Alice");
        console("/requiemarrow Alice");
        alice.getInventory().setItemInOffHand(alice.getInventory().getItem(1));
        alice.getInventory().setItem(1, null);
        alice.rightClick(EquipmentSlot.OFF_HAND);
        assertEquals("The Requiem Arrow pierces your Stand! You obtained Gold Experience Requiem.", lastMessage(alice));
        assertEquals(List.of("IRON_SWORD", "Requiem Arrow"), items(alice));
    }

    @Test
    void heavyPunchHitsTheOpponentNotTheOwnStand() throws Exception {
        // The punch must land on Bob, for 5 damage with upward knockback, and not on Alice's own
        // visual armor stand.
        start();
        Player alice = summoned("Alice", "cream");
        Player bob = server.join("Bob", false);
        run(alice, "/stand heavy");
        assertEquals(15.0, bob.getHealth());
        assertTrue(bob.getVelocity().getY() > 0);
    }

    @Test
    void controllerCycleWraps() throws Exception {
        // A sneaking swap from the first mode wraps back to the last, Awakening, and a plain swap
        // from the last wraps forward to the first. With the controller in the off hand and the
        // main hand empty, the swap still advances the off-hand item, here from Heavy punch to
        // Barrage.
        start();
        Player alice = summoned("Alice", "cream");
        run(alice, "/stand controller");
        alice.setSneaking(true);
        alice.swapHands();
        assertEquals("Stand Controller mode: Awakening", lastMessage(alice));
        alice.setSneaking(false);
        alice.swapHands();
        assertEquals("Stand Controller mode: Heavy punch", lastMessage(alice));
        alice.getInventory().setItemInOffHand(alice.getInventory().getItemInMainHand());
        alice.getInventory().setItemInMainHand(null);
        alice.swapHands();
        assertEquals("Stand Controller V6 [Barrage]", alice.getInventory().getItemInOffHand().toString());
    }

    @Test
    void disableAndEnableKeepOneCanonicalKey() throws Exception {
        // The config starts with three raw entries. Disabling soft_and_wet appends that spelling
        // too, while disabling Cream adds nothing because cream is already listed. Enabling soft &
        // wet then removes every spelling that resolves to Soft & Wet, so the saved list keeps
        // only cream.
        start("disabled-stands: []", "disabled-stands: ['Soft & Wet', softandwet, cream]");
        console("/standssmp disable soft_and_wet");
        console("/standssmp disable Cream");
        assertEquals("Disabled Stands: Soft & Wet, softandwet, cream, soft_and_wet", console("/standssmp disabled"));
        console("/standssmp enable soft & wet");
        assertEquals("Disabled Stands: cream", console("/standssmp disabled"));
        assertTrue(Files.readString(config()).contains("disabled-stands:\n- cream\n"));
    }

    @Test
    void standCommandErrors() throws Exception {
        // Every command in this list gives the same no-stand reply. With a stand that is not
        // summoned, abilities are refused. hedoor is refused for other stands, and for Heaven's
        // Door when no Bob is online and no one is nearby. The console cannot use /stand at all.
        start();
        Player alice = server.join("Alice", true);
        String noStand = "You do not have a Stand. Use /stand choose <stand>.";
        for (String line : List.of("/stand summon", "/stand info", "/stand level", "/stand tree", "/stand heavy", "/stand cd", "/stand book")) {
            assertEquals(noStand, run(alice, line));
        }
        run(alice, "/stand choose cream");
        assertEquals("Summon your Stand first with /stand summon.", run(alice, "/stand ability 1"));
        assertEquals("Unknown Stand command. Use /stand help.", run(alice, "/stand fly"));
        assertEquals("Usage: /stand ability <1-4> [target]", run(alice, "/stand ability"));
        assertEquals("Usage: /stand item <stand name>", run(alice, "/stand item"));
        assertEquals("Ability must be 1, 2, 3, or 4.", run(alice, "/stand ability one"));
        assertEquals("Invalid number.", run(alice, "/stand level set ten"));
        assertEquals("Only Heaven's Door can use this command.", run(alice, "/stand hedoor Bob"));
        run(alice, "/stand choose heavens door");
        assertEquals("Target not found or no nearby target.", run(alice, "/stand hedoor Bob"));
        assertEquals("Only players can use Stand commands.", console("/stand help"));
    }

    @Test
    void adminCommandErrors() throws Exception {
        // Non-operators are refused the admin commands. The console gets player-not-found for
        // absent or unknown names, usage lines for missing arguments, and a separate reply for a
        // stand name it does not know.
        start();
        Player bob = server.join("Bob", false);
        assertEquals("You do not have permission.", run(bob, "/requiemarrow"));
        assertEquals("You do not have permission.", run(bob, "/standssmp start"));
        assertEquals("Player not found.", console("/requiemarrow Nobody"));
        assertEquals("Player not found. Console usage: /standssmp controller <player>", console("/standssmp controller"));
        assertEquals("Player not found. Console usage: /standssmp controller <player>", console("/standssmp controller Nobody"));
        assertEquals("Unknown command. Use /standssmp start.", console("/standssmp begin"));
        assertEquals("Usage: /standssmp random <true|false>", console("/standssmp random"));
        assertEquals("Usage: /standssmp disable <stand>", console("/standssmp disable"));
        assertEquals("Usage: /standssmp enable <stand>", console("/standssmp enable"));
        assertEquals("Unknown Stand.", console("/standssmp disable the world"));
    }
}
