/* Stand-in for the loader (NeoForge FML): one registered config of a mod. */
package net.neoforged.fml.config;

public record ModConfig(Type getType, IConfigSpec getSpec, String getModId) {
    public enum Type { COMMON, CLIENT }
}
