/*
 * Stores two corner points that are set independently, and once both are present derives an
 * inclusive box volume and a RegionBounds from them. hasCompleteSelection and isComplete test the
 * same condition. Until both corners are set, getVolume returns 0 and toBounds returns null, and
 * clear puts the selection back into that state.
 */
package com.cynodor.data;

import net.minecraft.class_2338;

/**
 * Represents a player's selection of two positions.
 */
public class PlayerSelection {
    private class_2338 pos1;
    private class_2338 pos2;
    
    public class_2338 getPos1() {
        return pos1;
    }
    
    public class_2338 getPos2() {
        return pos2;
    }
    
    public void setPos1(class_2338 pos) {
        this.pos1 = pos;
    }
    
    public void setPos2(class_2338 pos) {
        this.pos2 = pos;
    }
    
    public boolean hasCompleteSelection() {
        return pos1 != null && pos2 != null;
    }
    
    public boolean isComplete() {
        return pos1 != null && pos2 != null;
    }
    
    public void clear() {
        this.pos1 = null;
        this.pos2 = null;
    }
    
    public int getVolume() {
        if (!isComplete()) return 0;
        // Adding 1 makes each axis count both corners, so corners at 0 and 4 give 5 on that axis
        // and two identical corners give a volume of 1.
        int dx = Math.abs(pos1.method_10263() - pos2.method_10263()) + 1;
        int dy = Math.abs(pos1.method_10264() - pos2.method_10264()) + 1;
        int dz = Math.abs(pos1.method_10260() - pos2.method_10260()) + 1;
        return dx * dy * dz;
    }
    
    public RegionBounds toBounds() {
        if (!isComplete()) return null;
        return new RegionBounds(pos1, pos2);
    }
}
