/*
 * Holds one alert record whose fields are fixed at construction, with the timestamp taken from the
 * clock at that moment. formatMessage renders it as a color-coded chat line, and the age in that
 * line is recomputed on every call.
 */
package com.cynodor.data;

import java.util.UUID;

/**
 * Represents a single alert entry in the alerts inbox.
 */
public class Alert {
    private final long timestamp;
    private final UUID playerId;
    private final String playerName;
    private final String regionName;
    private final String alertType;
    private final String action;
    
    public Alert(UUID playerId, String playerName, String regionName, String alertType, String action) {
        this.timestamp = System.currentTimeMillis();
        this.playerId = playerId;
        this.playerName = playerName;
        this.regionName = regionName;
        this.alertType = alertType;
        this.action = action;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public String getRegionName() {
        return regionName;
    }
    
    public String getAlertType() {
        return alertType;
    }
    
    public String getAction() {
        return action;
    }
    
    public String formatMessage() {
        // Integer division floors the elapsed milliseconds to whole minutes. For example, 59,999
        // ms gives 0 and reads "just now", while 125,000 ms gives 2 and reads "2m ago".
        long minutesAgo = (System.currentTimeMillis() - timestamp) / 60000;
        String timeStr = minutesAgo < 1 ? "just now" : minutesAgo + "m ago";
        // The § codes are chat color markers, and the output order is age, player name, action,
        // then region name.
        return String.format("§e[%s] §c%s §7%s in §e%s", timeStr, playerName, action, regionName);
    }
}
