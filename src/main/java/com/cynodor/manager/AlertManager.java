package com.cynodor.manager;

import com.cynodor.config.ModConfig;
import com.cynodor.data.Alert;
import com.cynodor.data.Region;
import com.cynodor.storage.DataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Manages alerts and offline alert queuing
 */
public class AlertManager {
    
    private static AlertManager INSTANCE;
    
    private MinecraftServer server;
    private final Map<String, Long> cooldowns = new ConcurrentHashMap<>();
    private final Map<UUID, List<Alert>> offlineAlerts = new ConcurrentHashMap<>();
    private final List<Alert> alertHistory = Collections.synchronizedList(new ArrayList<>());
    
    /**
     * Loads persisted offline alerts so alerts queued before a restart are still delivered. Alert
     * history is not loaded and starts empty.
     */
    private AlertManager() {
        // Load offline alerts on startup
        offlineAlerts.putAll(DataStorage.loadOfflineAlerts());
    }
    
    public static AlertManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AlertManager();
        }
        return INSTANCE;
    }
    
    public void setServer(MinecraftServer server) {
        this.server = server;
    }
    
    /**
     * Trigger an alert for a region event
     */
    public void triggerAlert(Region region, class_3222 triggerPlayer, String alertType, String action) {
        // Check if region has alerts enabled
        if (!region.areAlertsEnabled()) {
            return;
        }
        
        // Check if this alert type is enabled
        if (!region.isAlertTypeEnabled(alertType)) {
            return;
        }
        
        // Check cooldown
        String cooldownKey = region.getName() + ":" + triggerPlayer.method_5667() + ":" + alertType;
        long now = System.currentTimeMillis();
        // Cooldown is tracked per region name, triggering player and alert type, so one player's
        // trigger never delays alerts caused by another.
        Integer cooldownSeconds = ModConfig.getInstance().alertCooldowns.get(alertType);
        
        // An alert type with no configured cooldown is never throttled, and every trigger produces
        // an alert.
        if (cooldownSeconds != null) {
            Long lastAlert = cooldowns.get(cooldownKey);
            // The 1000L makes the product a long, so large configured values cannot overflow int.
            // For example, 30 seconds gives 30000 ms.
            if (lastAlert != null && (now - lastAlert) < cooldownSeconds * 1000L) {
                return; // Still on cooldown
            }
        }
        
        // Update cooldown
        cooldowns.put(cooldownKey, now);
        
        // Create alert
        Alert alert = new Alert(
                triggerPlayer.method_5667(),
                triggerPlayer.method_5477().getString(),
                region.getName(),
                alertType,
                action
        );
        
        // Add to history
        alertHistory.add(alert);
        
        // Trim history if too large
        if (alertHistory.size() > 1000) {
            // Drops the oldest entries so only the newest 1000 remain. At 1003 entries, indices 0
            // to 2 are removed.
            alertHistory.subList(0, alertHistory.size() - 1000).clear();
        }
        
        // Send to owner if online, otherwise queue it
        UUID ownerId = region.getOwnerId();
        // Before setServer is called, the owner counts as offline and the alert is queued.
        class_3222 owner = server != null ? server.method_3760().method_14602(ownerId) : null;
        
        if (owner != null) {
            owner.method_64398(class_2561.method_43470(alert.formatMessage()));
        } else {
            // Player is offline, add to their pending alerts
            offlineAlerts.computeIfAbsent(ownerId, k -> new ArrayList<>()).add(alert);
            // Rewrites the whole offline map on every queued alert.
            saveOfflineAlerts();
        }
    }
    
    /**
     * Get all alerts for a player
     */
    public List<Alert> getAlertsForPlayer(UUID playerId) {
        // Returns the stored list itself, not a copy, and an immutable empty list when nothing is
        // queued.
        return offlineAlerts.getOrDefault(playerId, Collections.emptyList());
    }
    
    /**
     * Get count of pending alerts for a player
     */
    public int getPendingAlertCount(UUID playerId) {
        List<Alert> alerts = offlineAlerts.get(playerId);
        return alerts != null ? alerts.size() : 0;
    }
    
    /**
     * Clear all alerts for a player
     */
    public void clearAlertsForPlayer(UUID playerId) {
        offlineAlerts.remove(playerId);
        saveOfflineAlerts();
    }
    
    /**
     * Get alerts for a specific region
     */
    public List<Alert> getAlertsForRegion(String regionName) {
        // The match ignores case and only sees the in-memory history, capped at 1000 entries.
        return alertHistory.stream()
                .filter(a -> a.getRegionName().equalsIgnoreCase(regionName))
                .collect(Collectors.toList());
    }
    
    /**
     * Get pending offline alerts for a player (alias for getAlertsForPlayer)
     */
    public List<Alert> getOfflineAlerts(UUID playerId) {
        return offlineAlerts.getOrDefault(playerId, Collections.emptyList());
    }
    
    /**
     * Clear offline alerts for a player (alias for clearAlertsForPlayer)
     */
    public void clearOfflineAlerts(UUID playerId) {
        offlineAlerts.remove(playerId);
        saveOfflineAlerts();
    }
    
    /**
     * Deliver offline alerts to a player
     */
    public void deliverOfflineAlerts(class_3222 player) {
        // Only the first five are printed. Up to five are handed over once and removed, so they are
        // not delivered again on the next login; more than five stay queued for /alert inbox.
        List<Alert> alerts = offlineAlerts.get(player.method_5667());
        if (alerts != null && !alerts.isEmpty()) {
            player.method_64398(class_2561.method_43470("§6=== You have " + alerts.size() + " offline alert(s) ==="));
            for (int i = 0; i < Math.min(5, alerts.size()); i++) {
                player.method_64398(class_2561.method_43470(alerts.get(i).formatMessage()));
            }
            if (alerts.size() > 5) {
                player.method_64398(class_2561.method_43470("§7Use §e/alert inbox§7 to see all alerts."));
            } else {
                offlineAlerts.remove(player.method_5667());
            }
            saveOfflineAlerts();
        }
    }
    
    /**
     * Clean up old cooldowns
     */
    public void cleanupCooldowns() {
        long now = System.currentTimeMillis();
        // Drops entries older than 300000 ms. A configured cooldown longer than five minutes only
        // holds until this runs.
        cooldowns.entrySet().removeIf(e -> now - e.getValue() > 300000); // 5 minutes
    }
    
    private void saveOfflineAlerts() {
        DataStorage.saveOfflineAlerts(offlineAlerts);
    }
}
