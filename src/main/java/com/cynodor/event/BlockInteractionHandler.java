package com.cynodor.event;

import com.cynodor.config.ModConfig;
import com.cynodor.data.Region;
import com.cynodor.manager.AlertManager;
import com.cynodor.manager.RegionManager;
import com.cynodor.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/**
 * Handles block interaction events (using items/blocks) for region protection.
 */
public class BlockInteractionHandler implements UseBlockCallback {
    
    @Override
    public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
        // Every early exit returns the same result as the final "nothing denied" path.
        if (world.method_8608() || !(player instanceof class_3222)) return class_1269.field_5811;
        
        class_3222 serverPlayer = (class_3222) player;
        
        class_2338 pos = hitResult.method_17777();
        String worldId = world.method_27983().method_29177().toString();
        List<Region> clickedRegions = RegionManager.getInstance().getRegionsAt(pos, worldId);
        // A held block goes against the clicked face, so the regions where it would land count for
        // placing too.
        List<Region> regions = new ArrayList<>(clickedRegions);
        RegionManager.getInstance().getRegionsAt(pos.method_10093(hitResult.method_17780()), worldId).stream()
                .filter(r -> !regions.contains(r)).forEach(regions::add);
        
        if (regions.isEmpty()) {
            return class_1269.field_5811;
        }
        
        // Check bypass permission
        boolean hasBypass = PermissionManager.getInstance().hasPermission(serverPlayer, ModConfig.getInstance().permissions.bypass);
        // Bypass yields the same result as standing outside every region.
        if (hasBypass) {
            return class_1269.field_5811;
        }
        
        // The block state is read from the targeted position, after the bypass check, so bypassing
        // players skip the name lookup.
        class_2680 state = world.method_8320(pos);
        // Matching is done on the lowercased display name, so any block whose name contains one of
        // these words is classed by it.
        String blockName = state.method_26204().method_9518().getString().toLowerCase();
        
        // Check if it's a container (chest, barrel, etc.)
        boolean isContainer = blockName.contains("chest") || blockName.contains("barrel") || 
                            blockName.contains("shulker") || blockName.contains("hopper") ||
                            blockName.contains("furnace") || blockName.contains("dispenser") ||
                            blockName.contains("dropper");
        
        // Check if it's an interactable block (door, gate, etc.)
        boolean isInteractable = blockName.contains("door") || blockName.contains("gate") || 
                               blockName.contains("button") || blockName.contains("lever") ||
                               blockName.contains("trapdoor");
        
        // Check if player is placing a block (an empty hand holds air, which is a block item too)
        boolean isPlacing = (!serverPlayer.method_6047().method_7960() && serverPlayer.method_6047().method_7909().method_7876().contains("block")) ||
                          (!serverPlayer.method_6079().method_7960() && serverPlayer.method_6079().method_7909().method_7876().contains("block"));
        
        // Check each region's protections
        for (Region region : regions) {
            if (!region.isOwner(serverPlayer.method_5667()) && !region.isWhitelisted(serverPlayer.method_5667())) {
                // Checks run in the order container, interaction, placing. Only the first one that
                // denies is reported, and then the loop stops. Containers and interaction count only
                // in regions that hold the clicked block.
                if (isContainer && clickedRegions.contains(region) && region.isProtectionEnabled("container_opening")) {
                    serverPlayer.method_64398(class_2561.method_43470("§cYou cannot open containers in §e" + region.getName() + "§c."));
                    AlertManager.getInstance().triggerAlert(region, serverPlayer, "container_opening", "tried to open " + state.method_26204().method_9518().getString());
                    // Denial returns field_5814. Every allowed path returns field_5811.
                    return class_1269.field_5814;
                }
                
                if (isInteractable && clickedRegions.contains(region) && region.isProtectionEnabled("block_interaction")) {
                    serverPlayer.method_64398(class_2561.method_43470("§cYou cannot interact with blocks in §e" + region.getName() + "§c."));
                    AlertManager.getInstance().triggerAlert(region, serverPlayer, "block_interaction", "tried to interact with " + state.method_26204().method_9518().getString());
                    return class_1269.field_5814;
                }
                
                if (isPlacing && region.isProtectionEnabled("block_placing")) {
                    serverPlayer.method_64398(class_2561.method_43470("§cYou cannot place blocks in §e" + region.getName() + "§c."));
                    AlertManager.getInstance().triggerAlert(region, serverPlayer, "block_placing", "tried to place a block");
                    return class_1269.field_5814;
                }
            }
        }
        
        return class_1269.field_5811;
    }
}
