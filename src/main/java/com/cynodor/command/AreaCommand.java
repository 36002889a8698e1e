/*
 * Registers one Brigadier command tree, /area, whose subcommands let a player mark two corner
 * positions and turn them into a named region, then edit regions held by RegionManager. Corners
 * live in the static selections map keyed by player UUID: pos1 and pos2 fill it, and create reads
 * it and clears it. Each editing handler follows the same order: resolve the calling player, look
 * the region up by name, check canManageRegion (owner or admin permission), change the region,
 * persist it, then reply. Handlers return 1 when the change is made and 0 on any refusal, so
 * Brigadier sees a failed run as result 0. Suggestion providers only offer names; every handler
 * checks permissions again on its own.
 */
package com.cynodor.command;

import com.cynodor.config.ModConfig;
import com.cynodor.data.PlayerSelection;
import com.cynodor.data.Region;
import com.cynodor.data.RegionBounds;
import com.cynodor.manager.RegionManager;
import com.cynodor.permission.PermissionManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Holds only static members, so selections are shared by every caller of the command for as long
 * as the class is loaded.
 */
public class AreaCommand {
    
    /**
     * One PlayerSelection per player UUID. setPos1 and setPos2 create it lazily, and within this
     * class only a successful createRegion removes it, so each new region needs a fresh pair of
     * corners.
     */
    private static final Map<UUID, PlayerSelection> selections = new HashMap<>();
    
    /**
     * Builds the whole tree and must be given the dispatcher before /area can run. Names and
     * players are parsed with StringArgumentType.word(), which takes a single token, so a region
     * name containing spaces cannot be typed.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Root literal "area". The short form of create passes priority 0, and the message
        // argument uses greedyString so the rest of the line, spaces included, becomes the
        // message. amount uses integer(1), so Brigadier rejects 0 and negative amounts before
        // expandRegion runs.
        dispatcher.register(class_2170.method_9247("area")
                
                // /area pos1
                .then(class_2170.method_9247("pos1")
                        .executes(ctx -> setPos1(ctx.getSource())))
                
                // /area pos2
                .then(class_2170.method_9247("pos2")
                        .executes(ctx -> setPos2(ctx.getSource())))
                
                // /area create <name> [priority]
                .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> createRegion(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"),
                                        0
                                ))
                                .then(class_2170.method_9244("priority", IntegerArgumentType.integer())
                                        .executes(ctx -> createRegion(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                IntegerArgumentType.getInteger(ctx, "priority")
                                        ))
                                )))
                
                // /area delete <name>
                .then(class_2170.method_9247("delete")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests(AreaCommand::suggestOwnedRegions)
                                .executes(ctx -> deleteRegion(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")
                                ))))
                
                // /area info <name>
                .then(class_2170.method_9247("info")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests(AreaCommand::suggestAllRegions)
                                .executes(ctx -> showInfo(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")
                                ))))
                
                // /area list
                .then(class_2170.method_9247("list")
                        .executes(ctx -> listRegions(ctx.getSource())))
                
                // /area protection <region> <type> <true/false>
                .then(class_2170.method_9247("protection")
                        .then(class_2170.method_9244("region", StringArgumentType.word())
                                .suggests(AreaCommand::suggestOwnedRegions)
                                .then(class_2170.method_9244("type", StringArgumentType.word())
                                        .suggests(AreaCommand::suggestProtectionTypes)
                                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                                .executes(ctx -> setProtection(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "region"),
                                                        StringArgumentType.getString(ctx, "type"),
                                                        BoolArgumentType.getBool(ctx, "enabled")
                                                ))))))
                
                // /area whitelist <add|remove> <region> <player>
                .then(class_2170.method_9247("whitelist")
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("region", StringArgumentType.word())
                                        .suggests(AreaCommand::suggestOwnedRegions)
                                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                                .executes(ctx -> whitelistAdd(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "region"),
                                                        StringArgumentType.getString(ctx, "player")
                                                )))))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("region", StringArgumentType.word())
                                        .suggests(AreaCommand::suggestOwnedRegions)
                                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                                .executes(ctx -> whitelistRemove(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "region"),
                                                        StringArgumentType.getString(ctx, "player")
                                                ))))))
                
                // /area blacklist <add|remove> <region> <player>
                .then(class_2170.method_9247("blacklist")
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("region", StringArgumentType.word())
                                        .suggests(AreaCommand::suggestOwnedRegions)
                                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                                .executes(ctx -> blacklistAdd(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "region"),
                                                        StringArgumentType.getString(ctx, "player")
                                                )))))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("region", StringArgumentType.word())
                                        .suggests(AreaCommand::suggestOwnedRegions)
                                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                                .executes(ctx -> blacklistRemove(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "region"),
                                                        StringArgumentType.getString(ctx, "player")
                                                ))))))
                
                // /area message <region> <enter|leave> <message>
                .then(class_2170.method_9247("message")
                        .then(class_2170.method_9244("region", StringArgumentType.word())
                                .suggests(AreaCommand::suggestOwnedRegions)
                                .then(class_2170.method_9247("enter")
                                        .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                                                .executes(ctx -> setEnterMessage(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "region"),
                                                        StringArgumentType.getString(ctx, "message")
                                                ))))
                                .then(class_2170.method_9247("leave")
                                        .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                                                .executes(ctx -> setLeaveMessage(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "region"),
                                                        StringArgumentType.getString(ctx, "message")
                                                ))))))
                
                // /area expand <region> <direction> <amount>
                .then(class_2170.method_9247("expand")
                        .then(class_2170.method_9244("region", StringArgumentType.word())
                                .suggests(AreaCommand::suggestOwnedRegions)
                                .then(class_2170.method_9244("direction", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Offers the six words that the switch in expandRegion
                                            // accepts. They are only hints, so any other typed
                                            // word still reaches expandRegion and ends in its
                                            // default branch.
                                            return CompletableFuture.supplyAsync(() -> {
                                                builder.suggest("up");
                                                builder.suggest("down");
                                                builder.suggest("north");
                                                builder.suggest("south");
                                                builder.suggest("east");
                                                builder.suggest("west");
                                                // build() turns the accumulated suggestions into the
                                                // Suggestions value that completes the future.
                                                return builder.build();
                                            });
                                        })
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> expandRegion(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "region"),
                                                        StringArgumentType.getString(ctx, "direction"),
                                                        IntegerArgumentType.getInteger(ctx, "amount")
                                                ))))))
        );
    }
    
    /**
     * Suggests the names of regions the caller owns, or every region if the caller holds the admin
     * permission. It feeds delete, protection, whitelist, blacklist, message and expand, and it
     * mirrors canManageRegion, which those handlers call again before changing anything.
     */
    private static CompletableFuture<Suggestions> suggestOwnedRegions(
            CommandContext<class_2168> ctx, 
            SuggestionsBuilder builder
    ) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // This call throws when the source is not a player, for example the console. The
                // catch then leaves the builder empty, so no names are suggested.
                class_3222 player = ctx.getSource().method_9207();
                
