/*
 * Drives the /alert commands through console lines and checks what players were told, using heard,
 * which empties a player's message list on each call. All tests share one server, the regions home
 * and den, and a cooldown map emptied once. Each test that switches an alert off switches it back
 * on, so the other tests see the defaults whatever order they run in.
 */
package com.cynodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynodor.config.ModConfig;
import com.cynodor.manager.AlertManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /alert commands. Alert cooldowns are cleared here, so every refused action raises an alert.
 */
class AlertCommandTest extends ServerTest {
    
    @BeforeAll
    static void boot() throws Exception {
        start(false);
        // Emptied on the shared instance, so it holds for every test in this class and a repeated
        // refusal still alerts.
        ModConfig.getInstance().alertCooldowns.clear();
        run("join alice", "join bob");
        // alice owns home and bob owns den; neither player may act in the other's region.
        create("alice", "home", "0 64 0", "20 70 20");
        create("bob", "den", "100 64 100", "110 70 110");
    }
    
    @Test
    void toggleTurnsAllAlertsOfARegionOff() {
        run("alice /alert toggle home");
        assertTrue(heard("alice").contains("Alerts for §fhome§7 are now §cdisabled"));
        run("break bob 1 64 1 stone");
        // heard returns an empty string when nothing was said since the last drain.
        assertEquals("", heard("alice"));
        // A second toggle flips the setting back, and with no cooldown the same break alerts
        // again.
        run("alice /alert toggle home", "break bob 1 64 1 stone");
        assertTrue(heard("alice").contains("tried to break Stone"));
        run("bob /alert toggle home");
        assertTrue(heard("bob").contains("don't have permission to manage"));
    }
    
    @Test
    void settingsTurnsOneAlertTypeOff() {
        run("alice /alert settings home container_opening");
        assertTrue(heard("alice").contains("Alert type §fcontainer_opening§7 for §fhome§7 is now §cdisabled"));
        // Both actions hit one block, so only the alert type, not the place, tells the two alerts
        // apart.
        run("use bob 2 64 2 chest", "break bob 2 64 2 stone");
        String alerts = heard("alice");
        assertFalse(alerts.contains("tried to open"), alerts);
        assertTrue(alerts.contains("tried to break"), alerts);
        run("alice /alert settings home container_opening", "use bob 2 64 2 chest");
        assertTrue(heard("alice").contains("tried to open Chest"));
    }
    
    @Test
    void inboxPagesFiveAtATimeAndClears() {
        // bob goes offline so that den's alerts are queued rather than shown.
        run("quit bob", "join carol");
        for (int i = 0; i < 12; i++) {
            // The x values run 100 to 109 and then 100 and 101 again, all inside den. With no
            // cooldown, all 12 tries queue an alert.
            run("break carol 10" + (i % 10) + " 64 105 stone");
        }
        run("join bob");
        assertTrue(heard("bob").contains("You have §f12§e pending alert(s)"));
        // Called directly to show the queued alerts and check that the listing ends by pointing to
        // the inbox.
        AlertManager.getInstance().deliverOfflineAlerts(server.player("bob"));
        assertTrue(heard("bob").endsWith("Use §e/alert inbox§7 to see all alerts."));
        run("bob /alert inbox");
        String page1 = heard("bob");
        assertTrue(page1.contains("Alert Inbox (Page 1/3)") && page1.contains("/alert inbox 2"), page1);
        assertEquals(5, page1.lines().filter(l -> l.contains("carol")).count());
        // Twelve alerts at five a page make 3 pages. Page 7 is past the end, shows page 3 with its
        // 2 alerts and offers no next page.
        run("bob /alert inbox 7");
        String last = heard("bob");
        assertTrue(last.contains("(Page 3/3)") && !last.contains("to see more"), last);
        assertEquals(2, last.lines().filter(l -> l.contains("carol")).count());
        run("bob /alert clear", "bob /alert inbox");
        assertTrue(heard("bob").endsWith("Your alert inbox is empty."));
    }
    
    @Test
    void historyOfARegion() {
        create("alice", "shed", "300 64 300", "301 64 301");
        run("alice /alert history shed");
        assertTrue(heard("alice").contains("No alert history for §fshed"));
        // The lookup matches SHED to shed, while the header repeats the name as typed.
        run("use bob 300 64 300 lever", "alice /alert history SHED");
        String history = heard("alice");
        assertTrue(history.contains("Alert History: SHED (Page 1/1)") && history.contains("§fbob §7tried to interact with Lever"), history);
        run("bob /alert history shed");
        assertTrue(heard("bob").contains("don't have permission to view"));
    }
}
