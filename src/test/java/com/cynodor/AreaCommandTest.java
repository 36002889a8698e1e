/*
 * Checks the /area commands with no LuckPerms, so only region owners manage their regions and no
 * one passes protection by permission. Every test shares one server and the region home. Tests
 * that change a flag, a list or the region limit on the shared config restore it, or use names of
 * their own, so that later tests in any order start from the same state.
 */
package com.cynodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynodor.config.ModConfig;
import com.cynodor.manager.RegionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /area commands, without LuckPerms: nobody holds the admin or bypass node.
 */
class AreaCommandTest extends ServerTest {
    
    @BeforeAll
    static void boot() throws Exception {
        start(false);
        run("join alice", "join bob", "join carol");
        create("alice", "home", "0 64 0", "20 70 20");
    }
    
    @Test
    void selectsCornersAndCreates() {
        // dave joins at 0, 64, 0, so pos1 records that block.
        run("join dave", "dave /area pos1");
        String told = heard("dave");
        assertTrue(told.contains("Position 1 set to: §f0, 64, 0"), told);
        // The volume is reported only after both corners are set.
        assertTrue(!told.contains("Volume"), told);
        // Corners (0, 64, 0) and (-9, 64, 9) give a 10 × 1 × 10 box, hence 100 blocks.
        run("tp dave -9 64 9", "dave /area pos2");
        assertTrue(heard("dave").contains("Selection complete. Volume: §f100 blocks"));
        // The number after the name sets the priority, and the region is then found as lowercase
        // shed.
        run("dave /area create Shed 3");
        assertTrue(heard("dave").contains("Region §fShed§a created successfully!"));
        assertEquals(3, RegionManager.getInstance().getRegion("shed").getPriority());
        // A successful create consumes the selection, so a second create needs two new corners.
        run("dave /area create shed2");
        assertTrue(heard("dave").contains("Please select two positions first"), "the selection is used up");
    }
    
    @Test
    void createRefusesTakenNamesAndLimits() {
        // HOME clashes with home because names are compared without regard to case.
        assertTrue(create("carol", "HOME", "100 64 100", "101 64 101").contains("already exists"));
        // 101 × 101 × 101 = 1,030,301 blocks, just over the default 1,000,000.
        assertTrue(create("carol", "huge", "1000 0 1000", "1100 100 1100").contains("Region is too large. Maximum volume: 1000000"));
        // Changed on the shared config, so the finally block restores 5 even if an assertion
        // fails.
        ModConfig.getInstance().limits.maxRegionsPerPlayer = 1;
        try {
            assertTrue(create("carol", "c1", "100 64 100", "101 64 101").contains("created successfully"));
            assertTrue(create("carol", "c2", "110 64 110", "111 64 111").contains("maximum number of regions (1)"));
        } finally {
            ModConfig.getInstance().limits.maxRegionsPerPlayer = 5;
        }
    }
    
    @Test
    void onlyTheOwnerDeletes() {
        create("alice", "barn", "200 64 200", "205 64 205");
        run("bob /area delete barn");
        assertTrue(heard("bob").contains("don't have permission to delete"));
        // Deletion matches BARN to barn; the later not-found message repeats the name as typed.
        run("alice /area delete BARN");
        assertTrue(heard("alice").contains("has been deleted"));
        assertNull(RegionManager.getInstance().getRegion("barn"));
        run("alice /area delete barn");
        assertTrue(heard("alice").contains("Region not found: barn"));
    }
    
    @Test
    void infoAndList() {
        run("bob /area info home");
        String info = heard("bob");
        // A player who does not own the region still sees its owner, corners and flags, and pvp is
        // on by default.
        assertTrue(info.contains("Owner: §falice") && info.contains("(0, 64, 0) to (20, 70, 20)") && info.contains("✓ §7pvp"), info);
        run("bob /area list");
        assertTrue(heard("bob").contains("§fhome §7(Owner: §falice§7)"));
    }
    
