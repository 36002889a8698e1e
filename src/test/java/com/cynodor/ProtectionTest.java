/*
 * Exercises the protection checks for breaking, using blocks and damage, plus entry and leave
 * tracking, with no LuckPerms. Every test shares one server in which alice owns home and owen, who
 * is offline, owns vault. The default 30- and 60-second cooldowns stay in force here, unlike in
 * the alert command tests. Tests that move players into home move them out and tick again, so the
 * entry state they leave does not affect the next test.
 */
package com.cynodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynodor.manager.AlertManager;
import com.cynodor.manager.RegionManager;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The protection handlers, the region entry checks and the alerts they raise, without LuckPerms.
 */
class ProtectionTest extends ServerTest {
    
    @BeforeAll
    static void boot() throws Exception {
        start(false);
        run("join alice", "join bob", "join carol", "join erin", "join owen");
        create("alice", "home", "0 64 0", "20 70 20");
        create("owen", "vault", "100 64 100", "110 70 110");
        // owen goes offline so that vault's alerts are queued; five ticks let the entry check
        // settle.
        run("quit owen", "tick 5");
        // Drains what alice was told during setup.
        heard("alice");
    }
    
    @Test
    void refusedBreakAlertsTheOwnerAtOnceWhenOnline() {
        assertEquals("break cancelled", run("break bob 5 64 5 stone"));
        assertTrue(heard("bob").contains("You cannot break blocks in §ehome"));
        assertTrue(heard("alice").contains("§cbob §7tried to break Stone in §ehome"));
        assertEquals("break cancelled", run("break bob 6 64 6 stone"));
        // The block_breaking cooldown for bob in home is still running, so the second refusal is
        // silent.
        assertEquals("", heard("alice"), "a second try within the cooldown raises no alert");
        assertEquals("break goes ahead", run("break alice 5 64 5 stone"));
        // x 50 lies outside home, so the break goes ahead.
        assertEquals("break goes ahead", run("break bob 50 64 50 stone"));
    }
    
    @Test
    void refusedBreakQueuesTheAlertWhenTheOwnerIsOffline() {
        // owen is offline, so his id is read from the region.
        UUID owen = RegionManager.getInstance().getRegion("vault").getOwnerId();
        assertEquals("break cancelled", run("break erin 105 64 105 stone"));
        assertTrue(AlertManager.getInstance().getAlertsForPlayer(owen).stream()
                .anyMatch(a -> a.getAlertType().equals("block_breaking") && a.getPlayerName().equals("erin")));
        run("join owen");
        assertTrue(heard("owen").contains("You have §f1§e pending alert(s)"));
        run("owen /alert inbox");
        assertTrue(heard("owen").contains("§ferin §7tried to break Stone in §evault"));
        // owen leaves again so vault's alerts stay queued for later tests.
        run("quit owen");
    }
    
    @Test
    void interactionProtections() {
        assertEquals("use FAIL", run("use carol 1 64 1 chest"));
        assertTrue(heard("carol").contains("cannot open containers"));
        assertEquals("use FAIL", run("use carol 1 64 2 spruce_trapdoor"));
        assertTrue(heard("carol").contains("cannot interact with blocks"));
        // With stone in hand the click would place a block, so the placing check refuses it.
        assertEquals("use FAIL", run("use carol 1 64 3 dirt block.minecraft.stone"));
        assertTrue(heard("carol").contains("cannot place blocks"));
        // A stick places nothing and dirt is not a container, so the use passes.
        assertEquals("use PASS", run("use carol 1 64 3 dirt item.minecraft.stick"));
        assertEquals("use PASS", run("use carol 1 64 4 crafting_table"), "an empty hand places nothing");
        // The click on the west face of x 21 would put the block at x 20, inside home.
        assertEquals("use FAIL", run("use carol 21 64 3 dirt block.minecraft.stone west"), "the block would land inside");
        assertEquals("use PASS", run("use carol 21 64 4 chest item.minecraft.stick west"), "the chest itself is outside");
        assertEquals("use PASS", run("use alice 1 64 1 chest"));
        String alerts = heard("alice");
        // All three kinds alert, since each alert type has its own cooldown.
        assertTrue(alerts.contains("tried to open Chest") && alerts.contains("tried to interact with Spruce Trapdoor")
                && alerts.contains("tried to place a block"), alerts);
    }
    
    @Test
    void pvpAndEntityDamage() {
        run("tp erin 2 64 2", "tp carol 3 64 3");
        // Both players stand inside home, so the pvp flag applies.
        assertEquals("damage cancelled", run("attack carol erin"));
        assertTrue(heard("carol").contains("PVP is disabled in §ehome"));
        assertEquals("damage cancelled", run("attack carol sheep"));
        assertTrue(heard("carol").contains("cannot harm entities in §ehome"));
        assertEquals("damage goes ahead", run("attack alice sheep"));
        run("tp carol 60 64 60");
        // At (60, 64, 60) carol is outside home, so harming the sheep goes ahead.
        assertEquals("damage goes ahead", run("attack carol sheep"));
        // Moving both players away and ticking records that they left home before the next test.
        run("tp erin 500 64 500", "tp carol 500 64 500", "tick 5");
    }
    
    @Test
    void enteringAndLeavingAlertTheOwner() {
        run("join finn", "tp finn 300 64 300", "tick 5");
        heard("finn");
        heard("alice");
        // Four ticks do not reach the check, which runs every fifth tick.
        run("tp finn 4 64 4", "tick 4");
        assertEquals("", heard("finn"), "the check runs every fifth tick");
        run("tick 1");
        assertTrue(heard("finn").contains("[Entered region: §fhome§7]"));
        assertTrue(heard("alice").contains("§cfinn §7entered your region in §ehome"));
        run("tp finn 300 64 300", "tick 5");
        assertTrue(heard("finn").contains("[Left region: §fhome§7]"));
        assertTrue(heard("alice").contains("§cfinn §7left your region"));
        run("tp alice 4 64 4", "tick 5");
        // alice owns home, so her own entry raises no alert.
        assertFalse(heard("alice").contains("entered your region"), "the owner raises no alert");
        // The same coordinates in the nether are in no region, so nothing is announced and the
        // break below goes ahead.
        run("tp finn 4 64 4 minecraft:the_nether", "tick 5");
        assertEquals("", heard("finn"), "the region is in another world");
        assertEquals("break goes ahead", run("break finn 4 64 4 stone"));
        run("tp alice 500 64 500", "tick 5");
    }
}
