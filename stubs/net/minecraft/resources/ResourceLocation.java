// Stand-in for Minecraft 1.21.1's ResourceLocation (host stub, not the game's code).
package net.minecraft.resources;

import javax.annotation.Nullable;

/** A namespaced id, "namespace:path". */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        // Bad ids throw IllegalArgumentException here, unlike Minecraft, which throws its
        // ResourceLocationException, a RuntimeException that is not an IllegalArgumentException.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** "ns:path", or "path" in the minecraft namespace. */
    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : new ResourceLocation(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
    }

    @Nullable
    public static ResourceLocation tryParse(String id) {
        try { return parse(id); } catch (IllegalArgumentException e) { return null; }
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    public ResourceLocation withPath(String newPath) { return new ResourceLocation(namespace, newPath); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
