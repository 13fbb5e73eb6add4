// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the list of online players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The players of every level. */
    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> all = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) all.addAll(level.players());
        return all;
    }
}
