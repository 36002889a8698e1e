// Stand-in for the start of a dedicated Minecraft server with Fabric Loader (neither is served):
// it loads the mods that fabric.mod.json names, fires the server's events, and turns console lines
// into players' commands and actions (the README lists the lines). With --no-luckperms it starts
// without the LuckPerms stand-in.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsStandIn;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3965;

/**
 * Drives a whole server from console lines: the constructor loads the mods and fires the start
 * events, run turns each line into a command, player action or event, and stop fires the stopping
 * event; no network, world loading or game loop of its own exists here.
 */
public class Main {
    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Map<String, class_3218> worlds = new HashMap<>();
    private final class_3218 overworld = world("minecraft:overworld");
    private final LuckPermsStandIn luckPerms;

    public Main(boolean withLuckPerms) throws Exception {
        luckPerms = withLuckPerms ? LuckPermsStandIn.start() : null;
        JsonObject mod;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        FabricLoader.getInstance().addMod(mod.get("id").getAsString());
        // Only the server entrypoints run, whereas Fabric Loader also runs the main entrypoints
        // before these.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("server")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((DedicatedServerModInitializer) type.getConstructor().newInstance()).onInitializeServer();
        }
        // Fabric passes a real registry access and registration environment here, while this stub
        // passes null for both.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    public static void main(String[] args) throws Exception {
        Main main = new Main(!Arrays.asList(args).contains("--no-luckperms"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                String answer = main.run(line.trim());
                if (answer != null) System.out.println("[server] " + answer);
            } catch (RuntimeException e) {
                System.out.println("[server] cannot run '" + line.trim() + "': " + e);
            }
        }
        main.stop();
    }

    public void stop() {
        // Only SERVER_STOPPING fires, whereas a real server also fires SERVER_STOPPED once it has
        // shut down.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    /** Runs one console line and returns what the server answers, or null. */
    public String run(String line) {
        String[] words = line.split(" +");
        if (line.startsWith("/")) return command(null, line.substring(1));
        switch (words[0]) {
            case "", "#":
                return null;
            case "join": {
                class_3222 player = new class_3222(offlineUuid(words[1]), words[1], overworld, new class_2338(0, 64, 0));
                server.method_3760().method_14571().add(player);
                // The packet sender is null here, while Fabric hands listeners a real one.
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
                return null;
            }
            case "quit": {
                class_3222 player = player(words[1]);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
                server.method_3760().method_14571().remove(player);
                return null;
            }
            case "tp":
                class_3222 moved = player(words[1]);
                moved.teleport(pos(words, 2), words.length > 5 ? world(words[5]) : moved.method_73183());
                return null;
            case "tick":
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    // Only the end-of-tick event fires, whereas a real server also fires
                    // START_SERVER_TICK before each tick.
                    ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
                }
                return null;
            case "suggest":
                try {
                    List<String> found = dispatcher.getCompletions(line.substring(line.indexOf('/') + 1), new class_2168(server, player(words[1])));
                    return "suggestions: " + String.join(", ", found);
                } catch (CommandSyntaxException e) {
                    return e.getMessage();
                }
            case "break": {
                class_2338 pos = pos(words, 2);
                class_3222 player = player(words[1]);
                boolean allowed = PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.method_73183(), player, pos, place(player, pos, words[5]), null);
                return "break " + (allowed ? "goes ahead" : "cancelled");
            }
            case "use": {
                class_3222 player = player(words[1]);
                class_2338 pos = pos(words, 2);
                place(player, pos, words[5]);
                player.hold(words.length > 6 ? new class_1799(new class_1792(words[6])) : class_1309.EMPTY);
                class_2350 face = class_2350.valueOf((words.length > 7 ? words[7] : "up").toUpperCase());
                // The hand is null here, while Minecraft passes the hand that clicked.
                return "use " + UseBlockCallback.EVENT.invoker().interact(player, player.method_73183(), null, new class_3965(pos, face)).name();
            }
            case "attack": {
                class_3222 attacker = player(words[1]);
                class_1309 target = server.method_3760().method_14566(words[2]);
                if (target == null) target = new class_1309(UUID.randomUUID(), words[2], attacker.method_73183(), attacker.method_24515());
                boolean allowed = ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(target, new class_1282(attacker), 1.0f);
                return "damage " + (allowed ? "goes ahead" : "cancelled");
            }
            case "lp":
                // lp user <player> permission set <node> <true|false>
                if (luckPerms == null) return "Unknown command: lp";
                luckPerms.setPermission(offlineUuid(words[2]), words[5], Boolean.parseBoolean(words[6]));
                return "set " + words[5] + " to " + words[6] + " for " + words[2];
            default:
                return command(player(words[0]), line.substring(line.indexOf('/') + 1));
        }
    }

    /** Runs a command, given without its slash; a syntax error goes to whoever ran it. */
    private String command(class_3222 player, String command) {
        class_2168 source = new class_2168(server, player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
        return null;
    }

    public class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    /** The UUID that a server in offline mode gives a name. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static class_2338 pos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** A world by its id, made when first named. */
    private class_3218 world(String id) {
        // Worlds come into being when first named, whereas a real server loads its set of worlds
        // at start.
        return worlds.computeIfAbsent(id, class_3218::new);
    }

    /** Puts a block in the player's world, named after its id: oak_door is "Oak Door". */
    private class_2680 place(class_3222 player, class_2338 pos, String id) {
        String name = Arrays.stream(id.split("_")).map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" "));
        class_2680 state = new class_2680(new class_2248(name));
        player.method_73183().setBlockState(pos, state);
        return state;
    }
}
