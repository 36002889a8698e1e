/*
 * Models one protected area: owner, bounds, world id, per-action protection flags, per-event alert
 * flags, and two player lists keyed by UUID. The constructor seeds the protection flags from
 * ModConfig defaults and switches on eight alert types, and the event handlers then query isOwner,
 * isWhitelisted and isProtectionEnabled. The add methods keep the whitelist and blacklist mutually
 * exclusive. The map getters return read-only views, so every change goes through the setter and
 * add/remove methods.
 */
package com.cynodor.data;

import com.cynodor.config.ModConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Represents a protected region in the world.
 */
public class Region {
    private String name;
    private UUID ownerId;
    private String ownerName;
    private RegionBounds bounds;
    private String worldId;
    private int priority = 0;
    /**
     * Region-wide alert switch, kept separately from the per-type entries in alertFlags.
     */
    private boolean alertsEnabled = true;
    private String enterMessage;
    private String leaveMessage;
    
    private Map<String, Boolean> protectionFlags = new HashMap<>();
    private Map<String, Boolean> alertFlags = new HashMap<>();
    private Map<UUID, String> whitelist = new HashMap<>(); // UUID -> player name
    private Map<UUID, String> blacklist = new HashMap<>(); // UUID -> player name
    
    private long createdAt;
    
    public Region(String name, RegionBounds bounds, String worldId, UUID ownerId, String ownerName) {
        this.name = name;
        this.bounds = bounds;
        this.worldId = worldId;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.createdAt = System.currentTimeMillis();
        
        // Initialize with default flags
        ModConfig config = ModConfig.getInstance();
        // Copies the entries into this region's own map, so later flag edits here leave the config
        // map untouched. A flag that config does not list stays absent and reads as false.
        config.defaultProtectionFlags.forEach((k, v) -> protectionFlags.put(k, v));
        
        // Default alert flags - all enabled
        alertFlags.put("enter", true);
        alertFlags.put("leave", true);
        alertFlags.put("block_breaking", true);
        alertFlags.put("block_placing", true);
        alertFlags.put("container_opening", true);
        alertFlags.put("block_interaction", true);
        alertFlags.put("entity_damage", true);
        alertFlags.put("pvp", true);
    }
    
    // Getters and Setters
    public String getName() { return name; }
    public UUID getOwnerId() { return ownerId; }
    public String getOwnerName() { return ownerName; }
    public RegionBounds getBounds() { return bounds; }
    public void setBounds(RegionBounds bounds) { this.bounds = bounds; }
    public String getWorldId() { return worldId; }
    
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    
    public boolean areAlertsEnabled() { return alertsEnabled; }
    public void setAlertsEnabled(boolean enabled) { this.alertsEnabled = enabled; }
    
    public String getEnterMessage() { return enterMessage; }
    public void setEnterMessage(String message) { this.enterMessage = message; }
    
    public String getLeaveMessage() { return leaveMessage; }
    public void setLeaveMessage(String message) { this.leaveMessage = message; }
    
    /**
     * These are read-only views rather than copies: callers see later changes but cannot put or
     * remove through them.
     */
    public Map<UUID, String> getWhitelist() { return Collections.unmodifiableMap(whitelist); }
    public Map<UUID, String> getBlacklist() { return Collections.unmodifiableMap(blacklist); }
    public Map<String, Boolean> getProtectionFlags() { return Collections.unmodifiableMap(protectionFlags); }
    public Map<String, Boolean> getAlertFlags() { return Collections.unmodifiableMap(alertFlags); }
    
    // Permission checks
    public boolean isOwner(UUID playerId) {
        // A null playerId returns false because UUID.equals(null) is false.
        return ownerId.equals(playerId);
    }
    
    public boolean isWhitelisted(UUID playerId) {
        return whitelist.containsKey(playerId);
    }
    
    public boolean isBlacklisted(UUID playerId) {
        return blacklist.containsKey(playerId);
    }
    
    public boolean isProtectionEnabled(String flag) {
        // Unknown or absent flag names read as false, so a protection missing from config defaults
        // is off.
        return protectionFlags.getOrDefault(flag, false);
    }
    
    public boolean isAlertTypeEnabled(String type) {
        return alertFlags.getOrDefault(type, false);
    }
    
    // Modifiers
    public void setAlertTypeEnabled(String type, boolean value) {
        alertFlags.put(type, value);
    }
    
    public void setProtectionFlag(String flag, boolean value) {
        protectionFlags.put(flag, value);
    }
    
    /**
     * Writes the same map in the same way as setAlertTypeEnabled.
     */
    public void setAlertFlag(String type, boolean value) {
        alertFlags.put(type, value);
    }
    
    public void addToWhitelist(UUID playerId, String playerName) {
        // Adding a UUID that is already listed replaces its stored name.
        whitelist.put(playerId, playerName);
        blacklist.remove(playerId); // Remove from blacklist if present
    }
    
    public void removeFromWhitelist(UUID playerId) {
        whitelist.remove(playerId);
    }
    
    public void addToBlacklist(UUID playerId, String playerName) {
        blacklist.put(playerId, playerName);
        whitelist.remove(playerId); // Remove from whitelist if present
    }
    
    public void removeFromBlacklist(UUID playerId) {
        blacklist.remove(playerId);
    }
    
    public boolean canAccess(UUID playerId) {
        // The owner passes even when blacklisted. A player on neither list is refused, because
        // only whitelist membership grants access to non-owners.
        if (isOwner(playerId)) return true;
        if (isBlacklisted(playerId)) return false;
        return isWhitelisted(playerId);
    }
}
