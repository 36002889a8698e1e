/*
 * Answers permission checks through the LuckPerms API when it can be reached, and otherwise grants
 * only the basic permission set. Connection is deferred: retryLuckPermsInit connects if not yet
 * connected and then, once connected and not yet registered, adds the basic nodes as true and the
 * admin nodes as false to the LuckPerms "default" group, blocking until that group is loaded and
 * saved. The two flags luckPermsAvailable and permissionsRegistered stay false after a failure, so
 * calling retryLuckPermsInit again repeats the missing steps. ALL_PERMISSIONS is the union of the
 * basic and admin arrays.
 */
package com.cynodor.permission;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.query.QueryOptions;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Manages LuckPerms permissions for the mod
 * Uses lazy initialization to ensure LuckPerms API is ready
 */
public class PermissionManager {
    
    private static PermissionManager INSTANCE;
    
    private LuckPerms luckPerms;
    /**
     * Only set true after LuckPermsProvider.get() returns; hasPermission reads it to choose
     * between the API and the fallback.
     */
    private boolean luckPermsAvailable = false;
    private MinecraftServer server;
    /**
     * Set only after the default group is saved, so a missing group or an exception leaves
     * registration to be retried.
     */
    private boolean permissionsRegistered = false;
    
    // Permission nodes
    public static final String[] ALL_PERMISSIONS = {
        "cynodor.pos",
        "cynodor.create",
        "cynodor.delete",
        "cynodor.whitelist",
        "cynodor.blacklist",
        "cynodor.protection",
        "cynodor.alerts.receive",
        "cynodor.bypass",
        "cynodor.admin",
        "cynodor.reload"
    };
    
    // Basic permissions (default true) - everyone gets these by default
    public static final String[] BASIC_PERMISSIONS = {
        "cynodor.pos",
        "cynodor.create",
        "cynodor.delete",
        "cynodor.whitelist",
        "cynodor.blacklist",
        "cynodor.protection",
        "cynodor.alerts.receive"
    };
    
    // Admin permissions (default false) - must be explicitly granted
    public static final String[] ADMIN_PERMISSIONS = {
        "cynodor.bypass",
        "cynodor.admin",
        "cynodor.reload"
    };
    
    private PermissionManager() {
        // Do NOT initialize LuckPerms here - it may not be ready yet
    }
    
