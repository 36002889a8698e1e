/*
 * Keeps every region in memory, indexed by lowercased name and by each chunk its bounds cover, and
 * tracks per-player selections, last block position and the set of regions each player stands in.
 * The instance is created on first use and loads stored regions at that moment; every mutation of
 * the name map is followed by a chunk reindex and a full save. Position lookups go through the
 * chunk index first and then filter by world and exact bounds, and updatePlayerPosition builds on
 * that lookup to report enter and exit transitions.
 */
package com.cynodor.manager;

import com.cynodor.config.ModConfig;
import com.cynodor.data.PlayerSelection;
import com.cynodor.data.Region;
import com.cynodor.data.RegionBounds;
import com.cynodor.storage.DataStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;

/**
 * Manages all regions in the mod
 */
public class RegionManager {
    
    private static RegionManager INSTANCE;
    
    /**
     * Keys are lowercased names, so lookups, duplicate checks and removals ignore case while each
     * Region keeps its own spelling.
     */
    private final Map<String, Region> regionsByName = new ConcurrentHashMap<>();
    /**
     * Chunk key to the regions whose chunk range covers that chunk; the key carries no world, so
     * one list can hold regions from different worlds.
     */
    private final Map<Long, List<Region>> regionsByChunk = new ConcurrentHashMap<>();
    private final Map<UUID, PlayerSelection> playerSelections = new ConcurrentHashMap<>();
    private final Map<UUID, class_2338> lastPlayerPositions = new ConcurrentHashMap<>();
    /**
     * Regions a player was in after the last position change, compared against the new lookup to
     * detect transitions.
     */
    private final Map<UUID, Set<Region>> playerCurrentRegions = new ConcurrentHashMap<>();
    
    private RegionManager() {
        loadRegions();
    }
    