                for (Region region : RegionManager.getInstance().getAllRegions()) {
                    // Ownership is compared by UUID first, and the admin permission is checked
                    // only for regions the caller does not own. An admin therefore sees every
                    // region name.
                    if (region.isOwner(player.method_5667()) || hasAdminPermission(player)) {
                        builder.suggest(region.getName());
                    }
                }
            } catch (Exception e) {
                // Ignore if player not found
            }
            // Sits outside the try so the future still completes, with whatever was added before
            // any failure.
            return builder.build();
        });
    }
    
    /**
     * Lists every region regardless of owner. It is used only by info, which has no permission
     * check, so nothing needs filtering.
     */
    private static CompletableFuture<Suggestions> suggestAllRegions(
            CommandContext<class_2168> ctx, 
            SuggestionsBuilder builder
    ) {
        return CompletableFuture.supplyAsync(() -> {
            for (Region region : RegionManager.getInstance().getAllRegions()) {
                builder.suggest(region.getName());
            }
            return builder.build();
        });
    }
    
    /**
     * Hints for the protection type argument. setProtection passes the typed word straight to
     * setProtectionFlag without checking it against this list.
     */
    private static CompletableFuture<Suggestions> suggestProtectionTypes(
            CommandContext<class_2168> ctx, 
            SuggestionsBuilder builder
    ) {
        return CompletableFuture.supplyAsync(() -> {
            builder.suggest("block_breaking");
            builder.suggest("block_placing");
            builder.suggest("block_interaction");
            builder.suggest("container_opening");
            builder.suggest("entity_damage");
            builder.suggest("pvp");
            return builder.build();
        });
    }
    
    /**
     * True when PermissionManager grants the node configured at permissions.admin. Holding it
     * skips the region-count and volume limits in createRegion and expandRegion, and it allows
     * managing regions owned by others.
     */
    private static boolean hasAdminPermission(class_3222 player) {
        if (PermissionManager.getInstance().hasPermission(player, ModConfig.getInstance().permissions.admin)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Gate for every editing handler. It passes when the player's UUID is the region owner or the
     * player has admin permission.
     */
    private static boolean canManageRegion(class_3222 player, Region region) {
        return region.isOwner(player.method_5667()) || hasAdminPermission(player);
    }
    
    // ==================== Command Implementations ====================
    
    private static int setPos1(class_2168 source) {
        // Marks the first corner at the caller's current position. The catch covers the whole
        // body, so any exception thrown here is reported with the same player-only message.
        try {
            // Throws when the source is not a player, which leads to the catch below and result 0.
            class_3222 player = source.method_9207();
            
            // The corner is the block position the player is standing on; there is no coordinate
            // argument.
            class_2338 pos = player.method_24515();
            // computeIfAbsent creates an empty selection on first use, so pos1 and pos2 can be set
            // in either order.
            PlayerSelection selection = selections.computeIfAbsent(player.method_5667(), k -> new PlayerSelection());
            selection.setPos1(pos);
            
            player.method_64398(class_2561.method_43470("§aPosition 1 set to: §f" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()));
            
            // The volume is shown only once both corners exist. Setting a corner again after that
            // shows the volume for the new pair.
            if (selection.isComplete()) {
                int volume = selection.getVolume();
                player.method_64398(class_2561.method_43470("§7Selection complete. Volume: §f" + volume + " blocks"));
            }
            
            // 1 tells Brigadier the command succeeded; every refusal path in this class returns 0.
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Same as setPos1 but sets the second corner on the same shared selection object, so the two
     * commands complete each other's selection.
     */
    private static int setPos2(class_2168 source) {
        try {
            class_3222 player = source.method_9207();
            
            class_2338 pos = player.method_24515();
            PlayerSelection selection = selections.computeIfAbsent(player.method_5667(), k -> new PlayerSelection());
            selection.setPos2(pos);
            
            player.method_64398(class_2561.method_43470("§aPosition 2 set to: §f" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()));
            
            if (selection.isComplete()) {
                int volume = selection.getVolume();
                player.method_64398(class_2561.method_43470("§7Selection complete. Volume: §f" + volume + " blocks"));
            }
            
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Checks run in a fixed order: create permission, a complete selection, a unique name, the
     * region-count limit, then the volume limit. Only after all five pass is the region built and
     * stored, so a refusal leaves both RegionManager and the selection unchanged.
     */
    private static int createRegion(class_2168 source, String name, int priority) {
        try {
            class_3222 player = source.method_9207();
            
            // Check permission
            if (!PermissionManager.getInstance().hasPermission(player, ModConfig.getInstance().permissions.create)) {
                // method_9213 sends the text back to the source as an error; the method then stops
                // with 0.
                source.method_9213(class_2561.method_43470("§cYou don't have permission to create regions."));
                return 0;
            }
            
            // Check selection
            PlayerSelection selection = selections.get(player.method_5667());
            // selection is null when the player never ran pos1 or pos2, or when their last
            // successful create cleared it.
            if (selection == null || !selection.isComplete()) {
                source.method_9213(class_2561.method_43470("§cPlease select two positions first using /area pos1 and /area pos2"));
                return 0;
            }
            
            // Check if region name already exists
            if (RegionManager.getInstance().getRegion(name) != null) {
                // Uniqueness is checked by looking the name up in RegionManager, and this happens
                // before the limits are tested.
                source.method_9213(class_2561.method_43470("§cA region with that name already exists."));
                return 0;
            }
            
            // Check limits
            ModConfig config = ModConfig.getInstance();
            int maxRegions = config.limits.maxRegionsPerPlayer;
            // Counts regions already owned by this player's UUID, which is compared with the
            // configured per-player maximum.
            int currentRegions = RegionManager.getInstance().getRegionCountForPlayer(player.method_5667());
            
            // The comparison uses >= because the new region would add one more. For example, with
            // a maximum of 3 and 3 regions owned, the request is refused. Admins skip this check.
            if (!hasAdminPermission(player) && currentRegions >= maxRegions) {
                source.method_9213(class_2561.method_43470("§cYou have reached the maximum number of regions (" + maxRegions + ")."));
                return 0;
            }
            
            // Check volume
            int maxVolume = config.limits.maxRegionVolume;
            // Volume comes from the selection's two corners, computed inside PlayerSelection.
            int volume = selection.getVolume();
            
            // Only a volume strictly above the limit is refused. With a limit of 1000, a 10×10×10
            // selection (1000 blocks) is allowed and an 11×10×10 one (1100) is not. Admins skip
            // this check.
            if (!hasAdminPermission(player) && volume > maxVolume) {
                source.method_9213(class_2561.method_43470("§cRegion is too large. Maximum volume: " + maxVolume + ", your selection: " + volume));
                return 0;
            }
            
            // Create region
            RegionBounds bounds = selection.toBounds();
            // Records the identifier of the world the player is in when running create, as a
            // string.
            String worldId = player.method_51469().method_27983().method_29177().toString();
            
            // Stores the owner's UUID together with their current name, which info and list later
            // print as the owner.
            Region region = new Region(name, bounds, worldId, player.method_5667(), player.method_5477().getString());
            // Priority may be any int, including negative values, because its argument type has no
            // bounds; the short form of the command gives 0.
            region.setPriority(priority);
            
            // The region is registered first, and the selection is removed from the map only
            // afterwards, so the player keeps their corners if addRegion throws.
            RegionManager.getInstance().addRegion(region);
            
            // Clear selection
            selections.remove(player.method_5667());
            
            player.method_64398(class_2561.method_43470("§aRegion §f" + name + "§a created successfully!"));
            player.method_64398(class_2561.method_43470("§7Volume: §f" + volume + " blocks §7| Priority: §f" + priority));
            
            return 1;
        } catch (CommandSyntaxException e) {
            // Only CommandSyntaxException is caught here, unlike the other handlers that catch
            // Exception, so any other runtime exception passes up to the dispatcher.
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Removes a region by name once it exists and the caller can manage it. The lookup runs before
     * the permission check, so an unknown name gets a not-found message rather than a permission
     * one.
     */
    private static int deleteRegion(class_2168 source, String name) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(name);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + name));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to delete this region."));
                return 0;
            }
            
            // Removal is by the typed name, the same key used for the lookup above.
            RegionManager.getInstance().removeRegion(name);
            
            player.method_64398(class_2561.method_43470("§aRegion §f" + name + "§a has been deleted."));
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Does not resolve a player and does not check permissions, so any source, the console
     * included, can view any region.
     */
    private static int showInfo(class_2168 source, String name) {
        Region region = RegionManager.getInstance().getRegion(name);
        if (region == null) {
            source.method_9213(class_2561.method_43470("§cRegion not found: " + name));
            return 0;
        }
        
        // method_9226 takes a supplier of the message plus a boolean flag; each line is sent as
        // normal feedback.
        source.method_9226(() -> class_2561.method_43470("§6=== Region: §f" + region.getName() + " §6==="), false);
        source.method_9226(() -> class_2561.method_43470("§7Owner: §f" + region.getOwnerName()), false);
        source.method_9226(() -> class_2561.method_43470("§7World: §f" + region.getWorldId()), false);
        source.method_9226(() -> class_2561.method_43470("§7Priority: §f" + region.getPriority()), false);
        
        RegionBounds bounds = region.getBounds();
        source.method_9226(() -> class_2561.method_43470("§7Bounds: §f(" + bounds.minX() + ", " + bounds.minY() + ", " + bounds.minZ() + ") to (" + bounds.maxX() + ", " + bounds.maxY() + ", " + bounds.maxZ() + ")"), false);
        
        source.method_9226(() -> class_2561.method_43470("§7Protections:"), false);
        // Prints one line per protection flag, in the iteration order of the map that
        // getProtectionFlags returns.
        for (Map.Entry<String, Boolean> entry : region.getProtectionFlags().entrySet()) {
            // status is computed outside the lambda so that the captured value is effectively
            // final.
            String status = entry.getValue() ? "§a✓" : "§c✗";
            source.method_9226(() -> class_2561.method_43470("  " + status + " §7" + entry.getKey()), false);
        }
        
        // Whitelist and blacklist are reported only as counts, and only when not empty.
        if (!region.getWhitelist().isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§7Whitelisted: §f" + region.getWhitelist().size() + " players"), false);
        }
        
        if (!region.getBlacklist().isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§7Blacklisted: §f" + region.getBlacklist().size() + " players"), false);
        }
        
        return 1;
    }
    
    /**
     * Lists every region with its owner name, and like info it needs no player.
     */
    private static int listRegions(class_2168 source) {
        Collection<Region> regions = RegionManager.getInstance().getAllRegions();
        
        // An empty list still returns 1: having no regions counts as success, not as an error.
        if (regions.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§7No regions have been created yet."), false);
            return 1;
        }
        
        // regions.size() gives the count in the header; the loop then prints one line per region.
        source.method_9226(() -> class_2561.method_43470("§6=== Regions (" + regions.size() + ") ==="), false);
        
        for (Region region : regions) {
            source.method_9226(() -> class_2561.method_43470("§7- §f" + region.getName() + " §7(Owner: §f" + region.getOwnerName() + "§7)"), false);
        }
        
        return 1;
    }
    
    /**
     * Sets one protection flag on a region the caller can manage. The type word is not checked
     * against suggestProtectionTypes, so any single word is stored as a flag.
     */
    private static int setProtection(class_2168 source, String regionName, String type, boolean enabled) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(regionName);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to modify this region."));
                return 0;
            }
            
            region.setProtectionFlag(type, enabled);
            // Persists the change at once. The other flag, list and message edits follow the same
            // mutate-then-saveRegions pattern.
            RegionManager.getInstance().saveRegions();
            
            String status = enabled ? "§aenabled" : "§cdisabled";
            player.method_64398(class_2561.method_43470("§7Protection §f" + type + " §7is now " + status + "§7 for §f" + regionName));
            
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Whitelists a player who must be online, because the lookup goes through the server's list of
     * connected players by name.
     */
    private static int whitelistAdd(class_2168 source, String regionName, String playerName) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(regionName);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to modify this region."));
                return 0;
            }
            
            // Get target player
            class_3222 target = source.method_9211().method_3760().method_14566(playerName);
            // Null means no online player has that name, so the whitelist is left untouched.
            if (target == null) {
                source.method_9213(class_2561.method_43470("§cPlayer not found or not online: " + playerName));
                return 0;
            }
            
            // Stores the target's UUID with their actual name rather than the typed one, and
            // whitelistRemove later matches against that stored name.
            region.addToWhitelist(target.method_5667(), target.method_5477().getString());
            RegionManager.getInstance().saveRegions();
            
            player.method_64398(class_2561.method_43470("§aAdded §f" + playerName + "§a to whitelist of §f" + regionName));
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Removes by stored name instead of looking up an online player, so it works after the target
     * has logged off.
     */
    private static int whitelistRemove(class_2168 source, String regionName, String playerName) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(regionName);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to modify this region."));
                return 0;
            }
            
            // Find UUID by name in whitelist
            UUID targetId = null;
            // Linear scan that stops at the first case-insensitive match, so typing "abc" matches
            // a stored "ABC". If two entries share a name, only the first one found is removed.
            for (Map.Entry<UUID, String> entry : region.getWhitelist().entrySet()) {
                if (entry.getValue().equalsIgnoreCase(playerName)) {
                    targetId = entry.getKey();
                    break;
                }
            }
            
            // targetId stays null only when no stored name matched.
            if (targetId == null) {
                source.method_9213(class_2561.method_43470("§cPlayer not found in whitelist: " + playerName));
                return 0;
            }
            
            region.removeFromWhitelist(targetId);
            RegionManager.getInstance().saveRegions();
            
            player.method_64398(class_2561.method_43470("§aRemoved §f" + playerName + "§a from whitelist of §f" + regionName));
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Same flow as whitelistAdd but writes to the region's blacklist; the target must be online.
     */
    private static int blacklistAdd(class_2168 source, String regionName, String playerName) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(regionName);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to modify this region."));
                return 0;
            }
            
            // Get target player
            class_3222 target = source.method_9211().method_3760().method_14566(playerName);
            if (target == null) {
                source.method_9213(class_2561.method_43470("§cPlayer not found or not online: " + playerName));
                return 0;
            }
            
            // Blacklist entries store UUID and the actual name, just as whitelist entries do.
            region.addToBlacklist(target.method_5667(), target.method_5477().getString());
            RegionManager.getInstance().saveRegions();
            
            player.method_64398(class_2561.method_43470("§aAdded §f" + playerName + "§a to blacklist of §f" + regionName));
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Same flow as whitelistRemove, scanning the blacklist's stored names without regard to case.
     */
    private static int blacklistRemove(class_2168 source, String regionName, String playerName) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(regionName);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to modify this region."));
                return 0;
            }
            
            // Find UUID by name in blacklist
            UUID targetId = null;
            // The first case-insensitive name match wins, and the loop stops there.
            for (Map.Entry<UUID, String> entry : region.getBlacklist().entrySet()) {
                if (entry.getValue().equalsIgnoreCase(playerName)) {
                    targetId = entry.getKey();
                    break;
                }
            }
            
            if (targetId == null) {
                source.method_9213(class_2561.method_43470("§cPlayer not found in blacklist: " + playerName));
                return 0;
            }
            
            region.removeFromBlacklist(targetId);
            RegionManager.getInstance().saveRegions();
            
            player.method_64398(class_2561.method_43470("§aRemoved §f" + playerName + "§a from blacklist of §f" + regionName));
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Stores the greedy message text exactly as typed, spaces and § codes included, then saves.
     */
    private static int setEnterMessage(class_2168 source, String regionName, String message) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(regionName);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to modify this region."));
                return 0;
            }
            
            region.setEnterMessage(message);
            RegionManager.getInstance().saveRegions();
            
            player.method_64398(class_2561.method_43470("§aEnter message set for §f" + regionName));
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Same as setEnterMessage but for the leave message.
     */
    private static int setLeaveMessage(class_2168 source, String regionName, String message) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(regionName);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to modify this region."));
                return 0;
            }
            
            region.setLeaveMessage(message);
            RegionManager.getInstance().saveRegions();
            
            player.method_64398(class_2561.method_43470("§aLeave message set for §f" + regionName));
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    /**
     * Moves one face of the region's box outward by amount, checks the resulting volume, and
     * installs the new bounds. The other five coordinates are copied unchanged from the old
     * bounds.
     */
    private static int expandRegion(class_2168 source, String regionName, String direction, int amount) {
        try {
            class_3222 player = source.method_9207();
            
            Region region = RegionManager.getInstance().getRegion(regionName);
            if (region == null) {
                source.method_9213(class_2561.method_43470("§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470("§cYou don't have permission to modify this region."));
                return 0;
            }
            
            RegionBounds oldBounds = region.getBounds();
            int minX = oldBounds.minX();
            int minY = oldBounds.minY();
            int minZ = oldBounds.minZ();
            int maxX = oldBounds.maxX();
            int maxY = oldBounds.maxY();
            int maxZ = oldBounds.maxZ();
            
            // toLowerCase lets "UP" or "North" match. Directions map to axes as follows: up raises
            // maxY, down lowers minY, north lowers minZ, south raises maxZ, west lowers minX, and
            // east raises maxX.
            switch (direction.toLowerCase()) {
                case "up" -> maxY += amount;
                case "down" -> minY -= amount;
                case "north" -> minZ -= amount;
                case "south" -> maxZ += amount;
                case "west" -> minX -= amount;
                case "east" -> maxX += amount;
                // An unknown direction returns before any bounds are built, so the region is
                // unchanged.
                default -> {
                    source.method_9213(class_2561.method_43470("§cInvalid direction. Use: up, down, north, south, east, west"));
                    return 0;
                }
            }
            
            int maxVolume = ModConfig.getInstance().limits.maxRegionVolume;
            // Bounds are inclusive, hence +1 per axis, and the arithmetic is done in long so the
            // product cannot wrap. Example: bounds 0..9 on every axis give 10×10×10 = 1000;
            // expanding up by 5 makes maxY 14, giving 10×15×10 = 1500.
            long volume = ((long) maxX - minX + 1) * ((long) maxY - minY + 1) * ((long) maxZ - minZ + 1);
            
            // Non-admins are refused when the new volume is above the configured limit or is not
            // positive; admins skip both tests.
            if (!hasAdminPermission(player) && (volume <= 0 || volume > maxVolume)) {
                source.method_9213(class_2561.method_43470("§cRegion would be too large. Maximum volume: " + maxVolume + ", new volume: " + volume));
                return 0;
            }
            
            // The new bounds are built from the adjusted values, minimums first and then maximums,
            // matching the order of the getters above.
            RegionBounds newBounds = new RegionBounds(minX, minY, minZ, maxX, maxY, maxZ);
            // The region is taken out of RegionManager before its bounds change and added back
            // afterwards, reusing the same Region object. This is the step that stores the
            // expanded region, instead of saveRegions.
            RegionManager.getInstance().removeRegion(regionName);
            region.setBounds(newBounds);
            RegionManager.getInstance().addRegion(region);
            
            // The reply echoes the amount and the direction as the player typed them.
            player.method_64398(class_2561.method_43470("§aRegion §f" + regionName + "§a expanded §f" + amount + "§a blocks §f" + direction));
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
}
