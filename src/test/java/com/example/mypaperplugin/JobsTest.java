/*
 * Drives each player and console feature of the plugin end to end through the base class. Every
 * test calls start() first, then joins players, dispatches command lines and asserts on the exact
 * chat lines, open inventories, armor stand entities, health, velocities and saved config text
 * that result. Players made with summoned() are operators who have already chosen and summoned a
 * stand, so a test can go straight to the feature it checks. Following, cooldowns and respawns are
 * advanced with server.tick, and persistence is checked by reading config.yml or by starting again
 * from the same directory.
 */
package com.example.mypaperplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** One test for each job in jobs.md, in its order. */
class JobsTest extends PluginTestBase {
    @Test
    void enableAndDisable() throws Exception {
        start();
        // start() was given no edits, so the config file read here was written by the plugin
        // itself on enable, with the packed default chance that playerKills later raises.
        assertTrue(Files.readString(config()).contains("weather-memory-disc-from-whitesnake-chance: 0.01"));
        // The count of 39 matches the filled disc slots that standGui counts in the menu.
        assertTrue(server.getConsoleSender().getMessages().contains("[JoJoStandsV6] JoJo Stands V6 enabled with 39 stands."));
        summoned("Alice", "cream");
        assertEquals(1, armorStands().size());
        // Shutdown followed by six ticks must remove the summoned visual, while the chosen stand
        // is still found in the saved config.
        server.shutdown();
        server.tick(6);
        assertEquals(List.of(), armorStands());
        assertTrue(Files.readString(config()).contains("stand: cream"));
    }

    @Test
    void standHelp() throws Exception {
        start();
        Player alice = server.join("Alice", false);
        // run() joins every message sent during one command with newlines, so the line count below
        // is a count of messages.
        String help = run(alice, "/stand help");
        assertEquals(help, run(alice, "/stand"));
        assertEquals(11, help.lines().count());
        assertTrue(help.startsWith("JoJo Stands V6 - commands\n/stand list - list all stands in chat"));
    }

