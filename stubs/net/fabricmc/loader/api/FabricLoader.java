// Stand-in for Fabric Loader (not served): the game's config folder, and which mods are loaded.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = new HashSet<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The config folder of the game directory, which is the working directory. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("user.dir"), "config");
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public void addMod(String id) {
        mods.add(id);
    }
}
