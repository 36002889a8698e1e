/*
 * Hooks player join and disconnect. On join it tells the player how many alerts are pending. On
 * disconnect it drops the player's region-tracking entry in PlayerMovementHandler, so after a
 * rejoin every region the player stands in is reported as newly entered. register must run to
 * attach both listeners.
 */
package com.cynodor.event;

import com.cynodor.manager.AlertManager;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * Handles player connection events.
 */
public class PlayerConnectionHandler {
    
    public static void register() {
        ServerPlayConnectionEvents.JOIN.register(PlayerConnectionHandler::onPlayerJoin);
        ServerPlayConnectionEvents.DISCONNECT.register(PlayerConnectionHandler::onPlayerDisconnect);
    }
    
    private static void onPlayerJoin(class_3244 handler, PacketSender sender, MinecraftServer server) {
        class_3222 player = handler.method_32311();
        
        // Show pending alerts
        server.execute(() -> {
            int pendingAlerts = AlertManager.getInstance().getPendingAlertCount(player.method_5667());
            // With zero pending alerts nothing is sent.
            if (pendingAlerts > 0) {
                player.method_64398(class_2561.method_43470("§6[Area Protection] §eYou have §f" + pendingAlerts + "§e pending alert(s). Use §f/alert inbox§e to view them."));
            }
        });
    }
    
    private static void onPlayerDisconnect(class_3244 handler, MinecraftServer server) {
        class_3222 player = handler.method_32311();
        PlayerMovementHandler.onPlayerDisconnect(player.method_5667());
    }
}
