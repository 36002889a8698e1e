// Stand-in for Fabric Loader's server entrypoint (not served).
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
