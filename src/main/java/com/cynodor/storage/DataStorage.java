/*
 * Keeps protection regions and per-player offline alerts as pretty-printed JSON files in a
 * "cynodor" folder inside the Fabric config directory. Each load returns an empty collection when
 * its file is missing, parses to null, or fails to read. Each save creates the folder first, then
 * prints any I/O error and returns without rethrowing. Regions pass through a hand-written adapter
 * that writes one JSON shape and reads both that shape and an older array form of the player
 * lists. Offline alerts use Gson's default mapping.
 */
package com.cynodor.storage;

import com.cynodor.data.Alert;
import com.cynodor.data.Region;
import com.cynodor.data.RegionBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Класс для сохранения и загрузки данных в JSON
 */
public class DataStorage {
    /**
     * These paths are resolved once, when the class is first initialized, so FabricLoader must
     * already be available at that point.
     */
    private static final Path DATA_DIR = FabricLoader.getInstance().getConfigDir().resolve("cynodor");
    private static final Path REGIONS_FILE = DATA_DIR.resolve("regions.json");
    private static final Path ALERTS_FILE = DATA_DIR.resolve("offline_alerts.json");
    
    /**
     * The Region adapter is registered for that exact class, so Gson uses it for every element of
     * a List<Region>, both when reading and when writing.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(Region.class, new RegionSerializer())
            .create();
    
    /**
     * Загрузить все регионы из файла
     */
    public static List<Region> loadRegions() {
        if (!Files.exists(REGIONS_FILE)) {
            return new ArrayList<>();
        }
        
        try (Reader reader = Files.newBufferedReader(REGIONS_FILE)) {
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // otherwise drop. Without it, Gson could not send each element through
            // RegionSerializer.
            Type listType = new TypeToken<List<Region>>(){}.getType();
            List<Region> regions = GSON.fromJson(reader, listType);
            // Gson returns null for an empty document, so an empty file gives an empty list
            // instead of null.
            return regions != null ? regions : new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
    
    /**
     * Сохранить все регионы в файл
     */
    public static void saveRegions(Collection<Region> regions) {
        try {
            // The cynodor folder may not exist before the first save. This call does
            // nothing if it already exists.
            Files.createDirectories(DATA_DIR);
            
            // Opening with the default options creates or truncates the file, so each save
            // replaces the stored list as a whole.
            try (Writer writer = Files.newBufferedWriter(REGIONS_FILE)) {
                // Copying into an ArrayList makes any Collection serialize as a plain JSON array,
                // which matches the List<Region> type that loadRegions reads.
                GSON.toJson(new ArrayList<>(regions), writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Загрузить оффлайн алерты
     */
    public static Map<UUID, List<Alert>> loadOfflineAlerts() {
        if (!Files.exists(ALERTS_FILE)) {
            return new HashMap<>();
        }
        
        try (Reader reader = Files.newBufferedReader(ALERTS_FILE)) {
            // Gson writes the UUID map keys as their string form and parses them back into UUID
            // keys on load.
            Type mapType = new TypeToken<Map<UUID, List<Alert>>>(){}.getType();
            Map<UUID, List<Alert>> alerts = GSON.fromJson(reader, mapType);
            return alerts != null ? alerts : new HashMap<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }
    
    /**
     * Сохранить оффлайн алерты
     */
    public static void saveOfflineAlerts(Map<UUID, List<Alert>> alerts) {
        try {
            Files.createDirectories(DATA_DIR);
            
            try (Writer writer = Files.newBufferedWriter(ALERTS_FILE)) {
                // The result is one JSON object keyed by UUID string, with an array of Alert
                // objects as each value. This is the shape loadOfflineAlerts expects.
                GSON.toJson(alerts, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Кастомный сериализатор для Region
     */
    private static class RegionSerializer implements JsonSerializer<Region>, JsonDeserializer<Region> {
        /**
         * Builds the object by hand in this order: scalar fields, then messages only when they are
         * non-null, then the bounds as a nested object, then the flag maps through the context,
         * then the whitelist and blacklist as objects. The owner id must be non-null, because
         * toString is called on it.
         */
        @Override
        public JsonElement serialize(Region region, Type type, JsonSerializationContext ctx) {
            JsonObject obj = new JsonObject();
            
            obj.addProperty("name", region.getName());
            obj.addProperty("ownerId", region.getOwnerId().toString());
            obj.addProperty("ownerName", region.getOwnerName());
            obj.addProperty("worldId", region.getWorldId());
            obj.addProperty("priority", region.getPriority());
            obj.addProperty("alertsEnabled", region.areAlertsEnabled());
            obj.addProperty("createdAt", region.getCreatedAt());
            
            // A null message is left out rather than written as JSON null. On load, deserialize
            // calls the setter only when the key is present.
            if (region.getEnterMessage() != null) {
                obj.addProperty("enterMessage", region.getEnterMessage());
            }
            if (region.getLeaveMessage() != null) {
                obj.addProperty("leaveMessage", region.getLeaveMessage());
            }
            
            // Bounds
            JsonObject bounds = new JsonObject();
            bounds.addProperty("minX", region.getBounds().minX());
            bounds.addProperty("minY", region.getBounds().minY());
            bounds.addProperty("minZ", region.getBounds().minZ());
            bounds.addProperty("maxX", region.getBounds().maxX());
            bounds.addProperty("maxY", region.getBounds().maxY());
            bounds.addProperty("maxZ", region.getBounds().maxZ());
            obj.add("bounds", bounds);
            
            // Flags
            obj.add("protectionFlags", ctx.serialize(region.getProtectionFlags()));
            // The context writes both flag maps with Gson's default handling. deserialize reads
            // them back as Map<String, Boolean>.
            obj.add("alertFlags", ctx.serialize(region.getAlertFlags()));
            
            // Lists — запоминаем UUID - имя игрока (map объект)
            JsonObject whitelist = new JsonObject();
            // Each entry becomes a property named by the UUID string, with the player name as its
            // value, e.g. {"<uuid>": "Steve"}.
            region.getWhitelist().forEach((uuid, name) -> whitelist.addProperty(uuid.toString(), name));
            obj.add("whitelist", whitelist);

            JsonObject blacklist = new JsonObject();
            region.getBlacklist().forEach((uuid, name) -> blacklist.addProperty(uuid.toString(), name));
            obj.add("blacklist", blacklist);
            
            return obj;
        }
        
        /**
         * The keys name, ownerId, ownerName and bounds, together with all six bound coordinates,
         * are required; if any is missing, get returns null and the next call throws. The region
         * is built from these required values first, and the optional values are then applied
         * through setters.
         */
        @Override
        public Region deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) {
            JsonObject obj = json.getAsJsonObject();
            
            String name = obj.get("name").getAsString();
            UUID ownerId = UUID.fromString(obj.get("ownerId").getAsString());
            String ownerName = obj.get("ownerName").getAsString();
            // Без worldId регион считается находящимся в обычном мире
            String worldId = obj.has("worldId") ? obj.get("worldId").getAsString() : "minecraft:overworld";
            
            // Bounds
            JsonObject b = obj.getAsJsonObject("bounds");
            // The arguments are passed in min-then-max order, the same order serialize writes
            // them.
            RegionBounds bounds = new RegionBounds(
                b.get("minX").getAsInt(), b.get("minY").getAsInt(), b.get("minZ").getAsInt(),
                b.get("maxX").getAsInt(), b.get("maxY").getAsInt(), b.get("maxZ").getAsInt()
            );
            
            Region region = new Region(name, bounds, worldId, ownerId, ownerName);
            
            // Optional fields
            if (obj.has("createdAt")) {
                // A stored createdAt is applied after construction, so it replaces whatever value
                // the constructor set.
                region.setCreatedAt(obj.get("createdAt").getAsLong());
            }
            if (obj.has("priority")) {
                region.setPriority(obj.get("priority").getAsInt());
            }
            if (obj.has("alertsEnabled")) {
                region.setAlertsEnabled(obj.get("alertsEnabled").getAsBoolean());
            }
            if (obj.has("enterMessage")) {
                region.setEnterMessage(obj.get("enterMessage").getAsString());
            }
            if (obj.has("leaveMessage")) {
                region.setLeaveMessage(obj.get("leaveMessage").getAsString());
            }
            
            // Flags
            if (obj.has("protectionFlags")) {
                Type mapType = new TypeToken<Map<String, Boolean>>(){}.getType();
                Map<String, Boolean> flags = ctx.deserialize(obj.get("protectionFlags"), mapType);
                // Stored flags are applied one at a time through the setter, so a flag that is
                // absent from the file keeps the value the new Region already has.
                flags.forEach(region::setProtectionFlag);
            }
            if (obj.has("alertFlags")) {
                Type mapType = new TypeToken<Map<String, Boolean>>(){}.getType();
                Map<String, Boolean> flags = ctx.deserialize(obj.get("alertFlags"), mapType);
                flags.forEach(region::setAlertFlag);
            }
            
            // Lists — поддерживаем и новый формат (Map) и старый (Array) для обратной совместимости
            if (obj.has("whitelist")) {
                JsonElement wl = obj.get("whitelist");
                // The JSON type selects the format. An object carries names: {"<uuid>": "Alex"}
                // adds Alex. An array carries only UUIDs: ["<uuid>"] adds that player under the
                // name "Unknown". Any other type is skipped, and a malformed UUID string makes
                // fromString throw.
                if (wl.isJsonObject()) {
                    // Новый формат: {"uuid": "name", ...}
                    wl.getAsJsonObject().entrySet().forEach(e ->
                        region.addToWhitelist(UUID.fromString(e.getKey()), e.getValue().getAsString()));
                } else if (wl.isJsonArray()) {
                    // Старый формат: ["uuid1", "uuid2", ...] — имена неизвестны
                    wl.getAsJsonArray().forEach(e ->
                        region.addToWhitelist(UUID.fromString(e.getAsString()), "Unknown"));
                }
            }
            if (obj.has("blacklist")) {
                JsonElement bl = obj.get("blacklist");
                // This repeats the whitelist logic. Because serialize always writes the object
                // form, a list stored as an array comes back as an object on the next save.
                if (bl.isJsonObject()) {
                    // Новый формат: {"uuid": "name", ...}
                    bl.getAsJsonObject().entrySet().forEach(e ->
                        region.addToBlacklist(UUID.fromString(e.getKey()), e.getValue().getAsString()));
                } else if (bl.isJsonArray()) {
                    // Старый формат: ["uuid1", "uuid2", ...] — имена неизвестны
                    bl.getAsJsonArray().forEach(e ->
                        region.addToBlacklist(UUID.fromString(e.getAsString()), "Unknown"));
                }
            }

            return region;
        }
    }
}
