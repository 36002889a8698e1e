/*
 * Detects region entry and exit on each onPlayerTick call by comparing the region names at the
 * player's current position with the set remembered from the previous call. A newly present name
 * produces an enter message and an alert, and a missing name produces a leave message and an
 * alert. The new set then replaces the old one. Tracking lives in one static map keyed by player
 * UUID, and the disconnect and clear methods remove entries from it.
 */
package com.cynodor.event;

import com.cynodor.data.Region;
import com.cynodor.manager.AlertManager;
import com.cynodor.manager.RegionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Handles player movement and region entry/exit detection.
 */
public class PlayerMovementHandler {
    
    /**
     * Stores region names rather than Region objects, so regions are matched by name and a leave
     * is resolved through a name lookup.
     */
    private static final Map<UUID, Set<String>> playerCurrentRegions = new HashMap<>();
    
    /**
     * Called when a player ticks (movement update).
     */
    public static void onPlayerTick(class_3222 player) {
        UUID playerId = player.method_5667();
        class_2338 pos = player.method_24515();
        
        List<Region> currentRegions = RegionManager.getInstance().getRegionsAt(pos, player.method_51469().method_27983().method_29177().toString());
        Set<String> currentRegionNames = new HashSet<>();
        
        for (Region r : currentRegions) {
            currentRegionNames.add(r.getName());
        }
        
        // A player with no entry gets an empty set, so their first tick reports every region they
        // stand in as entered.
        Set<String> previousRegions = playerCurrentRegions.getOrDefault(playerId, new HashSet<>());
        
        // Check for new region entries
        for (Region region : currentRegions) {
            if (!previousRegions.contains(region.getName())) {
                // Entered a new region
                if (region.getEnterMessage() != null && !region.getEnterMessage().isEmpty()) {
                    player.method_64398(class_2561.method_43470("§a" + region.getEnterMessage()));
                } else {
                    player.method_64398(class_2561.method_43470("§7[Entered region: §f" + region.getName() + "§7]"));
                }
                
                // Trigger alert for entering region (unless the player is the owner)
                if (!playerId.equals(region.getOwnerId())) {
                    AlertManager.getInstance().triggerAlert(region, player, "enter", "entered your region");
                }
            }
        }
        
        // Check for region exits
        for (String regionName : previousRegions) {
            if (!currentRegionNames.contains(regionName)) {
                Region region = RegionManager.getInstance().getRegion(regionName);
                // If the name no longer resolves to a region, the exit is dropped with no message
                // or alert.
                if (region != null) {
                    if (region.getLeaveMessage() != null && !region.getLeaveMessage().isEmpty()) {
                        player.method_64398(class_2561.method_43470("§c" + region.getLeaveMessage()));
                    } else {
                        player.method_64398(class_2561.method_43470("§7[Left region: §f" + region.getName() + "§7]"));
                    }
                    
                    // Trigger alert for leaving region
                    if (!playerId.equals(region.getOwnerId())) {
                        AlertManager.getInstance().triggerAlert(region, player, "leave", "left your region");
                    }
                }
            }
        }
        
        // Update player's current regions
        playerCurrentRegions.put(playerId, currentRegionNames);
    }
    
    /**
     * Called when a player disconnects.
     */
    public static void onPlayerDisconnect(UUID playerId) {
        playerCurrentRegions.remove(playerId);
    }
    
    /**
     * Clears region tracking data for a player.
     */
    public static void clearPlayerData(UUID playerId) {
        // Performs the same removal as onPlayerDisconnect, and after it the next tick treats all
        // current regions as newly entered.
        playerCurrentRegions.remove(playerId);
    }
}
