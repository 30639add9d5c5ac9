// Stand-in for the host class net.neoforged.fml.loading.FMLEnvironment. The stand-in host is a
// development run, so production is false.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    public static boolean production = false;

    private FMLEnvironment() {
    }
}
