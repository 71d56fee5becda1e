/*
 * Runs a server plugin that gives each player one Stand type with a level, XP, skill points,
 * cooldowns and timed states, and turns commands, item right-clicks and combat events into Stand
 * moves. Per-player state lives in the players map, which is filled lazily by data() and saved to
 * the main config under "players". Moves enter through useMove, which checks the player, charges
 * the cooldown and then dispatches to per-move or per-Stand effect methods. Those methods share
 * helpers for damage scaling, targeting and particles. A repeating task keeps one invulnerable
 * armor stand beside every summoned player as the Stand's visual. Custom items (controller, discs,
 * Requiem Arrow, memory disc) are told apart only by persistent-data markers.
 */
package com.example.mypaperplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as plugin entry point, event listener and command executor at once, so onEnable registers
 * this same instance in all three roles.
 */
public final class MyPaperPlugin extends JavaPlugin implements Listener, TabExecutor {
    /**
     * Parses every chat message sent through msg and the broadcasts; the strings use MiniMessage
     * tags such as <red>, not legacy colour codes.
     */
    private final MiniMessage mm = MiniMessage.miniMessage();
    /**
     * Holds Stand state per player UUID, created on first data() call and kept after the player
     * quits, so savePlayers writes everyone seen since the plugin was enabled.
     */
    private final Map<UUID, StandPlayerData> players = new HashMap<>();
    /**
     * Holds one StandDefinition per StandType, built once in onEnable; every lookup of passive,
     * actives, cooldowns and texts goes through this map.
     */
    private final Map<StandType, StandDefinition> stands = new EnumMap<>(StandType.class);
    /**
     * Maps each player to their live visual armor stand; spawnOrRefreshStandVisual and
     * removeStandVisual keep at most one entry per player.
     */
    private final Map<UUID, ArmorStand> standVisuals = new HashMap<>();
    /**
     * Holds the move each player's controller fires, only in memory, so it resets to HEAVY after a
     * restart.
     */
    private final Map<UUID, MoveType> controllerModes = new HashMap<>();
    private final Random random = new Random();

    /**
     * These keys tag custom items and entities in persistent data, and their presence is the only
     * test used to recognise them; they must be set before any item is built or checked.
     */
    private NamespacedKey requiemArrowKey;
    private NamespacedKey standDiscKey;
    private NamespacedKey standControllerKey;
    private NamespacedKey weatherMemoryDiscKey;
    private NamespacedKey standVisualKey;

    @Override
    public void onEnable() {
        // Keys are created first, because the later steps and every handler build or test tagged
        // items.
        requiemArrowKey = new NamespacedKey(this, "requiem_arrow");
        standDiscKey = new NamespacedKey(this, "stand_disc");
        standControllerKey = new NamespacedKey(this, "stand_controller");
        weatherMemoryDiscKey = new NamespacedKey(this, "weather_memory_disc");
        standVisualKey = new NamespacedKey(this, "stand_visual");
        // Builds all Stand definitions before any GUI, disc or move can ask for one.
        for (StandType type : StandType.values()) {
            stands.put(type, StandDefinition.create(type));
        }
        // Writes the bundled default config when none exists, so loadPlayers and the many
        // getConfig reads find their keys.
        saveDefaultConfig();
        loadPlayers();
        getServer().getPluginManager().registerEvents(this, this);
        // Starts the visual task only after players are loaded, since the task reads summoned
        // state through data().
        startStandVisualTask();

        // getCommand returns null for a command missing from the plugin description, so each
        // registration is skipped rather than failing enable.
        PluginCommand standCommand = getCommand("stand");
        if (standCommand != null) {
            standCommand.setExecutor(this);
            standCommand.setTabCompleter(this);
        }
        PluginCommand arrowCommand = getCommand("requiemarrow");
        if (arrowCommand != null) {
            arrowCommand.setExecutor(this);
            arrowCommand.setTabCompleter(this);
        }
        PluginCommand smpCommand = getCommand("standssmp");
        if (smpCommand != null) {
            smpCommand.setExecutor(this);
            smpCommand.setTabCompleter(this);
        }
        getLogger().info("JoJo Stands V6 enabled with " + StandType.values().length + " stands.");
    }

    @Override
    public void onDisable() {
        savePlayers();
        // Visual armor stands are real world entities and would otherwise stay behind after the
        // plugin stops.
        removeAllStandVisuals();
        Bukkit.getScheduler().cancelTasks(this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        data(player);
        if (getConfig().getBoolean("smp.started", false)) {
            giveControllerIfMissing(player);
            // A random Stand is given only to players without one, so rejoining never rerolls an
            // existing choice.
            if (getConfig().getBoolean("smp.random-stand", false) && !data(player).hasStand()) {
                assignRandomStand(player, true);
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        removeStandVisual(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // The skill tree and Heaven's Door books are display only, so every click in them is
        // cancelled and nothing else happens.
        if (title.startsWith("Stand Tree:") || title.startsWith("Heaven's Door:")) {
            event.setCancelled(true);
            return;
        }
        if (!title.equals("JoJo Stand List")) {
            return;
        }
        // All clicks in the Stand list are cancelled before any check, so items can never be taken
        // out even when the click is ignored.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) {
            return;
        }
        // Only Stand disc items carry this key; the help star in the GUI has none, so clicking it
        // does nothing.
        String standKey = clicked.getItemMeta().getPersistentDataContainer().get(standDiscKey, PersistentDataType.STRING);
        if (standKey == null) {
            return;
        }
        // A GUI click equips and summons at once, going through the same canChooseStand rules as
        // the chat command.
        StandType.fromInput(standKey).ifPresent(type -> {
            equipStand(player, type, true);
            player.closeInventory();
        });
    }

    @EventHandler
    public void onRequiemArrowUse(PlayerInteractEvent event) {
        // Empty-hand clicks have no item, and the null check here also covers isRequiemArrow,
        // which reads the item type without a null test.
        if (event.getItem() == null) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Player player = event.getPlayer();
        if (isWeatherMemoryDisc(event.getItem())) {
            event.setCancelled(true);
            useWeatherMemoryDisc(player, event.getHand());
            return;
        }
        // Right-click fires the selected move and sneak-right-click steps forward one mode; a
        // controller use passes no target, so actives pick the nearest one.
        if (isStandController(event.getItem())) {
            event.setCancelled(true);
            if (player.isSneaking()) {
                cycleControllerMode(player, 1);
            } else {
                useMove(player, controllerMode(player), null);
            }
            return;
        }
        if (isStandDisc(event.getItem())) {
            event.setCancelled(true);
            // The disc stores the Stand key as a string; a missing key becomes an empty string,
            // which fromInput is left to reject.
            String standKey = event.getItem().getItemMeta().getPersistentDataContainer().get(standDiscKey, PersistentDataType.STRING);
            StandType.fromInput(standKey == null ? "" : standKey).ifPresent(type -> equipStand(player, type, true));
            return;
        }
        if (!isRequiemArrow(event.getItem())) {
            return;
        }
        event.setCancelled(true);
        // The Requiem Arrow works only on a Stand with a configured evolution, see
        // requiemEvolution.
        StandPlayerData data = data(player);
        if (!data.hasStand()) {
            msg(player, "<red>You need a Stand before using the Requiem Arrow.</red>");
            return;
        }
        Optional<StandType> evolved = requiemEvolution(data.standType());
        if (evolved.isEmpty()) {
            msg(player, "<gray>The arrow rejects <yellow>" + data.standType().displayName() + "</yellow>. No Requiem evolution is configured.</gray>");
            return;
        }
        data.standType(evolved.get());
        // Evolving lifts the level to at least 20, the level that ultimates and awakening need; a
        // level-12 Stand becomes 20, a level-25 one stays 25.
        data.level(Math.max(data.level(), 20));
        data.skillPoints(data.skillPoints() + 3);
        data.summoned(true);
        // The old visual is removed first so spawnOrRefreshStandVisual builds a new one with the
        // evolved type's name and gear.
        removeStandVisual(player);
        spawnOrRefreshStandVisual(player);
        // One arrow is taken from the hand that used it.
        removeOneItem(player, event.getHand());
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0), 100, 1, 1, 1, 0.2);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
        msg(player, "<gold>The Requiem Arrow pierces your Stand! You obtained <yellow>" + evolved.get().displayName() + "</yellow>.</gold>");
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player victim) {
            StandPlayerData victimData = data(victim);
            // cooldownRemaining is read in milliseconds (showCooldowns divides it by 1000), so the
            // cut applies only while more than 3500 of BLOCK's cooldown is left, tying it to a
            // recent block; 10 damage becomes 4.5.
            if (victimData.summoned() && victimData.cooldownRemaining(MoveType.BLOCK) > 3500) {
                event.setDamage(event.getDamage() * 0.45);
                victim.getWorld().spawnParticle(Particle.CRIT, victim.getLocation().add(0, 1, 0), 15, 0.4, 0.6, 0.4, 0.05);
            }
            // An awakened GOLD_EXPERIENCE_REQUIEM slows any living attacker for 60 ticks at
            // amplifier 1; non-living damagers such as projectiles are skipped.
            if (victimData.awakened() && victimData.standType() == StandType.GOLD_EXPERIENCE_REQUIEM && event.getDamager() instanceof LivingEntity attacker) {
                attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
            }
        }

        if (event.getDamager() instanceof Player damager) {
            StandPlayerData damagerData = data(damager);
            // The flat +1.5 is added after any block cut, so a blocked 10-damage hit from an
            // awakened player ends at 4.5 + 1.5 = 6.0.
            if (damagerData.summoned() && damagerData.awakened()) {
                event.setDamage(event.getDamage() + 1.5);
            }
        }
    }