    @Test
    void standList() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        // A disabled stand is left out of the list even for an operator, and a non-operator is
        // refused the list entirely before the SMP starts.
        console("/standssmp disable cream");
        String list = run(alice, "/stand list");
        assertTrue(list.startsWith("Stone Free, Sticky Fingers, Purple Haze,"));
        assertTrue(list.endsWith("Killer Queen: Bites the Dust"));
        assertFalse(list.contains("Cream"));
        assertEquals("Only staff can view the Stand list right now.", run(server.join("Bob", false), "/stand list"));
    }

    @Test
    void standGui() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        // Slots 0 to 44 hold one disc per stand and slot 49 holds a nether-star control. The
        // clicks on slots 50 and 49 must be handled before the click on Cream's disc at slot 14
        // equips, summons and closes the menu.
        run(alice, "/stand menu");
        Inventory window = alice.getOpenInventory().getTopInventory();
        assertEquals("JoJo Stand List", alice.getOpenInventory().getTitle());
        assertEquals(54, window.getSize());
        assertEquals(39, Arrays.stream(window.getContents(), 0, 45).filter(Objects::nonNull).count());
        assertEquals("Cream Stand Disc", window.getItem(14).toString());
        assertEquals(Material.NETHER_STAR, window.getItem(49).getType());
        assertTrue(alice.click(50));
        assertTrue(alice.click(49));
        assertTrue(alice.click(14));
        assertNull(alice.getOpenInventory());
        assertEquals("You equipped and summoned Cream.", lastMessage(alice));
        assertEquals(1, armorStands().size());
    }

    @Test
    void standItemDisc() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        // Right-clicking the disc with the main hand equips and summons Killer Queen. The visual's
        // name carries colour codes, so stripColor is applied before comparing.
        assertEquals("Added a Killer Queen Stand Disc. Right-click it to equip and summon.", run(alice, "/stand disc killer queen"));
        assertEquals(List.of("Killer Queen Stand Disc"), items(alice));
        assertTrue(alice.rightClick(EquipmentSlot.HAND));
        assertEquals("You equipped and summoned Killer Queen.", lastMessage(alice));
        assertEquals("Killer Queen", ChatColor.stripColor(armorStands().get(0).getCustomName()));
    }

    @Test
    void standChoose() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        // set is accepted as another spelling of choose, and choosing alone summons nothing. An
        // operator is used here so that the SMP choosing rules checked in RulesTest do not
        // interfere with the usage and unknown-name replies.
        assertEquals("Your Stand is now Soft & Wet. Use /stand summon.", run(alice, "/stand set soft & wet"));
        assertEquals(List.of(), armorStands());
        assertEquals("Usage: /stand choose <stand name>", run(alice, "/stand choose"));
        assertEquals("Unknown stand. Use /stand list or /stand gui.", run(alice, "/stand choose the world"));
    }

    @Test
    void summonAndDespawn() throws Exception {
        start();
        Player alice = summoned("Alice", "stone free");
        Player bob = server.join("Bob", false);
        // Alice's visual is the only armor stand in the world.
        ArmorStand visual = armorStands().get(0);
        assertEquals("Stone Free", ChatColor.stripColor(visual.getCustomName()));
        assertTrue(visual.hasPotionEffect(PotionEffectType.GLOWING));
        assertEquals(Material.STRING, visual.getEquipment().getItemInMainHand().getType());
        assertEquals("-0.55 64.15 -1.25 yaw 0", visual.getLocation().toString());
        alice.teleport(new Location(server.getWorld(), 20, 64, 20, 90, 0));
        // After Alice moves to 20,64,20 facing yaw 90, six ticks are enough for the visual to
        // follow to 21.25 64.15 19.45. That is 1.25 along x, 0.15 up and 0.55 back along z from
        // her, and it takes her yaw.
        server.tick(6);
        assertEquals("21.25 64.15 19.45 yaw 90", visual.getLocation().toString());
        bob.teleport(alice.getLocation());
        // Bob stands where Alice stands so the nearest armor stand is her visual. The interaction
        // event fires, but he gets the refusal message instead.
        assertTrue(bob.manipulateNearestArmorStand());
        assertEquals("You cannot interact with Stand visuals.", lastMessage(bob));
        assertEquals("Stand despawned.", run(alice, "/stand despawn"));
        assertEquals(List.of(), armorStands());
    }

    @Test
    void standInfo() throws Exception {
        start();
        Player alice = summoned("Alice", "stone free");
        // Level 1 needs 100 XP. Other tests show 250 at level 7, 150 at level 3 and 575 at level
        // 20, which fits 100 plus 25 for each level above 1.
        assertEquals("""
                Stand: Stone Free | Level 1 | XP 0/100 | SP 0
                Passive: Stand Aura: minor resistance while your stand is summoned. Theme: string control and mobility.
                Ability 1: String Lash
                Ability 2: Thread Net
                Ability 3: Yarn Grapple
                Ability 4: String Clone Feint
                Ultimate: Stone Free Ultimate: a powerful themed burst around the user.
                Awakening: Awakening: boosts movement, damage pressure, and cooldown feel for 20 seconds.""", run(alice, "/stand info"));
    }

    @Test
    void standLevel() throws Exception {
        start();
        Player alice = summoned("Alice", "cream");
        assertTrue(run(alice, "/stand level").startsWith("Stand Level: 1 | XP 0/100 | Skill Points: 0"));
        // An operator may set the level. Once the SMP has started, a non-operator's level set is
        // not applied: Bob gets the level summary instead and is still at level 1.
        assertEquals("Level set to 12.", run(alice, "/stand level set 12"));
        console("/standssmp start");
        Player bob = server.join("Bob", false);
        run(bob, "/stand choose cream");
        assertTrue(run(bob, "/stand level set 12").startsWith("Stand Level: 1 |"));
    }

    @Test
    void standSkillTree() throws Exception {
        start();
        Player alice = summoned("Alice", "cream");
        run(alice, "/stand level set 5");
        // At level 5 the four nodes at slots 10, 12, 14 and 16 split into two lime panes and two
        // red panes, and a click on the first node must be accepted.
        run(alice, "/stand tree");
        Inventory tree = alice.getOpenInventory().getTopInventory();
        assertEquals("Stand Tree: Cream", alice.getOpenInventory().getTitle());
        assertEquals(27, tree.getSize());
        assertEquals(List.of(Material.LIME_STAINED_GLASS_PANE, Material.LIME_STAINED_GLASS_PANE, Material.RED_STAINED_GLASS_PANE,
                Material.RED_STAINED_GLASS_PANE), List.of(tree.getItem(10).getType(), tree.getItem(12).getType(),
                tree.getItem(14).getType(), tree.getItem(16).getType()));
        assertTrue(alice.click(10));
    }

    @Test
    void standAbility() throws Exception {
        start();
        Player alice = summoned("Alice", "stone free");
        Player bob = server.join("Bob", false);
        // String Lash on a named target takes Bob from 20 to 17 health and slows him. Active 3
        // then leaves him with a negative x velocity.
        assertEquals("Used String Lash.", run(alice, "/stand ability 1 Bob"));
        assertEquals(17.0, bob.getHealth());
        assertTrue(bob.hasPotionEffect(PotionEffectType.SLOWNESS));
        run(alice, "/stand active 3");
        assertTrue(bob.getVelocity().getX() < 0);
        // Using ability 1 again straight away reports its cooldown instead of firing.
        assertTrue(run(alice, "/stand ability 1").startsWith("Active 1 cooldown:"));
        assertEquals("Ability must be 1, 2, 3, or 4.", run(alice, "/stand ability 5"));
        // Harvest's ability 2 puts an emerald into Carol's inventory.
        Player carol = summoned("Carol", "harvest");
        run(carol, "/stand ability 2");
        assertEquals(List.of("EMERALD"), items(carol));
        // Dave stands on Bob, and Tusk Act 4's ability 1 takes 3.5 and then 6.5 more, 10 in all,
        // so 17 - 10 = 7 health is left.
        Player dave = summoned("Dave", "tusk act 4");
        dave.teleport(bob.getLocation());
        run(dave, "/stand ability 1 Bob");
        assertEquals(17.0 - 3.5 - 6.5, bob.getHealth(), 1e-9);
        // Sticky Fingers' ability 2 moves Erin so that her z is exactly 6.0.
        Player erin = summoned("Erin", "sticky fingers");
        run(erin, "/stand ability 2");
        assertEquals(6.0, erin.getLocation().getZ(), 1e-9);
    }

    @Test
    void heavensDoor() throws Exception {
        start();
        Player alice = summoned("Alice", "heaven's door");
        Player bob = server.join("Bob", false);
        // With no target named, ability 1 picks nearby Bob, opens a book window titled with his
        // name and makes him glow. Ability 2 then reads his stats as a single line.
        run(alice, "/stand ability 1");
        assertEquals("Heaven's Door: Bob", alice.getOpenInventory().getTitle());
        assertTrue(bob.hasPotionEffect(PotionEffectType.GLOWING));
        assertEquals("Reading Bob: HP 20/20, Food 20, Stand None, Level 1.", run(alice, "/stand ability 2"));
        // Ability 3 disables Bob's abilities for 8 seconds (RulesTest checks when this ends), and
        // ability 4 weakens him.
        run(alice, "/stand ability 3 Bob");
        assertEquals("Heaven's Door disabled your abilities for 8 seconds!", lastMessage(bob));
        run(alice, "/stand ability 4");
        assertTrue(bob.hasPotionEffect(PotionEffectType.WEAKNESS));
        // The window is closed first, so the title check below proves that /stand book opened a
        // new window for the named player.
        alice.closeInventory();
        run(alice, "/stand book Bob");
        assertEquals("Heaven's Door: Bob", alice.getOpenInventory().getTitle());
        assertTrue(alice.click(10));
        Player carol = summoned("Carol", "heaven's door");
        // Carol at 50,64,50 has no one near her. Even naming Bob for ability 3 is refused, so
        // naming a player does not get round the distance check.
        carol.teleport(new Location(server.getWorld(), 50, 64, 50, 0, 0));
        assertEquals("Heaven's Door needs a nearby/player target. Try /stand ability 1 <player>", run(carol, "/stand ability 1"));
        assertEquals("Heaven's Door needs a nearby/player target. Try /stand ability 3 <player>", run(carol, "/stand ability 3 Bob"));
    }

    @Test
    void standUltimate() throws Exception {
        start();
        Player alice = summoned("Alice", "stone free");
        Player bob = server.join("Bob", false);
        // Level 20 unlocks the ultimate. Stone Free's burst takes Bob from 20 to 13 health, which
        // is 7 damage, and slows him.
        run(alice, "/stand level set 20");
        assertEquals("ULTIMATE: Stone Free Ultimate: a powerful themed burst around the user.", run(alice, "/stand ult"));
        assertEquals(13.0, bob.getHealth());
        assertTrue(bob.hasPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void coreMoves() throws Exception {
        start();
        Player alice = summoned("Alice", "cream");
        Player bob = server.join("Bob", false);
        // Barrage removes 1.5 health from nearby Bob. Dodge pushes Alice along negative z, jump
        // sets her vertical velocity to exactly 1.05, and rush weakens Bob.
        assertEquals("ORA ORA ORA! Barrage attack!", run(alice, "/stand barrage"));
        assertEquals(18.5, bob.getHealth());
        assertEquals("Heavy punch!", run(alice, "/stand punch"));
        assertEquals("Dodge!", run(alice, "/stand dodge"));
        assertTrue(alice.getVelocity().getZ() < 0);
        assertEquals("Blocking for a short window. Incoming damage reduced.", run(alice, "/stand block"));
        assertTrue(alice.hasPotionEffect(PotionEffectType.RESISTANCE));
        assertEquals("Stand jump!", run(alice, "/stand jump"));
        assertEquals(1.05, alice.getVelocity().getY());
        assertEquals("Stand rush!", run(alice, "/stand rush"));
        assertTrue(bob.hasPotionEffect(PotionEffectType.WEAKNESS));
    }

    @Test
    void standAwaken() throws Exception {
        start();
        Player alice = summoned("Alice", "gold experience requiem");
        Player bob = server.join("Bob", false);
        // While awakened, a 2-damage hit from Alice takes 3.5 health from Bob, and Bob hitting
        // Alice leaves Bob slowed.
        run(alice, "/stand level set 20");
        assertEquals("AWAKENING MODE! 20 seconds of boosted Stand power.", run(alice, "/stand awaken"));
        bob.damage(2, alice);
        assertEquals(16.5, bob.getHealth());
        alice.damage(2, bob);
        assertTrue(bob.hasPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void standCooldowns() throws Exception {
        start();
        Player alice = summoned("Alice", "cream");
        // All twelve cooldowns report ready before any use. One tick after a heavy punch it shows
        // 8s, and cd is accepted as a short form of cooldowns.
        assertEquals("Cooldowns: active 1: ready, active 2: ready, active 3: ready, active 4: ready, ultimate: ready, barrage: ready, "
                + "heavy punch: ready, dodge: ready, blocking: ready, stand jump: ready, stand rush: ready, awakening: ready", run(alice, "/stand cooldowns"));
        run(alice, "/stand heavy");
        server.tick(1);
        assertTrue(run(alice, "/stand cd").contains("heavy punch: 8s, dodge: ready"));
    }

    @Test
    void standController() throws Exception {
        start();
        Player alice = summoned("Alice", "cream");
        // The controller's item name shows its current mode. A plain right-click fires that mode.
        // A sneaking right-click advances the mode without firing. A plain swap-hands moves
        // forward (Barrage to Dodge), a sneaking swap moves back (Dodge to Barrage), and the item
        // stays in the main hand throughout.
        run(alice, "/stand control");
        assertEquals(List.of("Stand Controller V6 [Heavy punch]"), items(alice));
        assertTrue(alice.rightClick(EquipmentSlot.HAND));
        assertEquals("Heavy punch!", lastMessage(alice));
        alice.setSneaking(true);
        alice.rightClick(EquipmentSlot.HAND);
        assertEquals("Stand Controller mode: Barrage", lastMessage(alice));
        alice.setSneaking(false);
        assertTrue(alice.swapHands());
        assertEquals("Stand Controller V6 [Dodge]", alice.getInventory().getItemInMainHand().toString());
        alice.setSneaking(true);
        alice.swapHands();
        assertEquals("Stand Controller V6 [Barrage]", alice.getInventory().getItemInMainHand().toString());
        alice.setSneaking(false);
        alice.rightClick(EquipmentSlot.HAND);
        assertEquals("ORA ORA ORA! Barrage attack!", lastMessage(alice));
    }

    @Test
    void requiemArrow() throws Exception {
        start();
        Player alice = summoned("Alice", "gold experience");
        // Without a name the console gets the usage line. The arrow given is used up on
        // right-click and turns Gold Experience into its Requiem, and a non-operator is refused
        // the command.
        assertEquals("Console usage: /requiemarrow <player>", console("/requiemarrow"));
        assertEquals("Gave a Requiem Arrow to Alice.", console("/requiemarrow Alice"));
        assertEquals(List.of("Requiem Arrow"), items(alice));
        alice.rightClick(EquipmentSlot.HAND);
        assertEquals("The Requiem Arrow pierces your Stand! You obtained Gold Experience Requiem.", lastMessage(alice));
        assertEquals(List.of(), items(alice));
        assertEquals("You do not have permission.", run(server.join("Bob", false), "/requiemarrow"));
    }

    @Test
    void standsSmp() throws Exception {
        start();
        Player alice = server.join("Alice", false);
        // Starting broadcasts to every online player and opens the stand menu for them, and random
        // accepts TRUE in any letter case.
        assertTrue(console("/standssmp").startsWith("JoJoStandsV6 SMP: /standssmp start"));
        assertEquals("JoJoStandsV6 SMP started! Random mode: false.", console("/standssmp start"));
        assertTrue(alice.getMessages().contains("The Stand SMP has started! Use /stand gui to choose your first Stand."));
        assertEquals("JoJo Stand List", alice.getOpenInventory().getTitle());
        assertEquals("Random Stand selection set to true.", console("/standssmp random TRUE"));
        assertEquals("Disabled Stand for non-staff: Cream.", console("/standssmp disable cream"));
        assertEquals("Disabled Stands: cream", console("/standssmp disabled"));
        // The saved config keeps started and random-stand on adjacent lines and the disabled
        // stands as a list. Enabling Cream empties the list back to [], while stopping leaves
        // random-stand true.
        assertTrue(Files.readString(config()).contains("started: true\n  random-stand: true"));
        assertTrue(Files.readString(config()).contains("disabled-stands:\n- cream"));
        assertEquals("Enabled Stand: Cream.", console("/standssmp enable Cream"));
        assertEquals("Gave Stand Controller V6 to Alice.", console("/standssmp controller Alice"));
        // The count of two includes one item that Alice already held before this grant.
        assertEquals(2, items(alice).size());
        assertEquals("JoJoStandsV6 SMP choosing phase stopped.", console("/standssmp stop"));
        assertTrue(Files.readString(config()).contains("started: false\n  random-stand: true"));
        assertTrue(Files.readString(config()).contains("disabled-stands: []"));
        assertEquals("You do not have permission.", run(alice, "/standssmp stop"));
    }

    @Test
    void joinAndRespawnDuringSmp() throws Exception {
        start();
        console("/standssmp start");
        // A non-operator who joins a started SMP is given a controller. With random on, a joiner
        // is assigned a stand and its visual spawns. After death and respawn, six ticks restore
        // the controller, and there is still exactly one visual.
        Player bob = server.join("Bob", false);
        assertEquals(List.of("Stand Controller V6 [Heavy punch]"), items(bob));
        console("/standssmp random true");
        Player carol = server.join("Carol", false);
        assertTrue(lastMessage(carol).startsWith("Random Stand assigned: "));
        assertEquals(1, armorStands().size());
        carol.damage(20, bob);
        carol.respawn();
        server.tick(6);
        assertEquals(List.of("Stand Controller V6 [Heavy punch]"), items(carol));
        assertEquals(1, armorStands().size());
    }

    @Test
    void playerKills() throws Exception {
        // String.replace changes every "chance: 0.01" in the packed config to 1.0, including the
        // memory-disc chance, so the drop is certain.
        start("chance: 0.01", "chance: 1.0");
        Player alice = summoned("Alice", "stone free");
        Player bob = summoned("Bob", "whitesnake");
        run(bob, "/stand controller");
        bob.damage(20, alice);
        // The default reward for a player kill is 35 XP. It is followed by a progress line and
        // then the disc message, which is why the progress line is second from last.
        assertTrue(alice.getMessages().contains("Stand XP +35 for defeating Bob."));
        assertEquals("Stand XP: 35/100 toward level 2.", alice.getMessages().get(alice.getMessages().size() - 2));
        assertEquals("Whitesnake's Memory DISC dropped! Weather Report's memories have returned to the world...", lastMessage(alice));
        List<String> dropped = server.getWorld().getEntities().stream().filter(Item.class::isInstance)
                .map(item -> ((Item) item).getItemStack().toString()).toList();
        assertEquals(List.of("Weather Report Memory DISC"), dropped);
        // One tick after dying, Bob again holds only the controller.
        server.tick(1);
        assertEquals(List.of("Stand Controller V6 [Heavy punch]"), items(bob));
        // Alice walks to the drop and picks it up, and a right-click uses the disc up and changes
        // her stand.
        alice.teleport(bob.getLocation());
        alice.pickUpItems();
        alice.rightClick(EquipmentSlot.HAND);
        assertEquals("You used Weather Report's Memory DISC. Your Stand is now Weather Report!", lastMessage(alice));
        assertEquals(List.of(), items(alice));
    }

    @Test
    void savedPlayers() throws Exception {
        // A level set to 7 survives a shutdown and a fresh start from the same directory, and the
        // XP target at level 7 is 250.
        start();
        Player alice = summoned("Alice", "cream");
        run(alice, "/stand level set 7");
        server.shutdown();
        start();
        alice = server.join("Alice", true);
        assertTrue(run(alice, "/stand info").startsWith("Stand: Cream | Level 7 | XP 0/250 | SP 1\n"));
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        // Completion matches by prefix and offers multi-word stands as underscored keys. hedoor
        // and requiemarrow complete online player names.
        assertEquals(List.of("choose"), server.tabComplete(alice, "/stand ch"));
        assertEquals(List.of("killer_queen", "killer_queen_bites_the_dust"), server.tabComplete(alice, "/stand choose kil"));
        assertEquals(List.of("1", "2", "3", "4"), server.tabComplete(alice, "/stand ability "));
        assertEquals(List.of("Alice"), server.tabComplete(alice, "/stand hedoor A"));
        assertEquals(List.of("random"), server.tabComplete(alice, "/standssmp r"));
        assertEquals(List.of("true"), server.tabComplete(alice, "/standssmp random t"));
        assertEquals(List.of("soft_and_wet"), server.tabComplete(alice, "/standssmp disable so"));
        assertEquals(List.of("Alice"), server.tabComplete(alice, "/requiemarrow "));
    }
}
