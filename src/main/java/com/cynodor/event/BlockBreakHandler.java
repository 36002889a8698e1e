/*
 * Vetoes block breaks on the server in any region where the breaker is neither owner nor
 * whitelisted and block_breaking protection is on. It gathers every region containing the position
 * in the block's world and lets bypass-permission holders through. It then stops at the first
 * denying region, which messages the player and raises an alert through AlertManager. Returning
 * true lets the break proceed, and false cancels it.
 */
package com.cynodor.event;

import com.cynodor.config.ModConfig;
import com.cynodor.data.Region;
import com.cynodor.manager.AlertManager;
import com.cynodor.manager.RegionManager;
import com.cynodor.permission.PermissionManager;

import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

/**
 * Handles block breaking events for region protection.
 */
public class BlockBreakHandler implements PlayerBlockBreakEvents.Before {
    
    @Override
    public boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        // Client worlds and players that are not server players pass straight through, and the
        // cast below relies on this guard.
        if (world.method_8608() || !(player instanceof class_3222)) return true;
        
        class_3222 serverPlayer = (class_3222) player;
        
        List<Region> regions = RegionManager.getInstance().getRegionsAt(pos, world.method_27983().method_29177().toString());
        
        if (regions.isEmpty()) {
            return true; // Not in a protected region
        }
        
        // Check bypass permission
        boolean hasBypass = PermissionManager.getInstance().hasPermission(serverPlayer, ModConfig.getInstance().permissions.bypass);
        if (hasBypass) {
            return true;
        }
        
        // Check each region's protections
        for (Region region : regions) {
            // Only ownership and the whitelist exempt a player here; the blacklist is not
            // consulted.
            if (!region.isOwner(serverPlayer.method_5667()) && !region.isWhitelisted(serverPlayer.method_5667())) {
                if (region.isProtectionEnabled("block_breaking")) {
                    serverPlayer.method_64398(class_2561.method_43470("§cYou cannot break blocks in §e" + region.getName() + "§c."));
                    AlertManager.getInstance().triggerAlert(region, serverPlayer, "block_breaking", "tried to break " + state.method_26204().method_9518().getString());
                    // The first denying region ends the loop, so overlapping regions raise only
                    // one alert per attempt.
                    return false;
                }
            }
        }
        
        return true;
    }
}
