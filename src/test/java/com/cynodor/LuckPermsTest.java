/*
 * Runs the protection and command checks with LuckPerms present, changing a user's nodes through
 * lp console commands between checks. The changes take effect on the next check without a restart.
 * Each test that sets a node resets it, and the shared region limit is restored in a finally
 * block.
 */
package com.cynodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynodor.config.ModConfig;
import com.cynodor.manager.RegionManager;
import com.cynodor.permission.PermissionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The permission path through LuckPerms: the mod's nodes land in the group default at start, and
 * every check asks LuckPerms.
 */
class LuckPermsTest extends ServerTest {
    
    @BeforeAll
    static void boot() throws Exception {
        // true starts the server with LuckPerms, unlike the other test classes.
        start(true);
        run("join alice", "join bob", "join carol");
        create("alice", "home", "0 64 0", "20 70 20");
    }
    
    @Test
    void defaultGroupGrantsTheBasicNodesOnly() {
        assertTrue(PermissionManager.getInstance().isLuckPermsAvailable());
        // The basic whitelist node comes from the default group.
        assertTrue(PermissionManager.getInstance().hasPermission(server.player("carol"), "cynodor.whitelist"));
        // Basic nodes do not include bypass, so carol is still stopped in alice's region.
        assertEquals("break cancelled", run("break carol 5 64 5 stone"));
        run("carol /area delete home");
        assertTrue(heard("carol").contains("don't have permission to delete"));
    }
    
    @Test
    void bypassLetsAPlayerBreakInAnothersRegion() {
        assertEquals("break cancelled", run("break bob 5 64 5 stone"));
        run("lp user bob permission set cynodor.bypass true");
        assertEquals("break goes ahead", run("break bob 5 64 5 stone"));
        // Bypass also lets the chest be used, not only blocks be broken.
        assertEquals("use PASS", run("use bob 5 64 6 chest"));
        run("lp user bob permission set cynodor.bypass false");
        assertEquals("break cancelled", run("break bob 5 64 5 stone"));
    }
    
    @Test
    void adminManagesAnothersRegionAndCreatesPastTheLimit() {
        create("alice", "barn", "200 64 200", "205 64 205");
        run("lp user carol permission set cynodor.admin true");
        // An admin is offered barn for deletion although alice owns it.
        assertEquals("suggestions: barn", run("suggest carol /area delete b"), "an admin is offered every region");
        run("carol /area protection barn pvp false", "carol /area delete barn");
        String told = heard("carol");
        assertTrue(told.contains("§fpvp §7is now §cdisabled") && told.contains("has been deleted"), told);
        assertNull(RegionManager.getInstance().getRegion("barn"));
        // With a limit of 0, only a holder of the admin node can still create regions.
        ModConfig.getInstance().limits.maxRegionsPerPlayer = 0;
        try {
            assertTrue(create("carol", "tower", "300 64 300", "301 64 301").contains("created successfully"));
            assertTrue(create("bob", "hut", "310 64 310", "311 64 311").contains("maximum number of regions (0)"));
        } finally {
            ModConfig.getInstance().limits.maxRegionsPerPlayer = 5;
        }
        run("lp user carol permission set cynodor.admin false");
    }
    
    @Test
    void aNodeSetFalseStaysDenied() {
        // A false node on the user outweighs the default group's grant.
        run("lp user bob permission set cynodor.create false");
        assertTrue(create("bob", "hut", "400 64 400", "401 64 401").contains("don't have permission to create regions"));
        run("lp user bob permission set cynodor.create true");
    }
}
