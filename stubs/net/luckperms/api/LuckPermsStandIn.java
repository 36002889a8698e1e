// Stand-in for the LuckPerms mod (not served; its API is, and is used for real): an in-memory
// permission store with the group "default" and each user's own nodes. A check answers from the
// user's own node first, then from the group default, else UNDEFINED. Through proxies it answers
// only the API members that the mod reaches, and the two registries that the API itself calls.
// It lies in the API's package because LuckPermsProvider.register is package-private.
package net.luckperms.api;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.ScopedNode;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.util.Tristate;

public final class LuckPermsStandIn {
    private final Map<String, Boolean> defaultGroup = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, Boolean>> users = new ConcurrentHashMap<>();

    private LuckPermsStandIn() {
    }

    /** Starts it as the LuckPerms mod starts: its API is registered and the mod counts as loaded. */
    public static LuckPermsStandIn start() {
        LuckPermsStandIn standIn = new LuckPermsStandIn();
        LuckPermsProvider.register(standIn.api());
        FabricLoader.getInstance().addMod("luckperms");
        return standIn;
    }

    /** What "lp user <player> permission set <node> <value>" does. */
    public void setPermission(UUID user, String node, boolean value) {
        users.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(node, value);
    }

    private Tristate check(UUID user, String node) {
        Boolean value = users.getOrDefault(user, Map.of()).get(node);
        if (value == null) value = defaultGroup.get(node);
        return value == null ? Tristate.UNDEFINED : Tristate.of(value);
    }

    private LuckPerms api() {
        NodeMap groupData = proxy(NodeMap.class, Map.of("add", args -> {
            Node node = (Node) args[0];
            boolean added = defaultGroup.putIfAbsent(node.getKey(), node.getValue()) == null;
            return added ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS;
        }));
        Group group = proxy(Group.class, Map.of("data", args -> groupData));
        GroupManager groups = proxy(GroupManager.class, Map.of(
                "loadGroup", args -> CompletableFuture.completedFuture(Optional.ofNullable("default".equals(args[0]) ? group : null)),
                "saveGroup", args -> CompletableFuture.completedFuture(null)));
        UserManager userManager = proxy(UserManager.class, Map.of(
                "getUser", args -> user((UUID) args[0]),
                "loadUser", args -> CompletableFuture.completedFuture(user((UUID) args[0]))));
        NodeBuilderRegistry nodes = proxy(NodeBuilderRegistry.class, Map.of("forKey", args -> nodeBuilder((String) args[0], true)));
        QueryOptionsRegistry queries = proxy(QueryOptionsRegistry.class,
                Map.of("defaultContextualOptions", args -> proxy(QueryOptions.class, Map.of())));
        return proxy(LuckPerms.class, Map.of(
                "getGroupManager", args -> groups,
                "getUserManager", args -> userManager,
                "getNodeBuilderRegistry", args -> nodes,
                "getQueryOptionsRegistry", args -> queries));
    }

    private User user(UUID id) {
        CachedPermissionData data = proxy(CachedPermissionData.class, Map.of("checkPermission", args -> check(id, (String) args[0])));
        CachedDataManager cached = proxy(CachedDataManager.class, Map.of("getPermissionData", args -> data));
        return proxy(User.class, Map.of("getCachedData", args -> cached));
    }

    /** A builder of a node with this key and value; value(...) gives one with another value. */
    private static NodeBuilder<?, ?> nodeBuilder(String key, boolean value) {
        ScopedNode<?, ?> node = proxy(ScopedNode.class, Map.of("getKey", args -> key, "getValue", args -> value));
        return proxy(NodeBuilder.class, Map.of("value", args -> nodeBuilder(key, (Boolean) args[0]), "build", args -> node));
    }

    /** An object of the interface that answers the named methods; any other method is refused. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<?> type, Map<String, Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer != null) return answer.apply(args);
            switch (method.getName()) {
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return type.getSimpleName() + " (LuckPerms stand-in)";
                default: throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not in the LuckPerms stand-in");
            }
        });
    }
}
