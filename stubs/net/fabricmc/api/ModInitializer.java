package net.fabricmc.api;

/** Stand-in for Fabric Loader's ModInitializer, written for this project: a mod's main entrypoint. */
public interface ModInitializer {
    void onInitialize();
}
