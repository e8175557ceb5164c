// Stand-in for Minecraft 1.7.10's ResourceLocation: a domain and a path, "minecraft" by default.
package net.minecraft.util;

public class ResourceLocation {
    private final String field_110626_a;
    private final String field_110625_b;

    /**
     * An empty domain stays empty and a null one throws, where Minecraft uses "minecraft".
     */
    public ResourceLocation(String domain, String path) {
        field_110626_a = domain.toLowerCase();
        field_110625_b = path;
    }

    public ResourceLocation(String location) {
        this(location.contains(":") ? location.substring(0, location.indexOf(':')) : "minecraft",
                location.contains(":") ? location.substring(location.indexOf(':') + 1) : location);
    }

    /** getResourceDomain */
    public String func_110624_b() { return field_110626_a; }

    /** getResourcePath */
    public String func_110623_a() { return field_110625_b; }

    public String toString() { return field_110626_a + ":" + field_110625_b; }

    public boolean equals(Object o) { return o instanceof ResourceLocation && toString().equals(o.toString()); }

    public int hashCode() { return toString().hashCode(); }
}
