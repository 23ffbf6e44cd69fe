/* Stand-in for the game (Minecraft): a namespaced id such as "minecraft:overworld". */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

    /** Null when the text is not namespace:path in lower-case id characters; no namespace means minecraft. */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
