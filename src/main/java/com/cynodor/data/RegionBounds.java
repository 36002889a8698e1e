/*
 * Describes a box of block positions with an inclusive minimum and maximum on each axis. It
 * answers containment, overlap, volume and the range of 16-block chunks the box spans, and every
 * check compares against both ends inclusively.
 */
package com.cynodor.data;

import net.minecraft.class_2338;

/**
 * A box of blocks; both corners belong to it.
 */
public record RegionBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    
    /**
     * The two corners may come in any order.
     */
    public RegionBounds(class_2338 pos1, class_2338 pos2) {
        // Takes the minimum and maximum on each axis, so corners whose method_10263 values are 5
        // and -2 give minX -2 and maxX 5, whatever order they come in.
        this(Math.min(pos1.method_10263(), pos2.method_10263()), Math.min(pos1.method_10264(), pos2.method_10264()),
                Math.min(pos1.method_10260(), pos2.method_10260()), Math.max(pos1.method_10263(), pos2.method_10263()),
                Math.max(pos1.method_10264(), pos2.method_10264()), Math.max(pos1.method_10260(), pos2.method_10260()));
    }
    
    public boolean contains(class_2338 pos) {
        return pos.method_10263() >= minX && pos.method_10263() <= maxX
                && pos.method_10264() >= minY && pos.method_10264() <= maxY
                && pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
    }
    
    public boolean intersects(RegionBounds other) {
        // Boxes that share only a face, an edge or a corner count as overlapping: maxX 1009
        // against minX 1009 intersects, while against 1010 it does not.
        return minX <= other.maxX && maxX >= other.minX
                && minY <= other.maxY && maxY >= other.minY
                && minZ <= other.maxZ && maxZ >= other.minZ;
    }
    
    public int getVolume() {
        // Each side counts both end blocks, so x and z running 0 to 9 over a single y layer give
        // 10 × 1 × 10 = 100.
        return (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
    }
    
    // The arithmetic shift floors to the chunk, so -1 lies in chunk -1.
    public int getMinChunkX() { return minX >> 4; }
    public int getMinChunkZ() { return minZ >> 4; }
    /**
     * For example maxX 509 is in chunk 31 and 529 in chunk 33, so the box covers every chunk from
     * the min getter to the max getter inclusive.
     */
    public int getMaxChunkX() { return maxX >> 4; }
    public int getMaxChunkZ() { return maxZ >> 4; }
}
