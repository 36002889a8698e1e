/*
 * Defines the /alert command tree, which lets a player switch a region's alerts or single alert
 * types on and off, page through their own alert inbox or a region's alert history, and clear
 * their inbox. Each handler takes the player from the source, looks the region up through
 * RegionManager, and calls canManageRegion to require ownership or the configured admin permission
 * before acting. Region changes are written to disk at once with saveRegions, and alert lists come
 * from AlertManager. Handlers return 1 on success and 0 on failure, and an exception anywhere in a
 * handler ends in the same player-only error reply.
 */
package com.cynodor.command;

import com.cynodor.config.ModConfig;
import com.cynodor.data.Alert;
import com.cynodor.data.Region;
import com.cynodor.manager.AlertManager;
import com.cynodor.manager.RegionManager;
import com.cynodor.permission.PermissionManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Command handler for /alert commands
 */
public class AlertCommand {
    
    /**
     * Timestamps show month/day and 24-hour time in the server's default zone, with no year. The
     * zone is required because an Instant has no zone of its own, and formatting month or hour
     * fields from it would otherwise throw.
     */
    private static final DateTimeFormatter formatter = 
            DateTimeFormatter.ofPattern("MM/dd HH:mm").withZone(ZoneId.systemDefault());
    
    /**
     * Builds five subcommands under "alert". The page arguments use an integer type with a minimum
     * of 1, so handlers only receive page values of 1 or more, and the forms without a page pass
     * 1. The settings subcommand needs both a region and a type word before it can execute.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("alert")
                .then(class_2170.method_9247("toggle")
                    .then(class_2170.method_9244("region", StringArgumentType.word())
                        .suggests(AlertCommand::suggestOwnedRegions)
                        .executes(ctx -> toggleAlerts(ctx.getSource(), StringArgumentType.getString(ctx, "region")))))
                .then(class_2170.method_9247("inbox")
                    .executes(ctx -> showInbox(ctx.getSource(), 1))
                    .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> showInbox(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page")))))
                .then(class_2170.method_9247("clear")
                    .executes(ctx -> clearInbox(ctx.getSource())))
                .then(class_2170.method_9247("history")
                    .then(class_2170.method_9244("region", StringArgumentType.word())
                        .suggests(AlertCommand::suggestOwnedRegions)
                        .executes(ctx -> showHistory(ctx.getSource(), StringArgumentType.getString(ctx, "region"), 1))
                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                            .executes(ctx -> showHistory(ctx.getSource(), StringArgumentType.getString(ctx, "region"), 
                                    IntegerArgumentType.getInteger(ctx, "page"))))))
                .then(class_2170.method_9247("settings")
                    .then(class_2170.method_9244("region", StringArgumentType.word())
                        .suggests(AlertCommand::suggestOwnedRegions)
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                            .suggests(AlertCommand::suggestAlertTypes)
                            .executes(ctx -> toggleAlertType(ctx.getSource(), 
                                    StringArgumentType.getString(ctx, "region"),
                                    StringArgumentType.getString(ctx, "type")))))));
    }
    
    /**
     * Suggests the regions the caller owns, or every region if the caller holds the admin
     * permission; the admin check runs again for each region the caller does not own. If no player
     * can be taken from the source, the exception is swallowed and the suggestions gathered so far
     * are returned, possibly none.
     */
    private static CompletableFuture<Suggestions> suggestOwnedRegions(
            CommandContext<class_2168> ctx, SuggestionsBuilder builder) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                class_3222 player = ctx.getSource().method_9207();
                for (Region region : RegionManager.getInstance().getAllRegions()) {
                    if (region.isOwner(player.method_5667()) || hasAdminPermission(player)) {
                        builder.suggest(region.getName());
                    }
                }
            } catch (Exception e) {
                // Player not available
            }
            return builder.build();
        });
    }
    
    /**
     * The type argument accepts any single word, so these six names are hints rather than a limit
     * on what can be entered.
     */
    private static CompletableFuture<Suggestions> suggestAlertTypes(
            CommandContext<class_2168> ctx, SuggestionsBuilder builder) {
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
     * Asks PermissionManager whether the player holds the node named by the admin permission in
     * the loaded config.
     */
    private static boolean hasAdminPermission(class_3222 player) {
        if (PermissionManager.getInstance().hasPermission(player, ModConfig.getInstance().permissions.admin)) {
            return true;
        }
        return false;
    }
    
    /**
     * Region owners and admins both pass; toggleAlerts, showHistory and toggleAlertType share this
     * gate.
     */
    private static boolean canManageRegion(class_3222 player, Region region) {
        return region.isOwner(player.method_5667()) || hasAdminPermission(player);
    }
    
    private static int toggleAlerts(class_2168 source, String regionName) {
        try {
            class_3222 player = source.method_9207();
            Region region = RegionManager.getInstance().getRegion(regionName);
            
            if (region == null) {
                source.method_9213(class_2561.method_43470(
                        "§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470(
                        "§cYou don't have permission to manage this region."));
                return 0;
            }
            
            // Saving right after the flip puts the change on disk without waiting for the save
            // that runs when the server stops.
            boolean newState = !region.areAlertsEnabled();
            region.setAlertsEnabled(newState);
            RegionManager.getInstance().saveRegions();
            
            String status = newState ? "§aenabled" : "§cdisabled";
            player.method_64398(class_2561.method_43470(
                    "§7Alerts for §f" + regionName + "§7 are now " + status));
            return 1;
            
        } catch (Exception e) {
            // The catch covers the whole body, so any exception thrown in it produces this reply
            // and a result of 0.
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    private static int showInbox(class_2168 source, int page) {
        try {
            class_3222 player = source.method_9207();
            List<Alert> alerts = AlertManager.getInstance().getAlertsForPlayer(player.method_5667());
            
            // Returning before paging matters: with an empty list totalPages would be 0, page
            // would clamp to 0 and start would become -5.
            if (alerts.isEmpty()) {
                player.method_64398(class_2561.method_43470("§7Your alert inbox is empty."));
                return 1;
            }
            
            int pageSize = 5;
            // Example: 12 alerts give ceil(12 / 5.0) = 3 pages. A page past the end clamps to the
            // last one, so a request for page 9 shows page 3, with start 10 and end min(15, 12) =
            // 12, which lists items 10 and 11.
            int totalPages = (int) Math.ceil((double) alerts.size() / pageSize);
            page = Math.min(page, totalPages);
            
            int start = (page - 1) * pageSize;
            int end = Math.min(start + pageSize, alerts.size());
            
            player.method_64398(class_2561.method_43470(
                    "§6=== Alert Inbox (Page " + page + "/" + totalPages + ") ==="));
            
            for (int i = start; i < end; i++) {
                Alert alert = alerts.get(i);
                // Each alert timestamp is read as epoch milliseconds and formatted with the shared
                // formatter.
                String time = formatter.format(Instant.ofEpochMilli(alert.getTimestamp()));
                player.method_64398(class_2561.method_43470(
                        "§7[" + time + "] §f" + alert.getPlayerName() + " §7" + alert.getAction() + " in §e" + alert.getRegionName()));
            }
            
            // The next-page hint appears only while pages remain after the current one, so the
            // last page shows none.
            if (page < totalPages) {
                player.method_64398(class_2561.method_43470(
                        "§7Use §f/alert inbox " + (page + 1) + "§7 to see more."));
            }
            return 1;
            
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    private static int clearInbox(class_2168 source) {
        try {
            class_3222 player = source.method_9207();
            // Acts only on the caller's own alerts, keyed by the same value used to fetch the
            // inbox, so no region lookup or permission check is needed.
            AlertManager.getInstance().clearAlertsForPlayer(player.method_5667());
            player.method_64398(class_2561.method_43470(
                    "§aYour alert inbox has been cleared."));
            return 1;
            
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    private static int showHistory(class_2168 source, String regionName, int page) {
        try {
            class_3222 player = source.method_9207();
            Region region = RegionManager.getInstance().getRegion(regionName);
            
            if (region == null) {
                source.method_9213(class_2561.method_43470(
                        "§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470(
                        "§cYou don't have permission to view this region's history."));
                return 0;
            }
            
            // History is fetched by region name, and its lines leave the region out because the
            // header already names it.
            List<Alert> alerts = AlertManager.getInstance().getAlertsForRegion(regionName);
            
            if (alerts.isEmpty()) {
                player.method_64398(class_2561.method_43470(
                        "§7No alert history for §f" + regionName));
                return 1;
            }
            
            int pageSize = 5;
            // Uses the same five-per-page paging and clamping as showInbox, so the page number in
            // the hint is one this command accepts.
            int totalPages = (int) Math.ceil((double) alerts.size() / pageSize);
            page = Math.min(page, totalPages);
            
            int start = (page - 1) * pageSize;
            int end = Math.min(start + pageSize, alerts.size());
            
            player.method_64398(class_2561.method_43470(
                    "§6=== Alert History: " + regionName + " (Page " + page + "/" + totalPages + ") ==="));
            
            for (int i = start; i < end; i++) {
                Alert alert = alerts.get(i);
                String time = formatter.format(Instant.ofEpochMilli(alert.getTimestamp()));
                player.method_64398(class_2561.method_43470(
                        "§7[" + time + "] §f" + alert.getPlayerName() + " §7" + alert.getAction()));
            }
            
            if (page < totalPages) {
                player.method_64398(class_2561.method_43470(
                        "§7Use §f/alert history " + regionName + " " + (page + 1) + "§7 to see more."));
            }
            return 1;
            
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
    
    private static int toggleAlertType(class_2168 source, String regionName, String alertType) {
        try {
            class_3222 player = source.method_9207();
            Region region = RegionManager.getInstance().getRegion(regionName);
            
            if (region == null) {
                source.method_9213(class_2561.method_43470(
                        "§cRegion not found: " + regionName));
                return 0;
            }
            
            if (!canManageRegion(player, region)) {
                source.method_9213(class_2561.method_43470(
                        "§cYou don't have permission to manage this region."));
                return 0;
            }
            
            // Reads the current state for this type name and stores the opposite, then saves. The
            // reply is built from the same inverted value, so it reports the state that was just
            // stored.
            boolean currentState = region.isAlertTypeEnabled(alertType);
            region.setAlertTypeEnabled(alertType, !currentState);
            RegionManager.getInstance().saveRegions();
            
            String status = !currentState ? "§aenabled" : "§cdisabled";
            player.method_64398(class_2561.method_43470(
                    "§7Alert type §f" + alertType + "§7 for §f" + regionName + "§7 is now " + status));
            return 1;
            
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("§cThis command can only be run by a player."));
            return 0;
        }
    }
}
