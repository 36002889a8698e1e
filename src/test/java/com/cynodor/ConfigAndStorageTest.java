/*
 * Checks config.json, the files kept beside it, and RegionManager's rules when called directly,
 * without commands. Every test shares one server started without LuckPerms. stored reads regions
 * back from disk, so its asserts prove what was written, not what is in memory. The first test
 * edits and then deletes the config and reloads, so the defaults are in force for the other tests.
 */
package com.cynodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynodor.config.ModConfig;
import com.cynodor.data.Alert;
import com.cynodor.data.Region;
import com.cynodor.data.RegionBounds;
import com.cynodor.manager.RegionManager;
import com.cynodor.permission.PermissionManager;
import com.cynodor.storage.DataStorage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The config file, what is kept in config/cynodor/, and the region rules underneath the commands.
 */
class ConfigAndStorageTest extends ServerTest {
    /**
     * The same file ModConfig.load reads and writes.
     */
    static final Path CONFIG = DATA.resolve("config.json");
    
    @BeforeAll
    static void boot() throws Exception {
        start(false);
        run("join alice", "join bob", "join carol");
    }
    
    static Region stored(String name) {
        // Loads from disk each call and gives null when no region has the name.
        return DataStorage.loadRegions().stream().filter(r -> r.getName().equals(name)).findFirst().orElse(null);
    }
    
    @Test
    void startWritesTheDefaultConfigAndAnEditedFileIsUsed() throws Exception {
        JsonObject config = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertEquals("cynodor.bypass", config.getAsJsonObject("permissions").get("bypass").getAsString());
        assertEquals(5, config.getAsJsonObject("limits").get("maxRegionsPerPlayer").getAsInt());
        // Six flags and eight cooldowns, as the ModConfig constructor builds them.
        assertEquals(6, config.getAsJsonObject("defaultProtectionFlags").size());
        assertEquals(8, config.getAsJsonObject("alertCooldowns").size());
        
        config.getAsJsonObject("limits").addProperty("maxRegionsPerPlayer", 1);
        config.getAsJsonObject("defaultProtectionFlags").addProperty("pvp", false);
        // The file is rewritten before load, so the reloaded instance carries limit 1 and pvp off.
        Files.writeString(CONFIG, config.toString());
        ModConfig.load();
        try {
            // The new region copies defaultProtectionFlags, so its pvp flag is off and the attack
            // below goes ahead.
            assertTrue(create("carol", "arena", "700 64 700", "710 70 710").contains("created successfully"));
            run("tp bob 705 64 705", "tp alice 705 64 705");
            assertEquals("damage goes ahead", run("attack bob carol"));
            assertTrue(create("carol", "arena2", "720 64 720", "721 64 721").contains("maximum number of regions (1)"));
        } finally {
            // With the file gone, load writes the defaults again and puts them back in force.
            Files.delete(CONFIG);
            ModConfig.load();
            run("tp bob 0 64 0", "tp alice 0 64 0");
        }
        assertTrue(Files.exists(CONFIG), "the defaults are written again");
    }
    
    @Test
    void withoutLuckPermsBasicNodesAreGrantedAndAdminNodesDenied() {
        PermissionManager permissions = PermissionManager.getInstance();
        assertFalse(permissions.isLuckPermsAvailable());
        assertTrue(permissions.hasPermission(server.player("bob"), "cynodor.create"));
        assertFalse(permissions.hasPermission(server.player("bob"), "cynodor.bypass"));
        assertFalse(permissions.hasPermission(server.player("bob"), "cynodor.admin"));
    }
    
