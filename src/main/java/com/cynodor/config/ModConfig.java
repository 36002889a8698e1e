/*
 * Keeps the mod's settings in one static instance that Gson reads from, or writes to, config.json
 * in the cynodor folder of the Fabric config directory. load replaces INSTANCE with a new object,
 * and getInstance returns whichever one load set last. A reference held across a load therefore
 * keeps the old values, and edits made through getInstance stay in memory because nothing here
 * writes them back.
 */
package com.cynodor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, kept in config/cynodor/config.json.
 */
public class ModConfig {
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("cynodor").resolve("config.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Holds the constructor defaults until load runs, so getInstance never returns null.
     */
    private static ModConfig INSTANCE = new ModConfig();
    
    public Permissions permissions = new Permissions();
    public Limits limits = new Limits();
    /**
     * Copied into each new region.
     */
    public Map<String, Boolean> defaultProtectionFlags = new LinkedHashMap<>();
    /**
     * Seconds between two alerts of one type, from one player, for one region.
     */
    public Map<String, Integer> alertCooldowns = new LinkedHashMap<>();
    
    /**
     * Yields eight cooldown entries but only six protection flags: enter and leave get a 60-second
     * cooldown and no flag.
     */
    public ModConfig() {
        for (String type : new String[] {"block_breaking", "block_placing", "block_interaction", "container_opening", "entity_damage", "pvp"}) {
            defaultProtectionFlags.put(type, true);
            alertCooldowns.put(type, 30);
        }
        alertCooldowns.put("enter", 60);
        alertCooldowns.put("leave", 60);
    }
    
    public static class Permissions {
        public String admin = "cynodor.admin";
        public String bypass = "cynodor.bypass";
        public String create = "cynodor.create";
    }
    
    public static class Limits {
        public int maxRegionVolume = 1000000;
        public int maxRegionsPerPlayer = 5;
    }
    
    /**
     * Reads the config file, or writes the defaults there when it is missing.
     */
    public static void load() {
        try {
            if (Files.exists(CONFIG_FILE)) {
                try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
                    ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                    // fromJson gives null for a file with no JSON content, and this falls back to
                    // the defaults rather than leaving INSTANCE null.
                    INSTANCE = loaded != null ? loaded : new ModConfig();
                }
            } else {
                INSTANCE = new ModConfig();
                // On a first start the cynodor folder may not exist, and newBufferedWriter does
                // not create parent folders.
                Files.createDirectories(CONFIG_FILE.getParent());
                try (Writer writer = Files.newBufferedWriter(CONFIG_FILE)) {
                    GSON.toJson(INSTANCE, writer);
                }
            }
        } catch (Exception e) {
            // Any read, parse or write failure is printed and leaves the defaults in use; an
            // existing file that failed to parse is not overwritten.
            e.printStackTrace();
            INSTANCE = new ModConfig();
        }
    }
    
    public static ModConfig getInstance() {
        return INSTANCE;
    }
}
