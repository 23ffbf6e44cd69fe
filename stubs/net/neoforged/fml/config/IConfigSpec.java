/* Stand-in for the loader (NeoForge FML): a config's schema and values. */
package net.neoforged.fml.config;

public interface IConfigSpec {
}