    public static PermissionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PermissionManager();
        }
        return INSTANCE;
    }
    
    public void setServer(MinecraftServer server) {
        this.server = server;
    }
    
    /**
     * Initialize LuckPerms API
     */
    private void initializeLuckPerms() {
        // Checks that the mod is loaded before touching the API classes; when absent the flag
        // stays false and each retry checks again.
        if (FabricLoader.getInstance().isModLoaded("luckperms")) {
            try {
                // LuckPermsProvider.get() throws IllegalStateException while LuckPerms has not
                // finished loading, which the first catch treats as retryable.
                luckPerms = LuckPermsProvider.get();
                luckPermsAvailable = true;
                System.out.println("[CynoDor] LuckPerms API connected successfully!");
            } catch (IllegalStateException e) {
                // LuckPerms present but API not ready yet - will retry later
                System.out.println("[CynoDor] LuckPerms mod present but API not ready yet");
                luckPermsAvailable = false;
            } catch (Exception e) {
                System.out.println("[CynoDor] Error connecting to LuckPerms: " + e.getMessage());
                luckPermsAvailable = false;
            }
        } else {
            System.out.println("[CynoDor] LuckPerms mod not detected, using fallback permissions");
        }
    }
    
    /**
     * Retry LuckPerms initialization
     */
    public void retryLuckPermsInit() {
        System.out.println("[CynoDor] Attempting LuckPerms initialization...");
        
        // Skips reconnection once available, so repeated retries only re-attempt registration.
        if (!luckPermsAvailable) {
            initializeLuckPerms();
        }
        
        // Register permissions if we now have LuckPerms available
        if (luckPermsAvailable && !permissionsRegistered) {
            registerAllPermissions();
        }
    }
    
    /**
     * Register all permissions with LuckPerms default group
     * Blocks until the group is loaded and saved
     */
    private void registerAllPermissions() {
        if (!luckPermsAvailable || luckPerms == null) {
            System.out.println("[CynoDor] Cannot register permissions - LuckPerms not available");
            return;
        }
        
        if (permissionsRegistered) {
            System.out.println("[CynoDor] Permissions already registered");
            return;
        }
        
        System.out.println("[CynoDor] Registering permissions with LuckPerms...");
        
        try {
            // loadGroup yields an Optional; mapping it to null lets one check after join() cover a
            // missing group.
            CompletableFuture<Group> future = luckPerms.getGroupManager()
                .loadGroup("default")
                .thenApply(defaultGroupOptional -> defaultGroupOptional.orElse(null));
            // join() blocks the calling thread until the group is loaded and rethrows any load
            // failure, which the outer catch reports.
            Group defaultGroup = future.join();
            if (defaultGroup == null) {
                System.out.println("[CynoDor] Warning: Default group not found in LuckPerms!");
                return;
            }
            
            int addedCount = 0;
            
            // Add basic permissions (default: true for regular players)
            for (String perm : BASIC_PERMISSIONS) {
                Node node = Node.builder(perm)
                    .value(true)
                    .build();
                
                // addedCount counts only adds the API reports as successful, so the logged total
                // can be lower than the ten nodes offered.
                DataMutateResult result = defaultGroup.data().add(node);
                if (result.wasSuccessful()) {
                    addedCount++;
                    System.out.println("[CynoDor] Added permission: " + perm + " = true");
                }
            }
            
            // Add admin permissions (default: false for regular players)
            for (String perm : ADMIN_PERMISSIONS) {
                Node node = Node.builder(perm)
                    .value(false) // Default to false for admin perms
                    .build();
                
                DataMutateResult result = defaultGroup.data().add(node);
                if (result.wasSuccessful()) {
                    addedCount++;
                    System.out.println("[CynoDor] Added permission: " + perm + " = false");
                }
            }
            
            // The in-memory changes are persisted here; an exception from this save skips marking
            // registration done.
            luckPerms.getGroupManager().saveGroup(defaultGroup).join();
            
            // Mark as registered
            permissionsRegistered = true;
            
            // Log success
            System.out.println("[CynoDor] Successfully registered " + addedCount + " permissions with LuckPerms!");
            System.out.println("[CynoDor] Permissions should now appear in LuckPerms web editor.");
            System.out.println("[CynoDor] Admin permissions (bypass, admin, reload) are set to FALSE by default.");
        } catch (Exception e) {
            System.out.println("[CynoDor] Error registering permissions: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Check if a player has a permission
     */
    public boolean hasPermission(class_3222 player, String permission) {
        if (player == null) return false;
        
        // With LuckPerms connected its answer is final, including false for basic permissions the
        // player lacks.
        if (luckPermsAvailable && luckPerms != null) {
            return checkLuckPerms(player.method_5667(), permission);
        }
        
        // Fallback: only basic permissions are granted without LuckPerms
        return isBasicPermission(permission);
    }
    
    /**
     * Fallback permission check for essential commands
     */
    private boolean isBasicPermission(String permission) {
        // Repeats BASIC_PERMISSIONS by hand, so a node added to that array is not granted by the
        // fallback unless it is also added here.
        return permission.equals("cynodor.pos") ||
               permission.equals("cynodor.create") ||
               permission.equals("cynodor.delete") ||
               permission.equals("cynodor.whitelist") ||
               permission.equals("cynodor.blacklist") ||
               permission.equals("cynodor.protection") ||
               permission.equals("cynodor.alerts.receive");
    }
    
    /**
     * Check permission via LuckPerms API
     */
    private boolean checkLuckPerms(UUID playerId, String permission) {
        try {
            // getUser returns only users already cached by LuckPerms; an uncached user is loaded
            // synchronously with join(), blocking the caller.
            User user = luckPerms.getUserManager().getUser(playerId);
            if (user == null) {
                // Try loading the user
                user = luckPerms.getUserManager().loadUser(playerId).join();
            }
            if (user == null) return false;
            
            // asBoolean() turns an undefined result into false, so a node set nowhere is denied;
            // any exception in the lookup also denies.
            return user.getCachedData().getPermissionData(QueryOptions.defaultContextualOptions())
                .checkPermission(permission).asBoolean();
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Check if LuckPerms is available
     */
    public boolean isLuckPermsAvailable() {
        return luckPermsAvailable;
    }
}
