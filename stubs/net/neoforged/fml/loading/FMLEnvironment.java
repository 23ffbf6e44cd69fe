/* Stand-in for the loader (NeoForge FML): which physical side is running. */
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    public enum Dist {
        CLIENT, DEDICATED_SERVER;

        public boolean isClient() { return this == CLIENT; }
    }

    private static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}

    public static Dist getDist() { return dist; }
    public static void setDist(Dist side) { dist = side; }
}
