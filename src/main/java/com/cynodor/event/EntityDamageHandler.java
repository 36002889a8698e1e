/*
 * Intercepts server-side damage through Fabric's ALLOW_DAMAGE event and cancels hits a player
 * deals inside regions that guard pvp or entity_damage. register must be called for the hook to
 * run. Regions are looked up at the victim's position, and the attacker's bypass permission
 * short-circuits the checks. The first region that denies messages the attacker, raises an alert
 * and returns false.
 */
package com.cynodor.event;

import com.cynodor.config.ModConfig;
import com.cynodor.data.Region;
import com.cynodor.manager.AlertManager;
import com.cynodor.manager.RegionManager;
import com.cynodor.permission.PermissionManager;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Handles entity damage events for region protection.
 */
public class EntityDamageHandler {
    
    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(EntityDamageHandler::onDamage);
    }
    
    private static boolean onDamage(class_1309 entity, class_1282 source, float amount) {
        if (entity.method_73183().method_8608()) return true;
        
        boolean targetIsPlayer = entity instanceof class_3222;
        class_3222 attacker = null;
        
        // Check if the damage source is a player
        if (source.method_5529() instanceof class_3222) {
            attacker = (class_3222) source.method_5529();
        }
        
        // Only handle if at least one is a player
        if (attacker == null && !targetIsPlayer) {
            return true;
        }
        
        // The position is the victim's, not the attacker's, so striking into a region from outside
        // is still checked.
        class_2338 pos = entity.method_24515();
        List<Region> regions = RegionManager.getInstance().getRegionsAt(pos, entity.method_73183().method_27983().method_29177().toString());
        
        if (regions.isEmpty()) {
            return true; // Not in a protected region
        }
        
        // Check bypass permission
        if (attacker != null) {
            boolean hasBypass = PermissionManager.getInstance().hasPermission(attacker, ModConfig.getInstance().permissions.bypass);
            if (hasBypass) {
                return true;
            }
        }
        
        // Check each region
        for (Region region : regions) {
            // PVP check
            if (attacker != null && !region.isOwner(attacker.method_5667()) && !region.isWhitelisted(attacker.method_5667())) {
                // pvp covers only player victims and entity_damage only non-players. A region with
                // pvp off but entity_damage on therefore still allows player-on-player hits.
                if (targetIsPlayer && region.isProtectionEnabled("pvp")) {
                    attacker.method_64398(class_2561.method_43470("§cPVP is disabled in §e" + region.getName() + "§c."));
                    AlertManager.getInstance().triggerAlert(region, attacker, "pvp", "tried to attack " + entity.method_5477().getString());
                    // Returning false cancels the damage.
                    return false;
                }
                
                // Entity damage check
                if (!targetIsPlayer && region.isProtectionEnabled("entity_damage")) {
                    attacker.method_64398(class_2561.method_43470("§cYou cannot harm entities in §e" + region.getName() + "§c."));
                    AlertManager.getInstance().triggerAlert(region, attacker, "entity_damage", "tried to harm " + entity.method_5477().getString());
                    return false;
                }
            }
        }
        
        return true;
    }
}
