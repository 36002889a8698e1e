package com.cynodor;

import com.cynodor.command.AlertCommand;
import com.cynodor.command.AreaCommand;
import com.cynodor.config.ModConfig;
import com.cynodor.event.BlockBreakHandler;
import com.cynodor.event.BlockInteractionHandler;
import com.cynodor.event.EntityDamageHandler;
import com.cynodor.event.PlayerConnectionHandler;
import com.cynodor.event.PlayerMovementHandler;
import com.cynodor.manager.AlertManager;
import com.cynodor.manager.RegionManager;
import com.cynodor.permission.PermissionManager;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Main entry point for the Area Protection mod.
 * This is a server-side only mod that protects regions from unauthorized actions.
 */
public class CynoDorMod implements DedicatedServerModInitializer {
    public static final String MOD_ID = "cynodor";
    
    private int tickCounter = 0;
    
    @Override
    public void onInitializeServer() {
        System.out.println("[CynoDor] Initializing Area Protection mod...");
        
        // Load configuration
        ModConfig.load();
        
        // Register event handlers
        registerEvents();
        
        // Register commands
        registerCommands();
        
        // Register server lifecycle events
        registerLifecycleEvents();
        
        System.out.println("[CynoDor] Area Protection mod initialized successfully!");
    }
    
    private void registerEvents() {
        // Block breaking protection
        PlayerBlockBreakEvents.BEFORE.register(new BlockBreakHandler());
        
        // Block interaction protection
        UseBlockCallback.EVENT.register(new BlockInteractionHandler());
        
        // Entity damage and PvP protection
        EntityDamageHandler.register();
        
        // Player connection events
        PlayerConnectionHandler.register();
        
        // Periodic player movement checks
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }
    
    private void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Register area commands
            AreaCommand.register(dispatcher);
            
            // Register alert commands
            AlertCommand.register(dispatcher);
        });
    }
    
    private void registerLifecycleEvents() {
        // Set server reference when it starts
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The server object is only handed over once the server has started, so neither
            // manager holds a server reference during onInitializeServer. The LuckPerms retry runs
            // after setServer, so the permission manager already has the server when it retries.
            AlertManager.getInstance().setServer(server);
            PermissionManager.getInstance().setServer(server);
            // Retry LuckPerms initialization
            PermissionManager.getInstance().retryLuckPermsInit();
        });
        
        // Save data when server stops
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Regions are saved on SERVER_STOPPING, while the server is still running.
            RegionManager.getInstance().saveRegions();
        });
    }
    
    private void onServerTick(MinecraftServer server) {
        // The counter lives on this instance, because the tick callback is registered as
        // this::onServerTick.
        tickCounter++;
        
        // Run player movement checks every 5 ticks
        if (tickCounter % 5 == 0) {
            // At 20 ticks per second, this checks each player four times a second instead of every
            // tick.
            for (class_3222 player : server.method_3760().method_14571()) {
                PlayerMovementHandler.onPlayerTick(player);
            }
        }
        
        // Cleanup cooldowns every 60 seconds (1200 ticks)
        if (tickCounter % 1200 == 0) {
            AlertManager.getInstance().cleanupCooldowns();
        }
        
        // Reset tick counter every 60 minutes (72000 ticks)
        if (tickCounter >= 72000) {
            // 72000 is a multiple of both 5 and 1200, and the reset runs after both checks. So on
            // tick 72000 both checks fire, the counter restarts at 0, and neither cadence is
            // broken. The reset also keeps the int far from overflow.
            tickCounter = 0;
        }
    }
}
