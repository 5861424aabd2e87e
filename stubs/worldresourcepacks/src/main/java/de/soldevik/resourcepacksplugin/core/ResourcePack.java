// Stand-in for WorldResourcepacks' ResourcePack: only its name.
package de.soldevik.resourcepacksplugin.core;

public class ResourcePack {
    private final String name;

    public ResourcePack(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
