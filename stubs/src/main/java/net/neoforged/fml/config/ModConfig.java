// Stand-in for the host's (NeoForge's) config kinds; the mod registers a COMMON one.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
