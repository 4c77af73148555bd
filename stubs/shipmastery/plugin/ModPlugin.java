// Stand-in for the shipmasterysystem mod's plugin: the class loader the mod loads its own classes with.
package shipmastery.plugin;

public class ModPlugin {
    public static ClassLoader classLoader = ModPlugin.class.getClassLoader();
}
