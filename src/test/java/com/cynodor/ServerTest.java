package com.cynodor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.Main;

/**
 * Starts the mod as a server does, through the stand-in start, in an empty config folder. Each test
 * class runs in a JVM of its own, so each has one fresh server.
 */
abstract class ServerTest {
    static final Path DATA = FabricLoader.getInstance().getConfigDir().resolve("cynodor");
    static Main server;
    
    static void start(boolean luckPerms) throws Exception {
        if (Files.exists(DATA)) {
            try (Stream<Path> files = Files.walk(DATA)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        server = new Main(luckPerms);
    }
    
    /**
     * Runs console lines and returns the server's answer to the last one.
     */
    static String run(String... lines) {
        String answer = null;
        for (String line : lines) {
            answer = server.run(line);
        }
        return answer;
    }
    
    /**
     * What the player has been told since the last call, a line each.
     */
    static String heard(String player) {
        List<String> messages = server.player(player).messages;
        String all = String.join("\n", messages);
        messages.clear();
        return all;
    }
    
    /**
     * The owner selects the two corners and creates the region; returns what the owner was told.
     */
    static String create(String owner, String name, String corner1, String corner2) {
        run("tp " + owner + " " + corner1, owner + " /area pos1", "tp " + owner + " " + corner2, owner + " /area pos2",
                owner + " /area create " + name, "tp " + owner + " 500 64 500");
        return heard(owner);
    }
}