    @Test
    void protectionFlagTurnsOff() {
        run("alice /area protection home block_breaking false");
        assertTrue(heard("alice").contains("block_breaking §7is now §cdisabled"));
        // With block_breaking off, a player who is not the owner may break blocks.
        assertEquals("break goes ahead", run("break bob 5 64 5 stone"));
        run("bob /area protection home block_breaking true");
        assertTrue(heard("bob").contains("don't have permission to modify"));
        // Turned back on so home protects breaking again.
        run("alice /area protection home block_breaking true");
        assertEquals("break cancelled", run("break bob 5 64 5 stone"));
    }
    
    @Test
    void whitelistAndBlacklist() {
        create("alice", "yard", "300 64 300", "305 64 305");
        // A name can be added only for a player who is online.
        run("alice /area whitelist add yard zed");
        assertTrue(heard("alice").contains("not online: zed"));
        run("alice /area whitelist add yard carol");
        assertEquals("break goes ahead", run("break carol 301 64 301 stone"));
        // Blacklisting carol overrides her earlier whitelisting.
        run("alice /area blacklist add yard carol");
        assertEquals("break cancelled", run("break carol 301 64 301 stone"));
        // Drains alice's messages, which include the alert from carol's refused break.
        heard("alice");
        run("alice /area whitelist remove yard carol");
        // Adding carol to the blacklist removed her from the whitelist.
        assertTrue(heard("alice").contains("not found in whitelist: carol"), "blacklisting took carol off the whitelist");
        // Removal matches Carol to carol, and the confirmation repeats the name as typed.
        run("alice /area blacklist remove yard Carol");
        assertTrue(heard("alice").contains("Removed §fCarol§a from blacklist"));
        assertTrue(RegionManager.getInstance().getRegion("yard").getBlacklist().isEmpty());
    }
    
    @Test
    void enterAndLeaveMessages() {
        create("alice", "gate", "400 64 400", "405 64 405");
        run("alice /area message gate enter Welcome to the gate", "alice /area message gate leave Bye now");
        // Entry is checked on ticks, so five ticks pass before the message is expected.
        run("tp bob 401 64 401", "tick 5");
        assertTrue(heard("bob").contains("§aWelcome to the gate"));
        run("tp bob 450 64 450", "tick 5");
        assertTrue(heard("bob").contains("§cBye now"));
    }
    
    @Test
    void expandProtectsTheNewChunksWithinTheVolumeLimit() {
        // field spans x 500 to 509, all in chunk 31.
        create("alice", "field", "500 64 500", "509 64 509");
        // x 525 lies in chunk 32, outside both the box and its chunks.
        assertEquals("break goes ahead", run("break bob 525 64 505 stone"));
        // East raises maxX from 509 to 529, so the region now reaches chunks 32 and 33 and lookups
        // at x 525 must find it.
        run("alice /area expand field east 20");
        assertTrue(heard("alice").contains("expanded §f20§a blocks §feast"));
        assertEquals("break cancelled", run("break bob 525 64 505 stone"), "the new part lies in the next chunk");
        // Raising the top by 100000 would give far more than 1,000,000 blocks, so the expansion is
        // refused.
        run("alice /area expand field up 100000");
        assertTrue(heard("alice").contains("Region would be too large"));
        run("alice /area expand field sideways 1");
        assertTrue(heard("alice").contains("Invalid direction"));
    }
    
    @Test
    void tabCompletion() {
        create("bob", "bobhut", "600 64 600", "601 64 601");
        assertEquals("suggestions: home", run("suggest alice /area delete h"));
        // carol owns no region starting with h, and only the owner is offered a region to delete.
        assertEquals("suggestions: ", run("suggest carol /area delete h"), "only owners see a region to delete");
        // info offers any region whose name starts with the prefix, here bob's bobhut.
        assertEquals("suggestions: bobhut", run("suggest alice /area info bob"));
        // The flags appear in the order the config constructor inserted them.
        assertEquals("suggestions: block_breaking, block_placing, block_interaction", run("suggest alice /area protection home block"));
        assertEquals("suggestions: up", run("suggest alice /area expand home u"));
        assertEquals("suggestions: bobhut", run("suggest bob /alert toggle b"));
        assertEquals("suggestions: container_opening", run("suggest bob /alert settings bobhut c"));
    }
}