    @Test
    void regionsAndQueuedAlertsAreSavedAndLoaded() throws Exception {
        create("alice", "home", "0 64 0", "20 70 20");
        run("alice /area whitelist add home bob", "alice /area blacklist add home carol", "alice /area message home enter Hi there",
                "alice /area protection home pvp false");
        Thread.sleep(5);
        Region home = stored("home");
        // The creation time survives the save and load unchanged.
        assertEquals(RegionManager.getInstance().getRegion("home").getCreatedAt(), home.getCreatedAt());
        assertEquals(new RegionBounds(0, 64, 0, 20, 70, 20), home.getBounds());
        assertTrue(home.isWhitelisted(server.player("bob").method_5667()) && home.isBlacklisted(server.player("carol").method_5667()));
        assertEquals("Hi there", home.getEnterMessage());
        // Only an enter message was set, so the leave message comes back null.
        assertNull(home.getLeaveMessage());
        assertFalse(home.isProtectionEnabled("pvp"));
        assertTrue(home.isAlertTypeEnabled("block_breaking"));
        
        UUID alice = server.player("alice").method_5667();
        // With alice offline, carol's refused break is queued and can be read back through
        // DataStorage.loadOfflineAlerts.
        run("quit alice", "break carol 3 64 3 stone", "join alice");
        List<Alert> queued = DataStorage.loadOfflineAlerts().get(alice);
        assertEquals("carol", queued.get(0).getPlayerName());
        assertEquals("block_breaking", queued.get(0).getAlertType());
        
        // Changed on the object directly, without a command, so only the save on stop writes it.
        RegionManager.getInstance().getRegion("home").setLeaveMessage("Bye");
        server.stop();
        assertEquals("Bye", stored("home").getLeaveMessage(), "regions are saved when the server stops");
    }
    
    @Test
    void theOldArrayFormOfTheListsStillLoads() throws Exception {
        UUID friend = UUID.randomUUID();
        UUID foe = UUID.randomUUID();
        // Whitelist and blacklist as plain UUID arrays, with no world id.
        Files.writeString(DATA.resolve("regions.json"), "[{\"name\":\"old\",\"ownerId\":\"" + UUID.randomUUID() + "\",\"ownerName\":\"x\","
                + "\"bounds\":{\"minX\":0,\"minY\":0,\"minZ\":0,\"maxX\":1,\"maxY\":1,\"maxZ\":1},"
                + "\"whitelist\":[\"" + friend + "\"],\"blacklist\":[\"" + foe + "\"]}]");
        Region old = stored("old");
        RegionManager.getInstance().saveRegions();
        // Entries from the array form get the name Unknown, and a missing world id reads as the
        // overworld.
        assertEquals("Unknown", old.getWhitelist().get(friend));
        assertTrue(old.isBlacklisted(foe));
        assertEquals("minecraft:overworld", old.getWorldId());
    }
    
    @Test
    void lookupAcrossChunkBordersAndNegativeCoordinates() {
        RegionManager regions = RegionManager.getInstance();
        // x runs -40 to -1 and z runs -40 to 15, covering chunks -3 to -1 on x and -3 to 0 on z.
        regions.addRegion(new Region("west", new RegionBounds(-40, 0, -40, -1, 10, 15), "minecraft:overworld", UUID.randomUUID(), "x"));
        // The inside points are the corner blocks and x -17, which lies in chunk -2, one chunk
        // past -1.
        for (class_2338 inside : List.of(new class_2338(-1, 5, -1), new class_2338(-17, 5, 15), new class_2338(-40, 0, -40))) {
            assertEquals("west", regions.getRegionsAt(inside, "minecraft:overworld").get(0).getName(), inside.toString());
        }
        // Each outside point misses on a single axis: x 0, x -41, z 16 in chunk 1, and y 11.
        for (class_2338 outside : List.of(new class_2338(0, 5, -1), new class_2338(-41, 5, 0), new class_2338(-5, 5, 16), new class_2338(-5, 11, 0))) {
            assertTrue(regions.getRegionsAt(outside, "minecraft:overworld").stream().noneMatch(r -> r.getName().equals("west")), outside.toString());
        }
    }
    
    @Test
    void overlappingRegionsAreRefused() {
        RegionManager regions = RegionManager.getInstance();
        UUID owner = UUID.randomUUID();
        // createRegion returns null on success and an error message otherwise.
        assertNull(regions.createRegion("o1", owner, "x", new class_2338(1000, 0, 1000), new class_2338(1009, 9, 1009), "minecraft:overworld"));
        // o2 shares only the block at (1009, 9, 1009) with o1, which still counts as an overlap.
        assertEquals("Region overlaps with existing region: o1",
                regions.createRegion("o2", owner, "x", new class_2338(1009, 9, 1009), new class_2338(1020, 20, 1020), "minecraft:overworld"));
        // o3 starts at x 1010, right next to o1, and is allowed.
        assertNull(regions.createRegion("o3", owner, "x", new class_2338(1010, 0, 1000), new class_2338(1020, 9, 1009), "minecraft:overworld"));
        // The same box as o1 is allowed in another world, since overlap is checked only within one
        // world.
        assertNull(regions.createRegion("o4", owner, "x", new class_2338(1000, 0, 1000), new class_2338(1009, 9, 1009), "minecraft:the_nether"));
    }
}