    @EventHandler
    public void onPlayerKill(PlayerDeathEvent event) {
        Player victim = event.getEntity();

        // Controllers are Stand infrastructure, not loot.
        boolean hadController = event.getDrops().removeIf(this::isStandController);
        if (hadController || hasStandController(victim)) {
            // The one-tick delay lets the death finish before giveControllerIfMissing checks the
            // inventory; it skips players who already hold one, so keep-inventory deaths get no
            // duplicate.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                if (victim.isOnline()) {
                    giveControllerIfMissing(victim);
                }
            }, 1L);
        }

        Player killer = victim.getKiller();
        // Suicides and deaths with no player killer give no XP.
        if (killer == null || killer.equals(victim)) {
            return;
        }
        StandPlayerData data = data(killer);
        if (!data.hasStand()) {
            return;
        }
        // With the default 35 XP per kill, a level-1 Stand needing 100 XP levels up on its third
        // kill.
        int gained = getConfig().getInt("leveling.xp-per-player-kill", 35);
        data.addXp(gained);
        msg(killer, "<gold>Stand XP +" + gained + "</gold> <gray>for defeating " + victim.getName() + ".</gray>");
        handleLevelUps(killer, data);
        StandPlayerData victimData = data(victim);
        if (victimData.standType() == StandType.WHITESNAKE) {
            double chance = getConfig().getDouble("drops.weather-memory-disc-from-whitesnake-chance", 0.01);
            // nextDouble is in [0, 1), so a chance of 0.01 drops the memory disc in about one
            // Whitesnake death in a hundred; 0 never drops and 1 always does.
            if (random.nextDouble() < chance) {
                victim.getWorld().dropItemNaturally(victim.getLocation(), weatherMemoryDisc());
                Bukkit.broadcast(mm.deserialize("<white><bold>Whitesnake's Memory DISC dropped!</bold></white> <aqua>Weather Report's memories have returned to the world...</aqua>"));
            }
        }
        // Saved only on the path where the killer had a Stand; earlier returns skip the write.
        savePlayers();
    }


    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // Waits five ticks after respawn so the player stands in the new world and location before
        // items and visuals are handled.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            Player player = event.getPlayer();
            if (getConfig().getBoolean("smp.started", false)) {
                giveControllerIfMissing(player);
            }
            StandPlayerData data = data(player);
            // Only a summoned Stand gets its visual back; a despawned one stays hidden.
            if (data.hasStand() && data.summoned()) {
                spawnOrRefreshStandVisual(player);
            }
        }, 5L);
    }

    @EventHandler
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        ArmorStand stand = event.getRightClicked();
        // Stand visuals carry a persistent-data marker; manipulating them is blocked so players
        // cannot strip the armour or hand item off them.
        if (isStandVisual(stand)) {
            event.setCancelled(true);
            msg(event.getPlayer(), "<red>You cannot interact with Stand visuals.</red>");
        }
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // Pressing the swap key with a controller in either hand cycles the mode instead of
        // swapping; sneaking reverses the direction.
        if (isStandController(player.getInventory().getItemInMainHand()) || isStandController(player.getInventory().getItemInOffHand())) {
            event.setCancelled(true);
            cycleControllerMode(player, player.isSneaking() ? -1 : 1);
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // These two commands are routed before the player check so the console can run them, while
        // all /stand subcommands need a player.
        if (command.getName().equalsIgnoreCase("requiemarrow")) {
            return requiemArrowCommand(sender, args);
        }
        if (command.getName().equalsIgnoreCase("standssmp")) {
            return standsSmpCommand(sender, args);
        }
        if (!(sender instanceof Player player)) {
            msg(sender, "<red>Only players can use Stand commands.</red>");
            return true;
        }
        if (args.length == 0) {
            help(player);
            return true;
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        // Subcommands are matched in lower case and several aliases share a branch; every branch
        // returns true, so the server never prints the registered usage text.
        switch (sub) {
            case "help" -> help(player);
            case "list" -> listStands(player);
            case "gui", "menu" -> openStandListGui(player);
            case "controller", "control" -> {
                // addItem drops nothing when the inventory is full; any leftover stack it returns
                // is ignored here.
                player.getInventory().addItem(standController(player));
                msg(player, "<green>Stand Controller V6 music disc added. Right-click to use, sneak-right-click or swap hand to change move.</green>");
            }
            case "item", "disc" -> giveStandDiscCommand(player, args);
            case "choose", "set" -> chooseStand(player, joinArgs(args, 1));
            case "summon" -> summon(player, true);
            case "despawn" -> summon(player, false);
            case "info" -> standInfo(player);
            case "level" -> levelCommand(player, args);
            case "skilltree", "tree" -> openSkillTree(player);
            case "ability", "active" -> activeCommand(player, args);
            case "ultimate", "ult" -> useMove(player, MoveType.ULTIMATE, null);
            case "barrage" -> useMove(player, MoveType.BARRAGE, null);
            case "heavy", "punch" -> useMove(player, MoveType.HEAVY, null);
            case "dodge" -> useMove(player, MoveType.DODGE, null);
            case "block", "blocking" -> useMove(player, MoveType.BLOCK, null);
            case "jump", "standjump" -> useMove(player, MoveType.STAND_JUMP, null);
            case "rush", "standrush" -> useMove(player, MoveType.STAND_RUSH, null);
            case "awaken", "awakening" -> useMove(player, MoveType.AWAKENING, null);
            case "cooldowns", "cd" -> showCooldowns(player);
            case "heavendoor", "hedoor", "book" -> heavenDoorCommand(player, args);
            default -> msg(player, "<red>Unknown Stand command. Use <yellow>/stand help</yellow>.</red>");
        }
        return true;
    }

    /**
     * Gives a Requiem Arrow to the named online player or, with no argument, to the sender;
     * console callers must name a player.
     */
    private boolean requiemArrowCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jojo.requiemarrow")) {
            msg(sender, "<red>You do not have permission.</red>");
            return true;
        }
        Player target;
        if (args.length > 0) {
            // getPlayerExact matches the full name only, ignoring case, so partial names are
            // reported as not found.
            target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                msg(sender, "<red>Player not found.</red>");
                return true;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            msg(sender, "<red>Console usage: /requiemarrow <player></red>");
            return true;
        }
        target.getInventory().addItem(requiemArrow());
        msg(target, "<gold>You received a Requiem Arrow. Right-click to evolve a compatible Stand.</gold>");
        if (!sender.equals(target)) msg(sender, "<green>Gave a Requiem Arrow to " + target.getName() + ".</green>");
        return true;
    }

    private boolean standsSmpCommand(CommandSender sender, String[] args) {
        // Handles SMP administration; every subcommand changes config and saves it right away so
        // the state survives a restart.
        if (!sender.hasPermission("jojo.smp")) {
            msg(sender, "<red>You do not have permission.</red>");
            return true;
        }
        if (args.length == 0) {
            msg(sender, "<gold>JoJoStandsV6 SMP:</gold> <yellow>/standssmp start</yellow>, <yellow>/standssmp stop</yellow>, <yellow>/standssmp random <true|false></yellow>, <yellow>/standssmp disable/enable <stand></yellow>, <yellow>/standssmp controller [player]</yellow>");
            return true;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "start" -> {
                // The started flag is set before the loop, so the openStandListGui call below
                // passes canViewStands for players without a Stand.
                getConfig().set("smp.started", true);
                saveConfig();
                boolean randomMode = getConfig().getBoolean("smp.random-stand", false);
                for (Player online : Bukkit.getOnlinePlayers()) {
                    giveControllerIfMissing(online);
                    if (randomMode && !data(online).hasStand()) {
                        assignRandomStand(online, true);
                    } else if (!data(online).hasStand()) {
                        msg(online, "<gold>The Stand SMP has started!</gold> <yellow>Use /stand gui to choose your first Stand.</yellow>");
                        openStandListGui(online);
                    }
                }
                Bukkit.broadcast(mm.deserialize("<gold><bold>JoJoStandsV6 SMP started!</bold></gold> <gray>Random mode: " + randomMode + ".</gray>"));
            }
            case "stop" -> {
                getConfig().set("smp.started", false);
                saveConfig();
                Bukkit.broadcast(mm.deserialize("<red>JoJoStandsV6 SMP choosing phase stopped.</red>"));
            }
            case "random" -> {
                if (args.length < 2) {
                    msg(sender, "<red>Usage: /standssmp random <true|false></red>");
                    return true;
                }
                // parseBoolean gives true only for "true" in any case, so any other word turns
                // random mode off.
                boolean randomMode = Boolean.parseBoolean(args[1]);
                getConfig().set("smp.random-stand", randomMode);
                saveConfig();
                msg(sender, "<green>Random Stand selection set to " + randomMode + ".</green>");
            }
            case "disable" -> {
                if (args.length < 2) {
                    msg(sender, "<red>Usage: /standssmp disable <stand></red>");
                    return true;
                }
                Optional<StandType> type = StandType.fromInput(joinArgs(args, 1));
                if (type.isEmpty()) {
                    msg(sender, "<red>Unknown Stand.</red>");
                    return true;
                }
                // The list is stored by each type's canonical key and never gets the same key
                // twice, whatever spelling was typed.
                List<String> disabled = new ArrayList<>(getConfig().getStringList("disabled-stands"));
                if (!disabled.contains(type.get().key())) disabled.add(type.get().key());
                getConfig().set("disabled-stands", disabled);
                saveConfig();
                msg(sender, "<green>Disabled Stand for non-staff: <yellow>" + type.get().displayName() + "</yellow>.</green>");
            }
            case "enable" -> {
                if (args.length < 2) {
                    msg(sender, "<red>Usage: /standssmp enable <stand></red>");
                    return true;
                }
                Optional<StandType> type = StandType.fromInput(joinArgs(args, 1));
                if (type.isEmpty()) {
                    msg(sender, "<red>Unknown Stand.</red>");
                    return true;
                }
                List<String> disabled = new ArrayList<>(getConfig().getStringList("disabled-stands"));
                // Every entry that resolves to the same type is removed, so entries stored under
                // other accepted spellings go too.
                disabled.removeIf(value -> StandType.fromInput(value).map(found -> found == type.get()).orElse(false));
                getConfig().set("disabled-stands", disabled);
                saveConfig();
                msg(sender, "<green>Enabled Stand: <yellow>" + type.get().displayName() + "</yellow>.</green>");
            }
            case "disabled" -> {
                // Prints the entries as stored, without resolving them to display names.
                String disabled = getConfig().getStringList("disabled-stands").isEmpty() ? "none" : String.join(", ", getConfig().getStringList("disabled-stands"));
                msg(sender, "<gray>Disabled Stands: <yellow>" + disabled + "</yellow></gray>");
            }
            case "controller", "item" -> {
                // With a name the target must be online; without one the sender must be a player,
                // so console needs a name.
                Player target = args.length >= 2 ? Bukkit.getPlayerExact(args[1]) : (sender instanceof Player player ? player : null);
                if (target == null) {
                    msg(sender, "<red>Player not found. Console usage: /standssmp controller <player></red>");
                    return true;
                }
                target.getInventory().addItem(standController(target));
                msg(target, "<green>You received a Stand Controller V6 music disc.</green>");
                if (!sender.equals(target)) msg(sender, "<green>Gave Stand Controller V6 to " + target.getName() + ".</green>");
            }
            default -> msg(sender, "<red>Unknown command. Use /standssmp start.</red>");
        }
        return true;
    }

    /**
     * Prints the command summary, one message per line.
     */
    private void help(Player player) {
        msg(player, "<gold><bold>JoJo Stands V6</bold></gold> <gray>- commands</gray>");
        msg(player, "<yellow>/stand list</yellow> <gray>- list all stands in chat</gray>");
        msg(player, "<yellow>/stand gui</yellow> <gray>- open a GUI with Stand items, descriptions, and click-to-summon</gray>");
        msg(player, "<yellow>/stand item <stand></yellow> <gray>- get a reusable Stand Disc item</gray>");
        msg(player, "<yellow>/stand controller</yellow> <gray>- get the V6 ability controller item</gray>");
        msg(player, "<yellow>/stand choose <stand></yellow> <gray>- choose your first stand</gray>");
        msg(player, "<yellow>/stand summon</yellow>, <yellow>/stand despawn</yellow>");
        msg(player, "<yellow>/stand ability 1-4</yellow>, <yellow>/stand ultimate</yellow>");
        msg(player, "<yellow>/stand barrage/heavy/dodge/block/jump/rush/awaken</yellow>");
        msg(player, "<yellow>/stand skilltree</yellow>, <yellow>/stand cooldowns</yellow>");
        msg(player, "<yellow>/stand hedoor <player></yellow> <gray>- Heaven's Door book GUI/read/disable/effects</gray>");
    }

    private void listStands(Player player) {
        // Uses the same viewing rule as the GUI; see canViewStands.
        if (!canViewStands(player)) {
            msg(player, "<red>Only staff can view the Stand list right now.</red>");
            return;
        }
        // The joining string closes the aqua tag and reopens it after a grey comma, so only the
        // names show in aqua.
        String names = availableStands().stream().map(StandType::displayName).collect(Collectors.joining("<gray>,</gray> <aqua>"));
        msg(player, "<aqua>" + names + "</aqua>");
    }

    /**
     * Chosen through chat the Stand is equipped but not summoned; the player then uses /stand
     * summon.
     */
    private void chooseStand(Player player, String input) {
        if (input.isBlank()) {
            msg(player, "<red>Usage: /stand choose <stand name></red>");
            return;
        }
        Optional<StandType> type = StandType.fromInput(input);
        if (type.isEmpty()) {
            msg(player, "<red>Unknown stand. Use <yellow>/stand list</yellow> or <yellow>/stand gui</yellow>.</red>");
            return;
        }
        equipStand(player, type.get(), false);
    }

    /**
     * Central path for GUI, disc and chat choices: checks the rules, stores the type, and makes
     * sure the level is at least 1 for a first Stand.
     */
    private void equipStand(Player player, StandType type, boolean summonNow) {
        StandPlayerData data = data(player);
        if (!canChooseStand(player, data, type)) {
            return;
        }
        data.standType(type);
        data.level(Math.max(data.level(), 1));
        data.summoned(summonNow);
        // Saved before any visual work, so the choice is on disk even if spawning the visual
        // throws.
        savePlayers();
        // The old visual is always removed, so a type change never leaves the previous Stand's
        // armor stand behind, even when not summoning.
        removeStandVisual(player);
        if (summonNow) {
            spawnOrRefreshStandVisual(player);
            player.getWorld().spawnParticle(Particle.END_ROD, player.getLocation().add(0, 1, 0), 45, 0.6, 0.9, 0.6, 0.06);
            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.9f, 1.2f);
            msg(player, "<green>You equipped and summoned <yellow>" + type.displayName() + "</yellow>.</green>");
        } else {
            msg(player, "<green>Your Stand is now <yellow>" + type.displayName() + "</yellow>. Use <yellow>/stand summon</yellow>.</green>");
        }
    }

    /**
     * The checks run in a fixed order: a disabled type blocks non-staff, staff pass everything
     * else, a locked Stand allows only re-equipping itself, and then the start and random-mode
     * rules apply.
     */
    private boolean canChooseStand(Player player, StandPlayerData data, StandType requested) {
        if (isStandDisabled(requested) && !isStaff(player)) {
            msg(player, "<red><yellow>" + requested.displayName() + "</yellow> is disabled on this server.</red>");
            return false;
        }
        if (isStaff(player)) {
            return true;
        }
        // With the lock on, choosing the Stand already held still passes, so the disc or GUI can
        // re-summon it without a type change.
        if (getConfig().getBoolean("security.prevent-non-op-stand-changing", true) && data.hasStand()) {
            if (data.standType() == requested) {
                return true;
            }
            msg(player, "<red>You already chose <yellow>" + data.standType().displayName() + "</yellow>. Non-OP players cannot change Stands.</red>");
            return false;
        }
        if (getConfig().getBoolean("smp.require-start-to-choose", true) && !getConfig().getBoolean("smp.started", false)) {
            msg(player, "<red>The Stand SMP has not started yet. Wait for <yellow>/standssmp start</yellow>.</red>");
            return false;
        }
        if (getConfig().getBoolean("smp.random-stand", false)) {
            msg(player, "<red>This SMP is set to random Stands. You cannot manually choose.</red>");
            return false;
        }
        return true;
    }

    /**
     * Staff means operator or holder of jojo.admin; staff ignore disabled Stands and every
     * choosing rule.
     */
    private boolean isStaff(Player player) {
        return player.isOp() || player.hasPermission("jojo.admin");
    }

    /**
     * With viewing restricted, non-staff see the list only during a started SMP and only while
     * they have no Stand yet.
     */
    private boolean canViewStands(Player player) {
        if (isStaff(player)) return true;
        if (!getConfig().getBoolean("security.prevent-non-op-viewing-stands", true)) return true;
        StandPlayerData data = data(player);
        return getConfig().getBoolean("smp.started", false) && !data.hasStand();
    }

    /**
     * Each config entry is resolved through fromInput, so any accepted spelling disables the type
     * and entries that resolve to nothing are ignored.
     */
    private boolean isStandDisabled(StandType type) {
        return getConfig().getStringList("disabled-stands").stream()
                .anyMatch(value -> StandType.fromInput(value).map(found -> found == type).orElse(false));
    }

    /**
     * Keeps enum declaration order, which sets the order of the list, the GUI slots and the random
     * pool.
     */
    private List<StandType> availableStands() {
        return Arrays.stream(StandType.values())
                .filter(type -> !isStandDisabled(type))
                .toList();
    }

    private void giveStandDiscCommand(Player player, String[] args) {
        // Disc creation is tied to the viewing restriction rather than to the SMP phase; with the
        // restriction on, only staff get discs.
        if (!isStaff(player) && getConfig().getBoolean("security.prevent-non-op-viewing-stands", true)) {
            msg(player, "<red>Only staff can create/view Stand Disc items right now.</red>");
            return;
        }
        if (args.length < 2) {
            msg(player, "<red>Usage: /stand item <stand name></red>");
            return;
        }
        Optional<StandType> type = StandType.fromInput(joinArgs(args, 1));
        if (type.isEmpty()) {
            msg(player, "<red>Unknown stand. Use <yellow>/stand gui</yellow> to browse them.</red>");
            return;
        }
        if (isStandDisabled(type.get()) && !isStaff(player)) {
            msg(player, "<red>That Stand is disabled on this server.</red>");
            return;
        }
        player.getInventory().addItem(standDisc(type.get()));
        msg(player, "<green>Added a <yellow>" + type.get().displayName() + " Stand Disc</yellow>. Right-click it to equip and summon.</green>");
    }

    /**
     * Lays the discs out in the first five rows of a six-row chest and puts a help item in the
     * centre of the bottom row.
     */
    private void openStandListGui(Player player) {
        if (!canViewStands(player)) {
            msg(player, "<red>Only staff can view the Stand GUI right now.</red>");
            return;
        }
        Inventory inv = Bukkit.createInventory(null, 54, "JoJo Stand List");
        int slot = 0;
        for (StandType type : availableStands()) {
            // Slots 0 to 44 hold discs; any available Stands past the 45th are left out so they
            // never cover the bottom row.
            if (slot >= 45) break;
            inv.setItem(slot++, standDisc(type));
        }
        ItemStack help = named(Material.NETHER_STAR, ChatColor.GOLD + "How this GUI works", List.of(
                ChatColor.GRAY + "Click any Stand item to choose and summon it.",
                ChatColor.GRAY + "Each item shows passive, 4 abilities, ultimate,",
                ChatColor.GRAY + "and awakening info in the lore.",
                ChatColor.YELLOW + "You can also use /stand item <stand>."
        ));
        // Slot 49 is the middle of the bottom row; the help star has no disc key, so clicking it
        // is ignored.
        inv.setItem(49, help);
        player.openInventory(inv);
    }

    /**
     * Summons or despawns depending on the flag; the summoned flag read by useMove and the visual
     * task is set before the visual changes.
     */
    private void summon(Player player, boolean summon) {
        StandPlayerData data = data(player);
        if (!requireStand(player, data)) return;
        data.summoned(summon);
        if (summon) {
            spawnOrRefreshStandVisual(player);
        } else {
            removeStandVisual(player);
        }
        player.getWorld().spawnParticle(summon ? Particle.END_ROD : Particle.SMOKE, player.getLocation().add(0, 1, 0), 35, 0.5, 0.8, 0.5, 0.05);
        player.playSound(player.getLocation(), summon ? Sound.ENTITY_ENDERMAN_TELEPORT : Sound.BLOCK_FIRE_EXTINGUISH, 0.8f, 1.2f);
        msg(player, summon ? "<green>Stand summoned: <yellow>" + data.standType().displayName() + "</yellow>.</green>" : "<gray>Stand despawned.</gray>");
    }

    private void standInfo(Player player) {
        StandPlayerData data = data(player);
        if (!requireStand(player, data)) return;
        // Assumes the stands map has every type, which onEnable ensures.
        StandDefinition def = stands.get(data.standType());
        msg(player, "<gold>Stand:</gold> <yellow>" + def.type().displayName() + "</yellow> <gray>| Level " + data.level() + " | XP " + data.xp() + "/" + xpNeeded(data.level()) + " | SP " + data.skillPoints() + "</gray>");
        msg(player, "<green>Passive:</green> <gray>" + def.passive() + "</gray>");
        // Abilities are numbered from 1 to match /stand ability.
        for (int i = 0; i < def.actives().size(); i++) {
            msg(player, "<aqua>Ability " + (i + 1) + ":</aqua> <gray>" + def.actives().get(i) + "</gray>");
        }
        msg(player, "<light_purple>Ultimate:</light_purple> <gray>" + def.ultimate() + "</gray>");
        msg(player, "<red>Awakening:</red> <gray>" + def.awakening() + "</gray>");
    }

    /**
     * Without staff rights, or with a different second argument, the command only shows level and
     * XP.
     */
    private void levelCommand(Player player, String[] args) {
        StandPlayerData data = data(player);
        if (!requireStand(player, data)) return;
        if (args.length >= 3 && args[1].equalsIgnoreCase("set") && player.hasPermission("jojo.admin")) {
            try {
                int newLevel = Integer.parseInt(args[2]);
                // The new level is stored as parsed, with no bounds applied here, and each use
                // adds one skill point.
                data.level(newLevel);
                data.skillPoints(data.skillPoints() + 1);
                msg(player, "<green>Level set to " + data.level() + ".</green>");
            } catch (NumberFormatException ex) {
                msg(player, "<red>Invalid number.</red>");
            }
            return;
        }
        msg(player, "<yellow>Stand Level:</yellow> <white>" + data.level() + "</white> <gray>| XP " + data.xp() + "/" + xpNeeded(data.level()) + " | Skill Points: " + data.skillPoints() + "</gray>");
        msg(player, "<gray>Gain XP from player kills. Admin: /stand level set <number></gray>");
    }

    /**
     * Reads an ability number and an optional target name; an unknown name gives a null target, so
     * the move falls back to the nearest one.
     */
    private void activeCommand(Player player, String[] args) {
        if (args.length < 2) {
            msg(player, "<red>Usage: /stand ability <1-4> [target]</red>");
            return;
        }
        try {
            int number = Integer.parseInt(args[1]);
            Player target = args.length >= 3 ? Bukkit.getPlayerExact(args[2]) : null;
            useMove(player, MoveType.active(number), target);
        } catch (IllegalArgumentException ex) {
            msg(player, "<red>Ability must be 1, 2, 3, or 4.</red>");
        }
    }

    /**
     * Every move goes through these checks in order: has an allowed Stand, is summoned, is not
     * disabled, is off cooldown; only then is the cooldown charged and the move run.
     */
    private void useMove(Player player, MoveType move, @Nullable Player suppliedTarget) {
        StandPlayerData data = data(player);
        if (!requireStand(player, data)) return;
        if (!data.summoned()) {
            msg(player, "<red>Summon your Stand first with <yellow>/stand summon</yellow>.</red>");
            return;
        }
        if (data.disabled()) {
            msg(player, "<red>Your abilities are temporarily disabled by Heaven's Door/Whitesnake-like control.</red>");
            return;
        }
        if (data.onCooldown(move)) {
            // Remaining milliseconds become seconds by whole division plus one, so 1500 ms shows
            // 2s and 200 ms shows 1s.
            msg(player, "<red>" + capitalize(move.label()) + " cooldown: " + (data.cooldownRemaining(move) / 1000 + 1) + "s.</red>");
            return;
        }
        StandDefinition def = stands.get(data.standType());
        // Moves without a configured cooldown get 10.
        int cooldown = def.cooldowns().getOrDefault(move, 10);
        // Awakening cuts other moves by 3, never below 2: 10 becomes 7, 4 becomes 2, 3 becomes 2;
        // the AWAKENING cooldown itself is never cut.
        if (data.awakened() && move != MoveType.AWAKENING) cooldown = Math.max(2, cooldown - 3);
        // The cooldown is charged before the move runs, so it is used up even when the move stops
        // early, such as an ultimate below level 20 or Heaven's Door with no target.
        data.cooldown(move, cooldown);

        switch (move) {
            case ACTIVE_1, ACTIVE_2, ACTIVE_3, ACTIVE_4 -> useActive(player, suppliedTarget, move);
            case ULTIMATE -> useUltimate(player, suppliedTarget);
            case BARRAGE -> barrage(player);
            case HEAVY -> heavy(player);
            case DODGE -> dodge(player);
            case BLOCK -> block(player);
            case STAND_JUMP -> standJump(player);
            case STAND_RUSH -> standRush(player);
            case AWAKENING -> awaken(player);
        }
    }

    private void useActive(Player player, @Nullable Player suppliedTarget, MoveType move) {
        StandPlayerData data = data(player);
        // ACTIVE_1 to ACTIVE_4 map to indexes 0 to 3 of the definition's actives list, which is
        // the list the disc lore and /stand info print.
        int index = switch (move) {
            case ACTIVE_1 -> 0;
            case ACTIVE_2 -> 1;
            case ACTIVE_3 -> 2;
            case ACTIVE_4 -> 3;
            default -> 0;
        };
        StandDefinition def = stands.get(data.standType());
        // The list needs at least four entries, one for each active index.
        String abilityName = def.actives().get(index);
        // An explicit target takes priority when it stands in the same world within 10 blocks.
        // Otherwise the nearest other player within 10 blocks is used.
        boolean suppliedNearby = suppliedTarget != null && suppliedTarget.getWorld().equals(player.getWorld())
                && suppliedTarget.getLocation().distanceSquared(player.getLocation()) <= 10 * 10;
        Player playerTarget = suppliedNearby ? suppliedTarget : nearestPlayer(player, 10);

        // Heaven's Door actives work on player data, so they get only the player target and no mob
        // fallback.
        if (data.standType() == StandType.HEAVENS_DOOR) {
            heavensDoorActive(player, playerTarget, index);
            return;
        }

        // Other Stands fall back to the nearest living entity within 10 when no player is in
        // range, while playerTarget stays null for effects that need Stand data.
        useAnimeActive(player, playerTarget, playerTarget != null ? playerTarget : nearestLiving(player, 10), data.standType(), index, abilityName);
        msg(player, "<aqua>Used " + abilityName + ".</aqua>");
    }

    /**
     * Each index is a separate page action; with no player target nothing happens except the hint
     * message, though the cooldown is already spent.
     */
    private void heavensDoorActive(Player player, @Nullable Player target, int index) {
        if (target == null) {
            msg(player, "<red>Heaven's Door needs a nearby/player target. Try /stand ability " + (index + 1) + " <player></red>");
            return;
        }
        StandPlayerData targetData = data(target);
        switch (index) {
            case 0 -> {
                // Opens the read-only book for the caster; the target glows for 100 ticks, which
                // is 5 seconds.
                openHeavensDoorGui(player, target);
                target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 100, 0));
                msg(target, "<light_purple>Heaven's Door opens your pages!</light_purple>");
            }
            case 1 -> msg(player, "<gold>Reading " + target.getName() + ":</gold> <gray>HP " + Math.round(target.getHealth()) + "/" + Math.round(target.getMaxHealth()) + ", Food " + target.getFoodLevel() + ", Stand " + standName(targetData) + ", Level " + targetData.level() + ".</gray>");
            case 2 -> {
                // Sets the target's disable deadline 8000 ms from now, which useMove checks
                // through disabled() before any move.
                targetData.disabledUntil(System.currentTimeMillis() + 8000L);
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 120, 1));
                msg(player, "<green>Wrote: 'I cannot use Stand abilities' on " + target.getName() + " for 8 seconds.</green>");
                msg(target, "<red>Heaven's Door disabled your abilities for 8 seconds!</red>");
            }
            case 3 -> {
                target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 140, 0));
                target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 140, 0));
                msg(player, "<green>Applied a balanced page rewrite to " + target.getName() + ".</green>");
            }
        }
        player.getWorld().spawnParticle(Particle.END_ROD, target.getLocation().add(0, 1, 0), 30, 0.5, 0.8, 0.5, 0.1);
        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.4f);
    }

    /**
     * Each Stand maps indexes 0 to 3 to fixed helper calls; numbers are base damage before
     * scaledDamage, then effect duration in ticks and amplifier, where 20 ticks is one second.
     */
    private void useAnimeActive(Player player, @Nullable Player playerTarget, @Nullable LivingEntity target, StandType type, int index, String abilityName) {
        // The themed burst and sweep sound play for every active, whether or not a target exists.
        themedParticleBurst(player, type, 45);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.9f, 1.25f);
        // Helpers return quietly on a null target, so a move with nobody in range still plays its
        // effects and self buffs but hurts no one.
        switch (type) {
            case STONE_FREE -> {
                if (index == 0) launchShotAndHit(player, target, abilityName, 3.0, PotionEffectType.SLOWNESS, 40, 0);
                else if (index == 1) { affectNearby(player, 5.0, 1.5, PotionEffectType.SLOWNESS, 90, 1); player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 90, 0)); }
                else if (index == 2) { pullTarget(player, target); hitTarget(player, target, 3.5, PotionEffectType.SLOWNESS, 80, 1); }
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 60, 0)); player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 2)); affectNearby(player, 4.0, 2.5, PotionEffectType.WEAKNESS, 90, 0); }
            }
            case STICKY_FINGERS -> {
                if (index == 0) hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 50, 0);
                else if (index == 1) teleportForward(player, 6.0);
                else if (index == 2) affectNearby(player, 5.0, 2.5, PotionEffectType.SLOWNESS, 100, 2);
                else { affectNearby(player, 4.0, 3.0, PotionEffectType.WEAKNESS, 100, 1); player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 1)); }
            }
            case PURPLE_HAZE -> {
                if (index == 0) launchShotAndHit(player, target, abilityName, 3.5, PotionEffectType.POISON, 100, 1);
                else if (index == 1) affectNearby(player, 4.0, 2.0, PotionEffectType.POISON, 90, 0);
                else if (index == 2) affectNearby(player, 6.0, 3.0, PotionEffectType.POISON, 120, 1);
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 1)); player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0)); }
            }
            case WEATHER_REPORT -> {
                if (index == 0) { if (target != null) target.getWorld().strikeLightningEffect(target.getLocation()); hitTarget(player, target, 4.5, PotionEffectType.SLOWNESS, 60, 1); }
                else if (index == 1) { player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 120, 1)); player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation().add(0, 1, 0), 80, 1, 1, 1, 0.12); }
                else if (index == 2) { affectNearby(player, 6.0, 4.0, PotionEffectType.SLOWNESS, 80, 2); player.getWorld().strikeLightningEffect(player.getLocation().add(player.getLocation().getDirection().multiply(3))); }
                else affectNearby(player, 7.0, 1.5, PotionEffectType.BLINDNESS, 120, 0);
            }
            // Disabling needs playerTarget because only players have Stand data, while the hit
            // itself uses target and can land on a mob.
            case WHITESNAKE -> {
                if (index == 0) { disableTargetStand(player, playerTarget, 5000L); hitTarget(player, target, 2.0, PotionEffectType.WEAKNESS, 80, 0); }
                else if (index == 1) { disableTargetStand(player, playerTarget, 8000L); hitTarget(player, target, 2.0, PotionEffectType.SLOWNESS, 80, 1); }
                else if (index == 2) hitTarget(player, target, 3.5, PotionEffectType.POISON, 100, 0);
                else hitTarget(player, target, 2.0, PotionEffectType.BLINDNESS, 90, 0);
            }
            // Index 1 launches the target straight up at 1.2 before hitting it, so the slow lands
            // on an airborne target.
            case C_MOON -> {
                if (index == 0) { pullTarget(player, target); hitTarget(player, target, 3.0, PotionEffectType.LEVITATION, 35, 0); }
                else if (index == 1) { if (target != null) target.setVelocity(new org.bukkit.util.Vector(0, 1.2, 0)); hitTarget(player, target, 3.5, PotionEffectType.SLOWNESS, 70, 1); }
                else if (index == 2) hitTarget(player, target, 5.0, PotionEffectType.WEAKNESS, 80, 1);
                else affectNearby(player, 6.0, 3.0, PotionEffectType.LEVITATION, 35, 0);
            }
            case MADE_IN_HEAVEN -> {
                if (index == 0) { player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 3)); hitTarget(player, target, 3.5, PotionEffectType.SLOWNESS, 40, 1); }
                else if (index == 1) player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 160, 3));
                else if (index == 2) { player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 60, 0)); player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 4)); }
                else affectNearby(player, 7.0, 3.0, PotionEffectType.SLOWNESS, 120, 2);
            }
            // The four acts share one method that scales damage by act; see tuskActive.
            case TUSK_ACT_1, TUSK_ACT_2, TUSK_ACT_3, TUSK_ACT_4 -> tuskActive(player, target, type, index, abilityName);
            case D4C_LOVE_TRAIN -> {
                if (index == 0) teleportForward(player, 5.5);
                else if (index == 1) player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 140, 2));
                else if (index == 2) affectNearby(player, 5.0, 3.5, PotionEffectType.WEAKNESS, 90, 1);
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 180, 3)); affectNearby(player, 5.0, 2.0, PotionEffectType.SLOWNESS, 70, 1); }
            }
            case SOFT_AND_WET -> {
                if (index == 0) launchShotAndHit(player, target, abilityName, 3.0, PotionEffectType.SLOWNESS, 80, 0);
                else if (index == 1) hitTarget(player, target, 2.5, PotionEffectType.SLOWNESS, 120, 2);
                else if (index == 2) hitTarget(player, target, 2.0, PotionEffectType.BLINDNESS, 80, 0);
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 120, 1)); affectNearby(player, 4.0, 1.5, PotionEffectType.WEAKNESS, 70, 0); }
            }
            case SCARY_MONSTERS -> {
                if (index == 0) hitTarget(player, target, 4.5, PotionEffectType.WEAKNESS, 60, 0);
                else if (index == 1) { player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 120, 2)); player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 100, 2)); }
                else if (index == 2) affectNearby(player, 6.0, 2.5, PotionEffectType.WEAKNESS, 100, 1);
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 100, 1)); affectNearby(player, 5.0, 3.0, PotionEffectType.SLOWNESS, 70, 1); }
            }
            case CREAM -> {
                if (index == 0) { teleportForward(player, 7.0); affectNearby(player, 3.0, 4.5, PotionEffectType.BLINDNESS, 60, 0); }
                else if (index == 1) hitTarget(player, target, 5.5, PotionEffectType.BLINDNESS, 90, 0);
                else if (index == 2) { player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0)); player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1)); }
                else affectNearby(player, 5.0, 5.0, PotionEffectType.WEAKNESS, 100, 1);
            }
            case HIEROPHANT_GREEN -> {
                if (index == 0) launchShotAndHit(player, target, abilityName, 4.0, PotionEffectType.SLOWNESS, 50, 0);
                else if (index == 1) player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 120, 1));
                else if (index == 2) { pullTarget(player, target); hitTarget(player, target, 2.5, PotionEffectType.SLOWNESS, 120, 2); }
                else { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 160, 0)); player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 200, 0)); }
            }
            case HERMIT_PURPLE -> {
                if (index == 0) { pullTarget(player, target); hitTarget(player, target, 3.0, PotionEffectType.SLOWNESS, 80, 1); }
                else if (index == 1) { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0)); player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 200, 0)); }
                else if (index == 2) teleportForward(player, 4.0);
                else hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 80, 1);
            }
            case RED_HOT_CHILI_PEPPER -> {
                if (index == 0) { if (target != null) target.getWorld().strikeLightningEffect(target.getLocation()); hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 70, 0); }
                else if (index == 1) { teleportForward(player, 7.0); player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 3)); }
                else if (index == 2) player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 120, 1));
                else hitTarget(player, target, 3.0, PotionEffectType.SLOWNESS, 100, 2);
            }
            // The three acts use separate ability sets; see echoesActive.
            case ECHOES_ACT_1, ECHOES_ACT_2, ECHOES_ACT_3 -> echoesActive(player, target, type, index, abilityName);
            case HARVEST -> {
                // Index 1 also gives the caster one emerald on each use.
                if (index == 0) affectNearby(player, 4.0, 2.5, PotionEffectType.POISON, 60, 0);
                else if (index == 1) { player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 120, 2)); player.getInventory().addItem(new ItemStack(Material.EMERALD, 1)); }
                else if (index == 2) affectNearby(player, 5.0, 3.0, PotionEffectType.WEAKNESS, 90, 1);
                else affectNearby(player, 6.0, 2.0, PotionEffectType.SLOWNESS, 120, 2);
            }
            case BAD_COMPANY -> {
                if (index == 0) { launchShotAndHit(player, target, abilityName, 3.0, PotionEffectType.WEAKNESS, 40, 0); launchShotAndHit(player, target, abilityName, 2.0, PotionEffectType.WEAKNESS, 40, 0); }
                else if (index == 1) hitTarget(player, target, 5.0, PotionEffectType.SLOWNESS, 70, 1);
                else if (index == 2) { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 160, 0)); }
                else affectNearby(player, 6.0, 4.0, PotionEffectType.SLOWNESS, 80, 1);
            }
            case HIGHWAY_STAR -> {
                if (index == 0) { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0)); hitTarget(player, target, 2.0, PotionEffectType.SLOWNESS, 80, 1); }
                else if (index == 1) { hitTarget(player, target, 3.5, PotionEffectType.WEAKNESS, 80, 1); player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 80, 1)); }
                else if (index == 2) { player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 140, 3)); teleportForward(player, 5.0); }
                else affectNearby(player, 5.0, 2.5, PotionEffectType.SLOWNESS, 120, 2);
            }
            case AEROSMITH -> {
                if (index == 0) launchShotAndHit(player, target, abilityName, 4.0, PotionEffectType.WEAKNESS, 60, 0);
                else if (index == 1) { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0)); player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 200, 0)); }
                else if (index == 2) affectNearby(player, 5.0, 5.0, PotionEffectType.SLOWNESS, 70, 1);
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 2)); affectNearby(player, 4.0, 3.0, PotionEffectType.WEAKNESS, 70, 0); }
            }
            case SEX_PISTOLS -> {
                if (index == 0) launchShotAndHit(player, target, abilityName, 4.5, PotionEffectType.WEAKNESS, 60, 0);
                else if (index == 1) hitTarget(player, target, 3.5, PotionEffectType.SLOWNESS, 80, 1);
                else if (index == 2) { launchShotAndHit(player, target, abilityName, 2.5, PotionEffectType.SLOWNESS, 50, 0); affectNearby(player, 4.0, 2.0, PotionEffectType.WEAKNESS, 50, 0); }
                else player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 120, 1));
            }
            case SPICE_GIRL -> {
                if (index == 0) hitTarget(player, target, 3.0, PotionEffectType.SLOWNESS, 100, 2);
                else if (index == 1) player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 140, 2));
                else if (index == 2) hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 80, 1);
                else affectNearby(player, 5.0, 2.5, PotionEffectType.SLOWNESS, 100, 2);
            }
            case MOODY_BLUES -> {
                if (index == 0) { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 180, 0)); msg(player, "<gray>Replay scan locked onto the target.</gray>"); }
                else if (index == 1) player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 1));
                else if (index == 2) hitTarget(player, target, 3.0, PotionEffectType.SLOWNESS, 100, 1);
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 2)); player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 0)); }
            }
            case BEACH_BOY -> {
                if (index == 0) { pullTarget(player, target); hitTarget(player, target, 3.0, PotionEffectType.SLOWNESS, 80, 1); }
                else if (index == 1) { pullTarget(player, target); hitTarget(player, target, 2.0, PotionEffectType.WEAKNESS, 60, 0); }
                else if (index == 2) hitTarget(player, target, 5.0, PotionEffectType.WEAKNESS, 80, 1);
                else affectNearby(player, 5.0, 2.5, PotionEffectType.SLOWNESS, 120, 2);
            }
            case METALLICA -> {
                if (index == 0) hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 100, 1);
                else if (index == 1) hitTarget(player, target, 3.5, PotionEffectType.POISON, 90, 0);
                else if (index == 2) player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0));
                else affectNearby(player, 5.0, 4.0, PotionEffectType.WEAKNESS, 90, 1);
            }
            case OASIS -> {
                if (index == 0) { player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 2)); player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 80, 1)); }
                else if (index == 1) { teleportForward(player, 5.0); hitTarget(player, target, 3.0, PotionEffectType.SLOWNESS, 80, 1); }
                else if (index == 2) { if (target != null) target.setVelocity(new org.bukkit.util.Vector(0, 1.0, 0)); hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 70, 1); }
                else player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 80, 0));
            }
            case GREEN_DAY -> {
                if (index == 0) affectNearby(player, 5.0, 3.0, PotionEffectType.POISON, 100, 1);
                else if (index == 1) hitTarget(player, target, 4.0, PotionEffectType.POISON, 90, 1);
                else if (index == 2) affectNearby(player, 7.0, 3.5, PotionEffectType.WEAKNESS, 120, 1);
                else { if (playerTarget != null) { data(playerTarget).disabledUntil(System.currentTimeMillis() + 5000L); msg(playerTarget, "<red>Green Day's mold disrupts your Stand control!</red>"); } affectNearby(player, 5.0, 2.0, PotionEffectType.POISON, 80, 0); }
            }
            case GOLD_EXPERIENCE -> {
                if (index == 0) hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 60, 0);
                else if (index == 1) { player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1)); player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 1, 0), 50, 0.8, 0.8, 0.8, 0.1); }
                else if (index == 2) player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 140, 1));
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 1)); affectNearby(player, 4.0, 2.5, PotionEffectType.WEAKNESS, 70, 0); }
            }
            case GOLD_EXPERIENCE_REQUIEM -> {
                if (index == 0) hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 100, 1);
                else if (index == 1) hitTarget(player, target, 2.0, PotionEffectType.SLOWNESS, 140, 3);
                else if (index == 2) { if (playerTarget != null) data(playerTarget).disabledUntil(System.currentTimeMillis() + 7000L); hitTarget(player, target, 2.0, PotionEffectType.WEAKNESS, 100, 1); }
                else affectNearby(player, 6.0, 2.5, PotionEffectType.SLOWNESS, 120, 2);
            }
            case SILVER_CHARIOT -> {
                if (index == 0) hitTarget(player, target, 4.5, PotionEffectType.WEAKNESS, 50, 0);
                else if (index == 1) player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 140, 3));
                else if (index == 2) { teleportForward(player, 4.0); hitTarget(player, target, 4.0, PotionEffectType.SLOWNESS, 50, 1); }
                else { player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 50, 0)); affectNearby(player, 4.0, 3.0, PotionEffectType.WEAKNESS, 60, 0); }
            }
            case CHARIOT_REQUIEM -> {
                if (index == 0) affectNearby(player, 5.0, 2.0, PotionEffectType.BLINDNESS, 90, 0);
                else if (index == 1) affectNearby(player, 6.0, 1.5, PotionEffectType.SLOWNESS, 120, 2);
                else if (index == 2) player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 160, 2));
                else { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0)); }
            }
            case KILLER_QUEEN, KILLER_QUEEN_BITES_THE_DUST -> {
                if (index == 0) hitTarget(player, target, 5.0, PotionEffectType.WEAKNESS, 80, 1);
                else if (index == 1) launchShotAndHit(player, target, abilityName, 4.0, PotionEffectType.SLOWNESS, 70, 1);
                else if (index == 2) { if (target != null) target.getWorld().spawnParticle(Particle.SMOKE, target.getLocation().add(0, 1, 0), 50, 0.7, 0.7, 0.7, 0.08); hitTarget(player, target, 3.0, PotionEffectType.GLOWING, 100, 0); }
                else { affectNearby(player, 5.0, 5.0, PotionEffectType.SLOWNESS, 90, 1); player.getWorld().createExplosion(player.getLocation(), 0F, false, false); }
            }
        }
    }

    /**
     * Adds a per-act bonus to damage: index 0 on TUSK_ACT_4 deals 3.0 + 3.5 = 6.5 before scaling,
     * while TUSK_ACT_1 deals 3.0.
     */
    private void tuskActive(Player player, @Nullable LivingEntity target, StandType type, int index, String abilityName) {
        double actBonus = switch (type) {
            case TUSK_ACT_1 -> 0.0;
            case TUSK_ACT_2 -> 1.0;
            case TUSK_ACT_3 -> 2.0;
            case TUSK_ACT_4 -> 3.5;
            default -> 0.0;
        };
        if (index == 0) launchShotAndHit(player, target, abilityName, 3.0 + actBonus, PotionEffectType.SLOWNESS, 60, 0);
        else if (index == 1) player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, type == StandType.TUSK_ACT_4 ? 2 : 1));
        else if (index == 2) hitTarget(player, target, 4.0 + actBonus, PotionEffectType.WEAKNESS, 80, 1);
        else { affectNearby(player, 5.0, 3.0 + actBonus, PotionEffectType.SLOWNESS, 110, 2); if (type == StandType.TUSK_ACT_4 && target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 40, 0)); }
    }

    /**
     * Each act has its own four abilities; any type other than act 1 or 2 takes the act-3 branch.
     */
    private void echoesActive(Player player, @Nullable LivingEntity target, StandType type, int index, String abilityName) {
        if (type == StandType.ECHOES_ACT_1) {
            if (index == 0) { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 180, 0)); launchShotAndHit(player, target, abilityName, 2.0, PotionEffectType.SLOWNESS, 50, 0); }
            else if (index == 1) { if (target != null) target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 220, 0)); }
            else if (index == 2) affectNearby(player, 5.0, 2.0, PotionEffectType.WEAKNESS, 80, 0);
            else hitTarget(player, target, 2.5, PotionEffectType.SLOWNESS, 100, 1);
        } else if (type == StandType.ECHOES_ACT_2) {
            if (index == 0) hitTarget(player, target, 3.0, PotionEffectType.POISON, 70, 0);
            else if (index == 1) hitTarget(player, target, 4.0, PotionEffectType.WEAKNESS, 60, 0);
            else if (index == 2) { if (target != null) target.setVelocity(player.getLocation().getDirection().multiply(1.4).setY(0.2)); hitTarget(player, target, 2.0, PotionEffectType.SLOWNESS, 50, 0); }
            else hitTarget(player, target, 3.0, PotionEffectType.WEAKNESS, 80, 1);
        } else {
            if (index == 0) hitTarget(player, target, 4.0, PotionEffectType.SLOWNESS, 140, 3);
            else if (index == 1) hitTarget(player, target, 3.0, PotionEffectType.LEVITATION, 35, 0);
            else if (index == 2) hitTarget(player, target, 4.5, PotionEffectType.SLOWNESS, 160, 4);
            else affectNearby(player, 4.0, 4.0, PotionEffectType.SLOWNESS, 120, 3);
        }
    }

    /**
     * The snowball is only visual: damage and the effect are applied at once through hitTarget,
     * whether or not the projectile ever hits.
     */
    private void launchShotAndHit(Player player, @Nullable LivingEntity target, String abilityName, double damage, PotionEffectType effect, int ticks, int amplifier) {
        Snowball projectile = player.launchProjectile(Snowball.class);
        // Overrides the launch speed with 1.8 times the look direction.
        projectile.setVelocity(player.getLocation().getDirection().multiply(1.8));
        projectile.setCustomName(abilityName);
        player.getWorld().spawnParticle(Particle.CRIT, player.getEyeLocation().add(player.getLocation().getDirection()), 20, 0.25, 0.25, 0.25, 0.05);
        hitTarget(player, target, damage, effect, ticks, amplifier);
    }

    /**
     * Damage goes through scaledDamage and names the caster as source, so the hit counts as theirs
     * and their awakened bonus in onDamage can add to it.
     */
    private void hitTarget(Player player, @Nullable LivingEntity target, double damage, PotionEffectType effect, int ticks, int amplifier) {
        if (target == null) return;
        target.damage(scaledDamage(player, damage), player);
        target.addPotionEffect(new PotionEffect(effect, ticks, amplifier));
        // The particle follows the caster's Stand type, not the target's.
        target.getWorld().spawnParticle(particleFor(data(player).standType()), target.getLocation().add(0, 1, 0), 35, 0.5, 0.7, 0.5, 0.08);
    }

    private void pullTarget(Player player, @Nullable LivingEntity target) {
        if (target == null) return;
        // The pull vector points from the target to the caster; below 0.1 blocks apart it is
        // skipped, since normalising a near-zero vector gives no usable direction.
        org.bukkit.util.Vector pull = player.getLocation().toVector().subtract(target.getLocation().toVector());
        // The normalised direction is scaled to speed 1.25 and its vertical part replaced by 0.25,
        // so the pull is mostly flat with a small lift.
        if (pull.lengthSquared() > 0.01) target.setVelocity(pull.normalize().multiply(1.25).setY(0.25));
    }

    private void teleportForward(Player player, double distance) {
        // Moves along the full look vector, pitch included, so looking 45 degrees upward with
        // distance 6 rises about 4.2 blocks.
        Location to = player.getLocation().clone().add(player.getLocation().getDirection().multiply(distance));
        player.teleport(to);
        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation().add(0, 1, 0), 60, 0.7, 0.7, 0.7, 0.15);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 1.4f);
    }

    /**
     * Null targets, such as mobs found by the fallback search, are skipped, because only players
     * have Stand data to disable.
     */
    private void disableTargetStand(Player player, @Nullable Player target, long millis) {
        if (target == null) return;
        data(target).disabledUntil(System.currentTimeMillis() + millis);
        msg(target, "<red>" + player.getName() + " disabled your Stand control!</red>");
    }

    /**
     * Ultimates need level 20; the branches pick per-Stand effects and the shared particle and
     * sound finale plays after every one.
     */
    private void useUltimate(Player player, @Nullable Player target) {
        StandPlayerData data = data(player);
        if (data.level() < 20) {
            msg(player, "<red>Your Stand must be level 20 to use its ultimate.</red>");
            return;
        }
        StandDefinition def = stands.get(data.standType());
        StandType type = data.standType();
        if (type == StandType.HEAVENS_DOOR) {
            // A supplied target is used at any distance; otherwise the nearest other player within
            // 12 blocks, and with none nearby only the finale plays.
            Player victim = target != null ? target : nearestPlayer(player, 12.0);
            if (victim != null) {
                StandPlayerData victimData = data(victim);
                // The 12000 ms disable plus 180-tick (9-second) debuffs last longer than any
                // active's effect on the same target.
                victimData.disabledUntil(System.currentTimeMillis() + 12000L);
                victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 180, 2));
                victim.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 180, 1));
                victim.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 180, 0));
                msg(victim, "<red>Heaven's Door Chapter Rewrite disabled your abilities!</red>");
            }
        } else if (type == StandType.MADE_IN_HEAVEN) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 300, 4));
            affectNearby(player, 10.0, 5.0, PotionEffectType.SLOWNESS, 160, 3);
        } else if (type == StandType.GOLD_EXPERIENCE_REQUIEM) {
            // Two passes over the same area: the first deals 4.0 and weakens, the second adds 1.0
            // more and slows, so each entity takes both hits.
            affectNearby(player, 9.0, 4.0, PotionEffectType.WEAKNESS, 180, 2);
            affectNearby(player, 9.0, 1.0, PotionEffectType.SLOWNESS, 180, 2);
        } else if (type == StandType.CREAM) {
            affectNearby(player, 6.0, 10.0, PotionEffectType.BLINDNESS, 120, 0);
        } else if (type == StandType.KILLER_QUEEN || type == StandType.KILLER_QUEEN_BITES_THE_DUST) {
            affectNearby(player, 8.0, 9.0, PotionEffectType.SLOWNESS, 120, 1);
            player.getWorld().createExplosion(player.getLocation(), 0F, false, false);
        } else {
            // Every Stand without its own branch uses this ultimate: 7.0 base damage in an 8-block
            // box with Slowness III for 7 seconds.
            affectNearby(player, 8.0, 7.0, PotionEffectType.SLOWNESS, 140, 2);
        }
        Location loc = player.getLocation().add(0, 1, 0);
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, loc, 180, 1.8, 1.4, 1.8, 0.25);
        player.getWorld().spawnParticle(particleFor(type), loc, 160, 2.0, 1.4, 2.0, 0.12);
        player.getWorld().spawnParticle(Particle.FLASH, loc, 3, 0.2, 0.2, 0.2, 0.0);
        player.getWorld().spawnParticle(Particle.SONIC_BOOM, loc, 1, 0, 0, 0, 0);
        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.8f, 1.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.7f, 1.2f);
        msg(player, "<light_purple><bold>ULTIMATE:</bold></light_purple> <yellow>" + def.ultimate() + "</yellow>");
    }

    /**
     * Core move shared by all Stands: light damage in a box around the caster with no single
     * target.
     */
    private void barrage(Player player) {
        affectNearby(player, 3.2, 1.5, PotionEffectType.SLOWNESS, 35, 0);
        themedParticleBurst(player, data(player).standType(), 55);
        player.getWorld().spawnParticle(Particle.SWEEP_ATTACK, player.getLocation().add(0, 1, 0), 8, 0.8, 0.5, 0.8, 0.01);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.8f);
        msg(player, "<yellow>ORA ORA ORA! Barrage attack!</yellow>");
    }

    private void heavy(Player player) {
        // Uses nearestLiving, so the caster's own visual armor stand is never the target.
        LivingEntity target = nearestLiving(player, 4.0);
        if (target != null) {
            target.damage(scaledDamage(player, 5.0), player);
            // Knockback follows the attacker's look with the vertical part set to 0.35, so the
            // target is thrown slightly up as well as away.
            target.setVelocity(player.getLocation().getDirection().multiply(1.1).setY(0.35));
        }
        themedParticleBurst(player, data(player).standType(), 35);
        player.getWorld().spawnParticle(Particle.SWEEP_ATTACK, player.getEyeLocation().add(player.getLocation().getDirection()), 3, 0.3, 0.3, 0.3, 0.01);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1f, 0.8f);
        msg(player, "<gold>Heavy punch!</gold>");
    }

    private void dodge(Player player) {
        // Negative multiply turns the look direction around, giving a backward hop with a fixed
        // 0.25 lift.
        org.bukkit.util.Vector backward = player.getLocation().getDirection().multiply(-1.15).setY(0.25);
        player.setVelocity(backward);
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1));
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation().add(0, 0.4, 0), 30, 0.4, 0.2, 0.4, 0.08);
        msg(player, "<aqua>Dodge!</aqua>");
    }

    /**
     * The Resistance lasts 90 ticks, and the extra damage cut in onDamage lasts while the BLOCK
     * cooldown stays above 3500 ms.
     */
    private void block(Player player) {
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 90, 1));
        player.getWorld().spawnParticle(Particle.ENCHANT, player.getLocation().add(0, 1, 0), 40, 0.7, 0.9, 0.7, 0.05);
        msg(player, "<blue>Blocking for a short window. Incoming damage reduced.</blue>");
    }

    private void standJump(Player player) {
        // Only vertical speed is replaced, so running momentum carries into the jump.
        player.setVelocity(player.getVelocity().setY(1.05));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 80, 2));
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 45, 0.5, 0.15, 0.5, 0.12);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 0.7f, 1.5f);
        msg(player, "<green>Stand jump!</green>");
    }

    private void standRush(Player player) {
        // The dash speed is set before the area hit, but affectNearby reads the location at once,
        // so targets are taken from where the rush starts.
        player.setVelocity(player.getLocation().getDirection().multiply(1.8).setY(0.25));
        affectNearby(player, 3.0, 2.0, PotionEffectType.WEAKNESS, 60, 0);
        themedParticleBurst(player, data(player).standType(), 40);
        msg(player, "<red>Stand rush!</red>");
    }

    /**
     * Awakening sets a 20-second timer that awakened() checks elsewhere for shorter cooldowns,
     * bonus damage and the GOLD_EXPERIENCE_REQUIEM reflect.
     */
    private void awaken(Player player) {
        StandPlayerData data = data(player);
        if (data.level() < 20) {
            msg(player, "<red>Your Stand must be level 20 to awaken.</red>");
            return;
        }
        data.awakenedUntil(System.currentTimeMillis() + 20_000L);
        // 400 ticks matches the 20-second awakened window.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 400, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 400, 0));
        player.getWorld().spawnParticle(Particle.FLAME, player.getLocation().add(0, 1, 0), 80, 0.7, 1.0, 0.7, 0.08);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.8f);
        msg(player, "<red><bold>AWAKENING MODE!</bold></red> <gray>20 seconds of boosted Stand power.</gray>");
    }

    /**
     * Opens the read-only Heaven's Door book on a named online player at any distance, or on the
     * nearest player within 10 blocks.
     */
    private void heavenDoorCommand(Player player, String[] args) {
        StandPlayerData data = data(player);
        if (!requireStand(player, data)) return;
        if (data.standType() != StandType.HEAVENS_DOOR) {
            msg(player, "<red>Only Heaven's Door can use this command.</red>");
            return;
        }
        Player target = args.length >= 2 ? Bukkit.getPlayerExact(args[1]) : nearestPlayer(player, 10.0);
        if (target == null) {
            msg(player, "<red>Target not found or no nearby target.</red>");
            return;
        }
        openHeavensDoorGui(player, target);
    }

    /**
     * Shows up to four skills, green once the Stand reaches each unlock level and red before; it
     * only displays, and onInventoryClick cancels clicks by the title prefix.
     */
    private void openSkillTree(Player player) {
        StandPlayerData data = data(player);
        if (!requireStand(player, data)) return;
        StandDefinition def = stands.get(data.standType());
        Inventory inv = Bukkit.createInventory(null, 27, "Stand Tree: " + def.type().displayName());
        // Only four positions exist, so the loop relies on skills() having at most four entries.
        int[] slots = {10, 12, 14, 16};
        for (int i = 0; i < def.skills().size(); i++) {
            int level = data.level();
            // Unlock levels are 1, 5, 10 and 20 for skills one to four; a level-7 Stand shows the
            // first two as unlocked.
            int req = i == 0 ? 1 : i == 1 ? 5 : i == 2 ? 10 : 20;
            Material mat = level >= req ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE;
            inv.setItem(slots[i], named(mat, ChatColor.GOLD + "Skill " + (i + 1), List.of(ChatColor.GRAY + def.skills().get(i))));
        }
        inv.setItem(22, named(Material.NETHER_STAR, ChatColor.LIGHT_PURPLE + "Awakening", List.of(ChatColor.GRAY + def.awakening())));
        player.openInventory(inv);
    }

    /**
     * Builds the book view from the target's live health, food and Stand flags; the page items
     * describe commands and do nothing when clicked.
     */
    private void openHeavensDoorGui(Player viewer, Player target) {
        StandPlayerData targetData = data(target);
        Inventory inv = Bukkit.createInventory(null, 27, "Heaven's Door: " + target.getName());
        inv.setItem(10, named(Material.BOOK, ChatColor.GOLD + "Identity Page", List.of(
                ChatColor.GRAY + "Player: " + target.getName(),
                ChatColor.GRAY + "Stand: " + standName(targetData),
                ChatColor.GRAY + "Level: " + targetData.level())));
        inv.setItem(12, named(Material.REDSTONE, ChatColor.RED + "Combat Stats", List.of(
                ChatColor.GRAY + "Health: " + Math.round(target.getHealth()) + "/" + Math.round(target.getMaxHealth()),
                ChatColor.GRAY + "Food: " + target.getFoodLevel(),
                ChatColor.GRAY + "Awakened: " + targetData.awakened(),
                ChatColor.GRAY + "Disabled: " + targetData.disabled())));
        inv.setItem(14, named(Material.BARRIER, ChatColor.DARK_PURPLE + "Disable Abilities", List.of(
                ChatColor.GRAY + "Use /stand ability 3 " + target.getName(),
                ChatColor.GRAY + "Temporarily disables Stand abilities.")));
        inv.setItem(16, named(Material.POTION, ChatColor.AQUA + "Temporary Effects", List.of(
                ChatColor.GRAY + "Use /stand ability 4 " + target.getName(),
                ChatColor.GRAY + "Applies balanced Slow/Glow/Weakness effects.")));
        viewer.openInventory(inv);
    }

    /**
     * Lists every MoveType in enum order, ready or with its seconds left, rounded the same way as
     * in useMove.
     */
    private void showCooldowns(Player player) {
        StandPlayerData data = data(player);
        if (!requireStand(player, data)) return;
        String cds = Arrays.stream(MoveType.values())
                .map(move -> move.label() + ": " + (data.cooldownRemaining(move) <= 0 ? "ready" : (data.cooldownRemaining(move) / 1000 + 1) + "s"))
                .collect(Collectors.joining(", "));
        msg(player, "<gray>Cooldowns: " + cds + "</gray>");
    }

    /**
     * getNearbyEntities searches a box with half-size radius on each axis, so with radius 5 an
     * entity near a corner about 8.7 blocks away is still hit.
     */
    private void affectNearby(Player player, double radius, double damage, PotionEffectType effect, int ticks, int amplifier) {
        for (LivingEntity entity : player.getWorld().getNearbyEntities(player.getLocation(), radius, radius, radius).stream()
                .filter(e -> e instanceof LivingEntity && !e.equals(player))
                .map(e -> (LivingEntity) e)
                .toList()) {
            // Each entity is damaged and then given the effect; the list is built first, so the
            // loop is not affected by entities that die from the damage.
            entity.damage(scaledDamage(player, damage), player);
            entity.addPotionEffect(new PotionEffect(effect, ticks, amplifier));
        }
    }

    @Nullable
    private Player nearestPlayer(Player player, double radius) {
        return player.getWorld().getPlayers().stream()
                .filter(other -> !other.equals(player))
                .filter(other -> other.getLocation().distanceSquared(player.getLocation()) <= radius * radius)
                .min(Comparator.comparingDouble(other -> other.getLocation().distanceSquared(player.getLocation())))
                .orElse(null);
    }

    @Nullable
    private LivingEntity nearestLiving(Player player, double radius) {
        // Stand visuals are never targets, or the caster's own visual beside them would be hit.
        return player.getWorld().getNearbyEntities(player.getLocation(), radius, radius, radius).stream()
                .filter(e -> e instanceof LivingEntity && !e.equals(player) && !(e instanceof ArmorStand stand && isStandVisual(stand)))
                .map(e -> (LivingEntity) e)
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(player.getLocation())))
                .orElse(null);
    }

    /**
     * Only three Stands can evolve; every other type returns empty, which makes the Requiem Arrow
     * refuse.
     */
    private Optional<StandType> requiemEvolution(StandType current) {
        return switch (current) {
            case GOLD_EXPERIENCE -> Optional.of(StandType.GOLD_EXPERIENCE_REQUIEM);
            case SILVER_CHARIOT -> Optional.of(StandType.CHARIOT_REQUIEM);
            case KILLER_QUEEN -> Optional.of(StandType.KILLER_QUEEN_BITES_THE_DUST);
            default -> Optional.empty();
        };
    }

    /**
     * Draws uniformly from enabled base Stands; it skips canChooseStand, so it can give a Stand
     * even when manual choosing is blocked.
     */
    private void assignRandomStand(Player player, boolean summonNow) {
        StandType[] values = availableStands().stream()
                .filter(type -> !type.name().contains("REQUIEM") && type != StandType.KILLER_QUEEN_BITES_THE_DUST && type != StandType.CHARIOT_REQUIEM)
                .toArray(StandType[]::new);
        if (values.length == 0) {
            msg(player, "<red>No available Stands are enabled for random selection.</red>");
            return;
        }
        StandType chosen = values[random.nextInt(values.length)];
        StandPlayerData data = data(player);
        data.standType(chosen);
        data.level(Math.max(data.level(), 1));
        data.summoned(summonNow);
        savePlayers();
        if (summonNow) {
            spawnOrRefreshStandVisual(player);
        }
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0), 80, 0.9, 1.0, 0.9, 0.15);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        msg(player, "<gold>Random Stand assigned:</gold> <yellow>" + chosen.displayName() + "</yellow><gray>!</gray>");
    }

    /**
     * Levels up as many times as the XP allows, carrying the rest over: at level 1 with 260 XP it
     * goes to level 2 with 160, then level 3 with 35, and stops because level 3 needs 150.
     */
    private void handleLevelUps(Player player, StandPlayerData data) {
        int maxLevel = getConfig().getInt("leveling.max-level", 50);
        boolean leveled = false;
        // Levelling stops at the configured maximum and any XP above it stays stored.
        while (data.level() < maxLevel && data.xp() >= xpNeeded(data.level())) {
            data.xp(data.xp() - xpNeeded(data.level()));
            data.level(data.level() + 1);
            data.skillPoints(data.skillPoints() + getConfig().getInt("leveling.skill-points-per-level", 1));
            leveled = true;
            player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 1, 0), 60, 0.8, 0.8, 0.8, 0.1);
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.1f);
            msg(player, "<green><bold>Stand Level Up!</bold></green> <yellow>Level " + data.level() + "</yellow> <gray>(Skill Points: " + data.skillPoints() + ")</gray>");
        }
        // The progress line is sent only when no level was gained, since the level-up messages
        // already show the state.
        if (!leveled) msg(player, "<gray>Stand XP: " + data.xp() + "/" + xpNeeded(data.level()) + " toward level " + (data.level() + 1) + ".</gray>");
    }

    /**
     * The cost grows linearly: with defaults level 1 needs 100 XP, level 2 needs 125 and level 10
     * needs 325.
     */
    private int xpNeeded(int level) {
        return getConfig().getInt("leveling.base-xp", 100) + ((level - 1) * getConfig().getInt("leveling.xp-growth", 25));
    }

    /**
     * A player with no Stand gets only the global multiplier; otherwise the per-Stand multiplier
     * applies too.
     */
    private double scaledDamage(Player player, double baseDamage) {
        StandPlayerData data = data(player);
        if (!data.hasStand()) return baseDamage * getConfig().getDouble("balance.global-damage-multiplier", 1.0);
        return scaledDamage(data.standType(), baseDamage);
    }

    private double scaledDamage(StandType type, double baseDamage) {
        double global = getConfig().getDouble("balance.global-damage-multiplier", 1.0);
        double stand = getConfig().getDouble("balance.stand-damage-multipliers." + type.key(), 1.0);
        // The two multipliers stack: base 4.0 with global 1.0 and a Stand multiplier of 1.5 deals
        // 6.0.
        return baseDamage * global * stand;
    }

    private MoveType controllerMode(Player player) {
        // First use stores HEAVY, so a new controller always starts on the heavy punch.
        return controllerModes.computeIfAbsent(player.getUniqueId(), uuid -> MoveType.HEAVY);
    }

    /**
     * Sets the cycling order of the controller's twelve modes; the order here is all that
     * cycleControllerMode uses.
     */
    private List<MoveType> controllerMoves() {
        return List.of(
                MoveType.HEAVY,
                MoveType.BARRAGE,
                MoveType.DODGE,
                MoveType.BLOCK,
                MoveType.STAND_JUMP,
                MoveType.STAND_RUSH,
                MoveType.ACTIVE_1,
                MoveType.ACTIVE_2,
                MoveType.ACTIVE_3,
                MoveType.ACTIVE_4,
                MoveType.ULTIMATE,
                MoveType.AWAKENING
        );
    }

    private void cycleControllerMode(Player player, int direction) {
        List<MoveType> moves = controllerMoves();
        MoveType current = controllerMode(player);
        int index = moves.indexOf(current);
        if (index < 0) index = 0;
        // floorMod wraps both ways over the twelve modes: stepping back from HEAVY at index 0
        // gives index 11, AWAKENING, and stepping forward from AWAKENING gives HEAVY.
        int next = Math.floorMod(index + direction, moves.size());
        controllerModes.put(player.getUniqueId(), moves.get(next));
        // Controllers in the hands are rebuilt so their names show the new mode; copies elsewhere
        // in the inventory keep their old name until used.
        updateControllerInHands(player);
        msg(player, "<aqua>Stand Controller mode:</aqua> <yellow>" + capitalize(moves.get(next).label()) + "</yellow>");
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.8f, 1.4f);
    }

    /**
     * The display name and lore only show the current mode; the persistent-data byte is what marks
     * the item, and the mode itself is read from controllerModes at use time.
     */
    private ItemStack standController(Player player) {
        MoveType mode = controllerMode(player);
        ItemStack item = new ItemStack(Material.MUSIC_DISC_5);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Stand Controller V6 " + ChatColor.GRAY + "[" + capitalize(mode.label()) + "]");
        meta.setLore(List.of(
                ChatColor.YELLOW + "Right-click: use selected move",
                ChatColor.YELLOW + "Sneak + right-click: next move",
                ChatColor.YELLOW + "Swap/offhand key: cycle move",
                ChatColor.GRAY + "Current: " + capitalize(mode.label()),
                ChatColor.DARK_GRAY + "Modes: heavy, barrage, dodge, block, jump, rush, abilities, ultimate, awakening"
        ));
        // The hidden enchantment gives the item a glint without showing an enchantment line.
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(standControllerKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isStandController(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        return item.getItemMeta().getPersistentDataContainer().has(standControllerKey, PersistentDataType.BYTE);
    }

    /**
     * Scans the whole inventory; empty slots come back as null and isStandController treats them
     * as not a controller.
     */
    private boolean hasStandController(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (isStandController(item)) return true;
        }
        return false;
    }

    /**
     * Visuals are told apart from other armor stands only by the marker set in
     * spawnOrRefreshStandVisual.
     */
    private boolean isStandVisual(ArmorStand armorStand) {
        return armorStand != null && armorStand.getPersistentDataContainer().has(standVisualKey, PersistentDataType.BYTE);
    }

    private void updateControllerInHands(Player player) {
        if (isStandController(player.getInventory().getItemInMainHand())) {
            player.getInventory().setItemInMainHand(standController(player));
        }
        if (isStandController(player.getInventory().getItemInOffHand())) {
            player.getInventory().setItemInOffHand(standController(player));
        }
    }

    /**
     * Gives at most one controller: any controller anywhere in the inventory stops the gift.
     */
    private void giveControllerIfMissing(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (isStandController(item)) return;
        }
        player.getInventory().addItem(standController(player));
        msg(player, "<green>You received the <yellow>Stand Controller V6</yellow>. Right-click to use your selected move.</green>");
    }

    /**
     * Falls back to ENCHANT when the server rejects the particle with IllegalArgumentException, so
     * one bad particle type does not stop the rest of a burst.
     */
    private void safeSpawnParticle(Player player, Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        try {
            player.getWorld().spawnParticle(particle, loc, count, offsetX, offsetY, offsetZ, extra);
        } catch (IllegalArgumentException ex) {
            player.getWorld().spawnParticle(Particle.ENCHANT, loc, count, offsetX, offsetY, offsetZ, extra);
        }
    }

    private void safeSpawnParticle(World world, Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        try {
            world.spawnParticle(particle, loc, count, offsetX, offsetY, offsetZ, extra);
        } catch (IllegalArgumentException ex) {
            world.spawnParticle(Particle.ENCHANT, loc, count, offsetX, offsetY, offsetZ, extra);
        }
    }

    /**
     * Scales the base amount by config: with defaults, 45 becomes round(45 × 4.0) + 80 = 260 main
     * particles, then 130 CRIT, 86 END_ROD, 86 ENCHANT, 65 CLOUD and 52 FIREWORK, each with its
     * own minimum.
     */
    private void themedParticleBurst(Player player, StandType type, int amount) {
        if (!getConfig().getBoolean("particles.enabled", true)) return;
        double intensity = getConfig().getDouble("particles.intensity-multiplier", 4.0);
        int extraFlood = getConfig().getInt("particles.extra-flood-amount", 80);
        // The floor of 1 keeps the count positive even when intensity is zero and the extra amount
        // is zero or negative.
        int mainAmount = Math.max(1, (int) Math.round(amount * intensity) + extraFlood);
        Location loc = player.getLocation().add(0, 1, 0);
        safeSpawnParticle(player, particleFor(type), loc, mainAmount, 1.8, 1.5, 1.8, 0.16);
        safeSpawnParticle(player, Particle.CRIT, loc, Math.max(20, mainAmount / 2), 1.4, 1.1, 1.4, 0.12);
        safeSpawnParticle(player, Particle.END_ROD, loc, Math.max(16, mainAmount / 3), 1.6, 1.3, 1.6, 0.08);
        safeSpawnParticle(player, Particle.ENCHANT, loc, Math.max(16, mainAmount / 3), 1.8, 1.4, 1.8, 0.18);
        safeSpawnParticle(player, Particle.CLOUD, loc, Math.max(12, mainAmount / 4), 1.2, 0.8, 1.2, 0.12);
        safeSpawnParticle(player, Particle.FIREWORK, loc, Math.max(10, mainAmount / 5), 1.5, 1.0, 1.5, 0.08);
        if (getConfig().getBoolean("particles.flash-on-abilities", true)) {
            safeSpawnParticle(player, Particle.FLASH, loc, 1, 0.2, 0.2, 0.2, 0.0);
        }
    }

    private void startStandVisualTask() {
        // Runs every 5 ticks after a 1-tick delay; each pass removes visuals for unsummoned
        // players and respawns or moves the rest.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                StandPlayerData data = data(player);
                if (!data.hasStand() || !data.summoned()) {
                    removeStandVisual(player);
                    continue;
                }
                ArmorStand visual = standVisuals.get(player.getUniqueId());
                // A visual that died, was unloaded or was removed is rebuilt, and the map is read
                // again for the new entity.
                if (visual == null || visual.isDead() || !visual.isValid()) {
                    spawnOrRefreshStandVisual(player);
                    visual = standVisuals.get(player.getUniqueId());
                }
                // Still null only when the player has no Stand, in which case
                // spawnOrRefreshStandVisual returned without spawning.
                if (visual == null) continue;
                Location target = standVisualLocation(player);
                // After a world change the visual is rebuilt in the player's world rather than
                // teleported across worlds.
                if (!visual.getWorld().equals(target.getWorld())) {
                    removeStandVisual(player);
                    spawnOrRefreshStandVisual(player);
                    continue;
                }
                visual.teleport(target);
                // The visual faces the player's yaw with zero pitch, so it never tilts when the
                // player looks up or down.
                visual.setRotation(player.getLocation().getYaw(), 0);
                if (getConfig().getBoolean("particles.enabled", true)) {
                    int auraAmount = getConfig().getInt("particles.stand-aura-amount", 30);
                    Location auraLoc = visual.getLocation().add(0, 1.25, 0);
                    visual.getWorld().spawnParticle(particleFor(data.standType()), auraLoc, auraAmount, 0.55, 0.8, 0.55, 0.04);
                    visual.getWorld().spawnParticle(Particle.END_ROD, auraLoc, Math.max(4, auraAmount / 3), 0.35, 0.55, 0.35, 0.03);
                    visual.getWorld().spawnParticle(Particle.ENCHANT, auraLoc, Math.max(4, auraAmount / 3), 0.45, 0.65, 0.45, 0.08);
                }
            }
        }, 1L, 5L);
    }

    /**
     * Always removes the old visual first, which keeps one entry per player in standVisuals.
     */
    private void spawnOrRefreshStandVisual(Player player) {
        StandPlayerData data = data(player);
        if (!data.hasStand()) return;
        removeStandVisual(player);
        StandType type = data.standType();
        // The configuring callback runs before the armor stand enters the world, so it never
        // appears even briefly without its marker or gear.
        ArmorStand armorStand = player.getWorld().spawn(standVisualLocation(player), ArmorStand.class, stand -> {
            stand.setCustomName(ChatColor.AQUA + type.displayName());
            stand.setCustomNameVisible(true);
            stand.setGravity(false);
            stand.setInvulnerable(true);
            stand.setSilent(true);
            stand.setCollidable(false);
            stand.setBasePlate(false);
            stand.setArms(true);
            stand.setSmall(false);
            stand.setCanPickupItems(false);
            // This marker lets isStandVisual exclude the entity from targeting and block players
            // from editing it.
            stand.getPersistentDataContainer().set(standVisualKey, PersistentDataType.BYTE, (byte) 1);
            // The glow lasts for the maximum duration with particles and icon hidden, so it
            // effectively never runs out.
            stand.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, Integer.MAX_VALUE, 0, false, false));
            if (stand.getEquipment() != null) {
                stand.getEquipment().setHelmet(new ItemStack(iconFor(type)));
                stand.getEquipment().setChestplate(leather(Material.LEATHER_CHESTPLATE, colorFor(type)));
                stand.getEquipment().setLeggings(leather(Material.LEATHER_LEGGINGS, colorFor(type)));
                stand.getEquipment().setBoots(leather(Material.LEATHER_BOOTS, colorFor(type)));
                stand.getEquipment().setItemInMainHand(new ItemStack(handItemFor(type)));
            }
        });
        standVisuals.put(player.getUniqueId(), armorStand);
    }

    private Location standVisualLocation(Player player) {
        Location base = player.getLocation().clone();
        // The vertical part is dropped so the offset stays level; looking straight up or down
        // leaves a near-zero vector, which the next line replaces.
        org.bukkit.util.Vector direction = base.getDirection().setY(0);
        if (direction.lengthSquared() < 0.001) direction = new org.bukkit.util.Vector(0, 0, 1);
        direction.normalize();
        // Rotating the flat direction (x, z) by 90 degrees gives (-z, x), a sideways offset. With
        // direction (0, 0, 1) the visual sits 1.25 blocks behind, at z - 1.25, and 0.55 blocks to
        // the side, at x - 0.55, raised 0.15 blocks. The side is taken first, because multiply
        // changes the direction itself.
        org.bukkit.util.Vector side = new org.bukkit.util.Vector(-direction.getZ(), 0, direction.getX()).multiply(0.55);
        org.bukkit.util.Vector behind = direction.multiply(-1.25);
        return base.add(behind).add(side).add(0, 0.15, 0);
    }

    private void removeStandVisual(Player player) {
        // Removing from the map first means a stale reference is dropped even when the entity is
        // already gone.
        ArmorStand visual = standVisuals.remove(player.getUniqueId());
        if (visual != null && visual.isValid()) visual.remove();
    }

    private void removeAllStandVisuals() {
        for (ArmorStand visual : standVisuals.values()) {
            if (visual != null && visual.isValid()) visual.remove();
        }
        // Clearing afterwards lets the task rebuild visuals if it ever runs again.
        standVisuals.clear();
    }

    private ItemStack leather(Material material, Color color) {
        ItemStack item = new ItemStack(material);
        // The cast holds only for leather armour materials, which are the only ones passed here.
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        meta.setColor(color);
        item.setItemMeta(meta);
        return item;
    }

    private Color colorFor(StandType type) {
        // The switch has no default, so it compiles only while it names every StandType; a new
        // type needs a case here and in iconFor.
        return switch (type) {
            case STONE_FREE, SOFT_AND_WET -> Color.AQUA;
            case STICKY_FINGERS, WEATHER_REPORT -> Color.BLUE;
            case PURPLE_HAZE, HERMIT_PURPLE, HEAVENS_DOOR -> Color.PURPLE;
            case WHITESNAKE, C_MOON, MADE_IN_HEAVEN -> Color.WHITE;
            case TUSK_ACT_1, TUSK_ACT_2, TUSK_ACT_3, TUSK_ACT_4 -> Color.FUCHSIA;
            case D4C_LOVE_TRAIN, SPICE_GIRL -> Color.fromRGB(255, 105, 180);
            case SCARY_MONSTERS, OASIS -> Color.GREEN;
            case CREAM -> Color.BLACK;
            case HIEROPHANT_GREEN, HARVEST, GREEN_DAY -> Color.LIME;
            case RED_HOT_CHILI_PEPPER, KILLER_QUEEN, KILLER_QUEEN_BITES_THE_DUST -> Color.RED;
            case ECHOES_ACT_1, ECHOES_ACT_2, ECHOES_ACT_3 -> Color.YELLOW;
            case BAD_COMPANY, AEROSMITH, METALLICA, SILVER_CHARIOT, CHARIOT_REQUIEM -> Color.SILVER;
            case HIGHWAY_STAR, MOODY_BLUES -> Color.TEAL;
            case SEX_PISTOLS, BEACH_BOY, GOLD_EXPERIENCE, GOLD_EXPERIENCE_REQUIEM -> Color.ORANGE;
        };
    }

    private Material handItemFor(StandType type) {
        // Types without a special hand item hold their icon item.
        return switch (type) {
            case STONE_FREE, HIEROPHANT_GREEN, HERMIT_PURPLE -> Material.STRING;
            case HEAVENS_DOOR -> Material.WRITABLE_BOOK;
            case BAD_COMPANY -> Material.CROSSBOW;
            case AEROSMITH, SEX_PISTOLS -> Material.ARROW;
            case BEACH_BOY -> Material.FISHING_ROD;
            case SILVER_CHARIOT, CHARIOT_REQUIEM -> Material.IRON_SWORD;
            case KILLER_QUEEN, KILLER_QUEEN_BITES_THE_DUST -> Material.TNT;
            default -> iconFor(type);
        };
    }

    /**
     * Many types share ENCHANT; the default covers every type not listed.
     */
    private Particle particleFor(StandType type) {
        return switch (type) {
            case STONE_FREE -> Particle.ENCHANT;
            case STICKY_FINGERS -> Particle.ENCHANT;
            case PURPLE_HAZE -> Particle.ENCHANT;
            case WEATHER_REPORT -> Particle.CLOUD;
            case WHITESNAKE -> Particle.ENCHANT;
            case C_MOON -> Particle.END_ROD;
            case MADE_IN_HEAVEN -> Particle.END_ROD;
            case TUSK_ACT_1, TUSK_ACT_2, TUSK_ACT_3, TUSK_ACT_4 -> Particle.CRIT;
            case D4C_LOVE_TRAIN -> Particle.ENCHANT;
            case SOFT_AND_WET -> Particle.ENCHANT;
            case SCARY_MONSTERS, OASIS -> Particle.ENCHANT;
            case CREAM -> Particle.PORTAL;
            case HIEROPHANT_GREEN, GOLD_EXPERIENCE, GOLD_EXPERIENCE_REQUIEM -> Particle.HAPPY_VILLAGER;
            case HERMIT_PURPLE -> Particle.ENCHANT;
            case RED_HOT_CHILI_PEPPER -> Particle.ELECTRIC_SPARK;
            case GREEN_DAY -> Particle.ENCHANT;
            case HEAVENS_DOOR -> Particle.ENCHANT;
            case KILLER_QUEEN, KILLER_QUEEN_BITES_THE_DUST -> Particle.SMOKE;
            default -> Particle.ENCHANT;
        };
    }

    private ItemStack weatherMemoryDisc() {
        ItemStack item = new ItemStack(Material.MUSIC_DISC_WAIT);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Weather Report Memory DISC");
        meta.setLore(List.of(
                ChatColor.WHITE + "A rare memory DISC dropped from Whitesnake.",
                ChatColor.GRAY + "Drop chance: " + (getConfig().getDouble("drops.weather-memory-disc-from-whitesnake-chance", 0.01) * 100) + "%",
                ChatColor.YELLOW + "Right-click to awaken Weather Report.",
                ChatColor.DARK_GRAY + "Stone Ocean special drop"
        ));
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(weatherMemoryDiscKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isWeatherMemoryDisc(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        return item.getItemMeta().getPersistentDataContainer().has(weatherMemoryDiscKey, PersistentDataType.BYTE);
    }

    /**
     * Sets WEATHER_REPORT directly without canChooseStand, so it works even when the player's
     * Stand is locked; the level becomes at least 10.
     */
    private void useWeatherMemoryDisc(Player player, EquipmentSlot hand) {
        StandPlayerData data = data(player);
        data.standType(StandType.WEATHER_REPORT);
        data.level(Math.max(data.level(), 10));
        data.skillPoints(data.skillPoints() + 1);
        data.summoned(true);
        // The disc is used up from the hand that clicked before the visual is rebuilt with the new
        // type.
        removeOneItem(player, hand);
        removeStandVisual(player);
        spawnOrRefreshStandVisual(player);
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation().add(0, 1, 0), 120, 1.2, 1.0, 1.2, 0.18);
        player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, player.getLocation().add(0, 1, 0), 60, 1.0, 0.8, 1.0, 0.08);
        player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.9f, 1.2f);
        msg(player, "<aqua>You used Weather Report's Memory DISC. Your Stand is now <white>Weather Report</white>!</aqua>");
        savePlayers();
    }

    /**
     * The disc's material is the Stand's icon and its persistent data holds the type key, which
     * both the GUI click and the right-click handler read.
     */
    private ItemStack standDisc(StandType type) {
        StandDefinition def = stands.get(type);
        ItemStack item = new ItemStack(iconFor(type));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + type.displayName() + ChatColor.GRAY + " Stand Disc");
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.YELLOW + "Right-click or click in /stand gui to equip/summon.");
        lore.add(ChatColor.DARK_GRAY + " ");
        // Long texts are cut to 48 characters in lore; ability names are shown in full.
        lore.add(ChatColor.GREEN + "Passive: " + ChatColor.GRAY + shorten(def.passive(), 48));
        lore.add(ChatColor.DARK_GRAY + " ");
        for (int i = 0; i < def.actives().size(); i++) {
            lore.add(ChatColor.AQUA + "Ability " + (i + 1) + ": " + ChatColor.GRAY + def.actives().get(i));
        }
        lore.add(ChatColor.LIGHT_PURPLE + "Ultimate: " + ChatColor.GRAY + shorten(def.ultimate(), 48));
        lore.add(ChatColor.RED + "Awakening: " + ChatColor.GRAY + shorten(def.awakening(), 48));
        lore.add(ChatColor.DARK_GRAY + " ");
        lore.add(ChatColor.GRAY + "Core kit: barrage, heavy punch, dodge,");
        lore.add(ChatColor.GRAY + "block, stand jump, stand rush, cooldowns.");
        meta.setLore(lore);
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(standDiscKey, PersistentDataType.STRING, type.key());
        item.setItemMeta(meta);
        return item;
    }

    private boolean isStandDisc(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        return item.getItemMeta().getPersistentDataContainer().has(standDiscKey, PersistentDataType.STRING);
    }

    /**
     * Covers every StandType without a default, so the switch fails to compile if a type is left
     * out.
     */
    private Material iconFor(StandType type) {
        return switch (type) {
            case STONE_FREE -> Material.STRING;
            case STICKY_FINGERS -> Material.IRON_BARS;
            case PURPLE_HAZE -> Material.PURPLE_DYE;
            case WEATHER_REPORT -> Material.WATER_BUCKET;
            case WHITESNAKE -> Material.MUSIC_DISC_11;
            case C_MOON -> Material.ENDER_PEARL;
            case MADE_IN_HEAVEN -> Material.CLOCK;
            case TUSK_ACT_1, TUSK_ACT_2, TUSK_ACT_3, TUSK_ACT_4 -> Material.IRON_NUGGET;
            case D4C_LOVE_TRAIN -> Material.PINK_STAINED_GLASS;
            case SOFT_AND_WET -> Material.LIGHT_BLUE_STAINED_GLASS;
            case SCARY_MONSTERS -> Material.BONE;
            case CREAM -> Material.ENDER_EYE;
            case HIEROPHANT_GREEN -> Material.EMERALD;
            case HERMIT_PURPLE -> Material.VINE;
            case RED_HOT_CHILI_PEPPER -> Material.REDSTONE;
            case ECHOES_ACT_1, ECHOES_ACT_2, ECHOES_ACT_3 -> Material.ECHO_SHARD;
            case HEAVENS_DOOR -> Material.WRITABLE_BOOK;
            case HARVEST -> Material.HONEYCOMB;
            case BAD_COMPANY -> Material.CROSSBOW;
            case HIGHWAY_STAR -> Material.SUGAR;
            case AEROSMITH -> Material.FIREWORK_ROCKET;
            case SEX_PISTOLS -> Material.ARROW;
            case SPICE_GIRL -> Material.SLIME_BALL;
            case MOODY_BLUES -> Material.COMPASS;
            case BEACH_BOY -> Material.FISHING_ROD;
            case METALLICA -> Material.IRON_INGOT;
            case OASIS -> Material.MUD;
            case GREEN_DAY -> Material.MOSS_BLOCK;
            case GOLD_EXPERIENCE, GOLD_EXPERIENCE_REQUIEM -> Material.GOLDEN_APPLE;
            case SILVER_CHARIOT, CHARIOT_REQUIEM -> Material.IRON_SWORD;
            case KILLER_QUEEN, KILLER_QUEEN_BITES_THE_DUST -> Material.TNT;
        };
    }

    /**
     * Cuts to max minus three characters and adds "...", so a 60-character text with max 48 keeps
     * 45 characters and ends up exactly 48 long.
     */
    private String shorten(String value, int max) {
        if (value.length() <= max) return value;
        return value.substring(0, Math.max(0, max - 3)) + "...";
    }

    private ItemStack requiemArrow() {
        ItemStack item = new ItemStack(Material.SPECTRAL_ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Requiem Arrow");
        meta.setLore(List.of(
                ChatColor.GRAY + "Right-click to evolve a compatible Stand.",
                ChatColor.YELLOW + "GE -> GER | Silver Chariot -> Chariot Requiem | Killer Queen -> Bites the Dust"
        ));
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(requiemArrowKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isRequiemArrow(ItemStack item) {
        // Both the material and the marker must match, so a spectral arrow with copied name and
        // lore but no marker does not count.
        if (item.getType() != Material.SPECTRAL_ARROW || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(requiemArrowKey, PersistentDataType.BYTE);
    }

    private void removeOneItem(Player player, EquipmentSlot hand) {
        // Works on the stack in the hand reported by the event; any slot other than OFF_HAND is
        // treated as the main hand.
        ItemStack item = hand == EquipmentSlot.OFF_HAND ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
        // A single item is cleared by setting the amount to 0, which empties the slot.
        if (item.getAmount() <= 1) item.setAmount(0);
        else item.setAmount(item.getAmount() - 1);
    }

    private ItemStack named(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private StandPlayerData data(Player player) {
        // Creates and stores an empty record for an unknown player, so every caller gets a
        // non-null record.
        return players.computeIfAbsent(player.getUniqueId(), StandPlayerData::new);
    }

    /**
     * Checks that the player has a Stand and, for non-staff, that it is not disabled; the failing
     * message is sent here, so callers only return.
     */
    private boolean requireStand(Player player, StandPlayerData data) {
        if (!data.hasStand()) {
            msg(player, "<red>You do not have a Stand. Use <yellow>/stand choose <stand></yellow>.</red>");
            return false;
        }
        if (isStandDisabled(data.standType()) && !isStaff(player)) {
            msg(player, "<red>Your Stand, <yellow>" + data.standType().displayName() + "</yellow>, is disabled on this server.</red>");
            return false;
        }
        return true;
    }

    private String standName(StandPlayerData data) {
        return data.hasStand() ? data.standType().displayName() : "None";
    }

    /**
     * Reads only stand, level, XP and skill points; summoned state, cooldowns and timers start
     * fresh after each load.
     */
    private void loadPlayers() {
        ConfigurationSection section = getConfig().getConfigurationSection("players");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            try {
                // Keys that are not valid UUIDs throw IllegalArgumentException and are skipped one
                // by one without stopping the load.
                UUID uuid = UUID.fromString(key);
                StandPlayerData data = new StandPlayerData(uuid);
                String standName = section.getString(key + ".stand", "");
                // A stored name that no longer resolves leaves the player with no Stand but keeps
                // their level and XP.
                StandType.fromInput(standName).ifPresent(data::standType);
                data.level(section.getInt(key + ".level", 1));
                data.xp(section.getInt(key + ".xp", 0));
                data.skillPoints(section.getInt(key + ".skill-points", 0));
                players.put(uuid, data);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private void savePlayers() {
        // The whole section is cleared and rebuilt from memory, so the saved data always equals
        // the map; setting stand to null leaves that key out for Standless players.
        getConfig().set("players", null);
        for (StandPlayerData data : players.values()) {
            // Each player's UUID becomes a key under "players", the same form loadPlayers parses
            // back.
            String path = "players." + data.uuid();
            getConfig().set(path + ".stand", data.hasStand() ? data.standType().key() : null);
            getConfig().set(path + ".level", data.level());
            getConfig().set(path + ".xp", data.xp());
            getConfig().set(path + ".skill-points", data.skillPoints());
        }
        saveConfig();
    }

    /**
     * Joins the remaining arguments with spaces so multi-word Stand names work: ["choose", "gold",
     * "experience"] from index 1 gives "gold experience".
     */
    private String joinArgs(String[] args, int start) {
        if (args.length <= start) return "";
        return String.join(" ", Arrays.copyOfRange(args, start, args.length));
    }

    /**
     * Upper-cases only the first character; an empty label comes back unchanged.
     */
    private String capitalize(String value) {
        if (value.isEmpty()) return value;
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Every player and console message goes through MiniMessage, so tags in the text are turned
     * into formatting.
     */
    private void msg(CommandSender sender, String miniMessage) {
        sender.sendMessage(mm.deserialize(miniMessage));
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("requiemarrow")) {
            if (args.length == 1) {
                // This list is not filtered by what was typed, so every online name is offered.
                return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
            }
            return List.of();
        }
        if (command.getName().equalsIgnoreCase("standssmp")) {
            if (args.length == 1) return filter(List.of("start", "stop", "random", "disable", "enable", "disabled", "controller"), args[0]);
            if (args.length == 2 && args[0].equalsIgnoreCase("random")) return filter(List.of("true", "false"), args[1]);
            // Stand keys are suggested for the last argument, so multi-word names keep getting
            // completions after each space.
            if (args.length >= 2 && (args[0].equalsIgnoreCase("disable") || args[0].equalsIgnoreCase("enable"))) return filter(StandType.keys().toList(), args[args.length - 1]);
            if (args.length == 2 && args[0].equalsIgnoreCase("controller")) return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
            return List.of();
        }
        if (args.length == 1) {
            return filter(List.of("help", "list", "gui", "choose", "item", "controller", "summon", "despawn", "info", "level", "skilltree", "ability", "ultimate", "barrage", "heavy", "dodge", "block", "jump", "rush", "awaken", "cooldowns", "heavendoor"), args[0]);
        }
        if (args.length >= 2 && (args[0].equalsIgnoreCase("choose") || args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("item") || args[0].equalsIgnoreCase("disc"))) {
            return filter(StandType.keys().toList(), args[args.length - 1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("ability")) {
            return filter(List.of("1", "2", "3", "4"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("ability")) {
            return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[2]);
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("heavendoor") || args[0].equalsIgnoreCase("hedoor"))) {
            return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        return new ArrayList<>();
    }

    /**
     * Prefix matching ignores case in both strings, so "SU" matches "summon"; an empty prefix
     * keeps every option.
     */
    private List<String> filter(List<String> options, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lower)).toList();
    }
}
