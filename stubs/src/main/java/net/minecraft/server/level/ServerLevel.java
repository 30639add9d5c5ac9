// Stand-in for the host class net.minecraft.server.level.ServerLevel: the server's world.
package net.minecraft.server.level;

public class ServerLevel {
}