    public static RegionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RegionManager();
        }
        return INSTANCE;
    }
    
    /**
     * Load regions from storage
     */
    private void loadRegions() {
        // The chunk index is rebuilt here from the stored regions rather than loaded, so it always
        // matches the name map at startup.
        List<Region> regions = DataStorage.loadRegions();
        for (Region region : regions) {
            regionsByName.put(region.getName().toLowerCase(), region);
            indexRegion(region);
        }
    }
    
    /**
     * Save all regions to storage
     */
    public void saveRegions() {
        DataStorage.saveRegions(regionsByName.values());
    }
    
    /**
     * Index a region by its chunks for fast lookup
     */
    private void indexRegion(Region region) {
        RegionBounds bounds = region.getBounds();
        // Both loops are inclusive, so a region spanning chunks 0..2 on each axis adds itself to 3
        // × 3 = 9 lists.
        for (int cx = bounds.getMinChunkX(); cx <= bounds.getMaxChunkX(); cx++) {
            for (int cz = bounds.getMinChunkZ(); cz <= bounds.getMaxChunkZ(); cz++) {
                long key = chunkKey(cx, cz);
                regionsByChunk.computeIfAbsent(key, k -> new ArrayList<>()).add(region);
            }
        }
    }
    
    /**
     * Remove a region from the chunk index
     */
    private void unindexRegion(Region region) {
        RegionBounds bounds = region.getBounds();
        // Walks the same chunk range as indexRegion, so it must run before the region's bounds
        // change or some lists keep a stale entry.
        for (int cx = bounds.getMinChunkX(); cx <= bounds.getMaxChunkX(); cx++) {
            for (int cz = bounds.getMinChunkZ(); cz <= bounds.getMaxChunkZ(); cz++) {
                long key = chunkKey(cx, cz);
                List<Region> list = regionsByChunk.get(key);
                if (list != null) {
                    list.remove(region);
                }
            }
        }
    }
    
    /**
     * Create a chunk key from coordinates
     */
    private long chunkKey(int cx, int cz) {
        // Packs cx into the high 32 bits and cz into the low 32; the mask stops a negative cz from
        // sign-extending over cx. For cx = 1, cz = -1 the key is 0x00000001FFFFFFFF, whereas
        // without the mask it would be -1.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
    
    /**
     * Get all regions at a specific position in the given world
     */
    public List<Region> getRegionsAt(class_2338 pos, String worldId) {
        // Shifting right by 4 divides by 16 rounding toward negative infinity, so coordinate -1
        // falls in chunk -1, 15 in chunk 0 and 16 in chunk 1.
        long key = chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4);
        List<Region> candidates = regionsByChunk.get(key);
        if (candidates == null) return Collections.emptyList();
        
        List<Region> result = new ArrayList<>();
        for (Region region : candidates) {
            // The chunk list is only a coarse filter: it can include other worlds and blocks of
            // the chunk outside the region, so world and exact bounds are checked here.
            if (region.getWorldId().equals(worldId) && region.getBounds().contains(pos)) {
                result.add(region);
            }
        }
        return result;
    }
    
    /**
     * Get a region by name
     */
    public Region getRegion(String name) {
        return regionsByName.get(name.toLowerCase());
    }
    
    /**
     * Get all regions
     */
    public Collection<Region> getAllRegions() {
        return Collections.unmodifiableCollection(regionsByName.values());
    }
    
    /**
     * Get regions owned by a player
     */
    public List<Region> getRegionsByOwner(UUID ownerId) {
        List<Region> result = new ArrayList<>();
        for (Region region : regionsByName.values()) {
            if (region.isOwner(ownerId)) {
                result.add(region);
            }
        }
        return result;
    }
    
    /**
     * Get count of regions owned by a player
     */
    public int getRegionCountForPlayer(UUID playerId) {
        int count = 0;
        for (Region region : regionsByName.values()) {
            if (region.isOwner(playerId)) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Add a region
     */
    public void addRegion(Region region) {
        regionsByName.put(region.getName().toLowerCase(), region);
        indexRegion(region);
        saveRegions();
    }
    
    /**
     * Remove a region
     */
    public void removeRegion(String name) {
        Region region = regionsByName.remove(name.toLowerCase());
        if (region != null) {
            unindexRegion(region);
            saveRegions();
        }
    }
    
    /**
     * Create a new region from coordinates
     */
    public String createRegion(String name, UUID ownerId, String ownerName, class_2338 pos1, class_2338 pos2, String worldId) {
        // Returns a user-facing message on the first failed check and null on success; checks run
        // in order name, volume, count, overlap.
        if (regionsByName.containsKey(name.toLowerCase())) {
            return "A region with that name already exists.";
        }
        
        RegionBounds bounds = new RegionBounds(pos1, pos2);
        
        // Check volume limit
        if (bounds.getVolume() > ModConfig.getInstance().limits.maxRegionVolume) {
            return "Region exceeds maximum volume of " + ModConfig.getInstance().limits.maxRegionVolume;
        }
        
        // Check count limit
        int owned = (int) regionsByName.values().stream().filter(r -> r.isOwner(ownerId)).count();
        // With a limit of 3, an owner who already has 3 regions is refused, so the limit is the
        // maximum count reached.
        if (owned >= ModConfig.getInstance().limits.maxRegionsPerPlayer) {
            return "You have reached the maximum number of regions (" + ModConfig.getInstance().limits.maxRegionsPerPlayer + ")";
        }
        
        // Check overlaps
        for (Region existing : regionsByName.values()) {
            // Any intersecting region in the same world blocks creation, and only the first one
            // found is reported.
            if (existing.getWorldId().equals(worldId) && existing.getBounds().intersects(bounds)) {
                return "Region overlaps with existing region: " + existing.getName();
            }
        }
        
        Region region = new Region(name, bounds, worldId, ownerId, ownerName);
        regionsByName.put(name.toLowerCase(), region);
        indexRegion(region);
        saveRegions();
        
        return null; // Success
    }
    
    /**
     * Delete a region by name
     */
    public void deleteRegion(String name) {
        Region region = regionsByName.remove(name.toLowerCase());
        if (region != null) {
            unindexRegion(region);
            saveRegions();
        }
    }
    
    /**
     * Get or create a player's selection
     */
    public PlayerSelection getOrCreateSelection(UUID playerId) {
        return playerSelections.computeIfAbsent(playerId, k -> new PlayerSelection());
    }
    
    /**
     * Update player position and return entered/exited regions
     */
    public Map<Region, String> updatePlayerPosition(UUID playerId, class_2338 newPos, String worldId) {
        // Change detection is keyed on position alone: the same coordinates reported for a
        // different world return no transitions and keep the old region set.
        class_2338 lastPos = lastPlayerPositions.get(playerId);
        if (lastPos != null && lastPos.equals(newPos)) {
            return Collections.emptyMap();
        }
        
        lastPlayerPositions.put(playerId, newPos);
        
        // For a player with no recorded regions every region found now is reported as "enter".
        Set<Region> wasIn = playerCurrentRegions.getOrDefault(playerId, Collections.emptySet());
        List<Region> nowIn = getRegionsAt(newPos, worldId);
        Set<Region> nowInSet = new HashSet<>(nowIn);
        
        // Each region lands in at most one of the two loops, since enter needs it absent from
        // wasIn and exit needs it absent from nowInSet.
        Map<Region, String> transitions = new HashMap<>();
        
        // Entering new regions
        for (Region region : nowInSet) {
            if (!wasIn.contains(region)) {
                transitions.put(region, "enter");
            }
        }
        
        // Exiting old regions
        for (Region region : wasIn) {
            if (!nowInSet.contains(region)) {
                transitions.put(region, "exit");
            }
        }
        
        // The new set replaces the old one only after both comparisons, so the next call diffs
        // against this position.
        playerCurrentRegions.put(playerId, nowInSet);
        return transitions;
    }
    
    /**
     * Clear a player's selection and tracked position data
     */
    public void clearPlayerData(UUID playerId) {
        // Dropping all three maps makes the next position update start fresh, reporting every
        // region the player stands in as entered.
        playerSelections.remove(playerId);
        lastPlayerPositions.remove(playerId);
        playerCurrentRegions.remove(playerId);
    }
}
