/*
 * Carries a Track Seeker's line name, next station, a found flag and one mode per SeekerSide from
 * the block entity to the client screen. open picks the next station to show, builds the server
 * menu from the seeker's getters and writes the same values into the opening buffer. The buffer
 * constructor reads them back, with readFaces reading one FaceIoMode per side in
 * SeekerSide.values() order. The client screen can change its own copy of a face through setFace.
 */
package com.example.examplemod.menu;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;
import com.example.examplemod.block.FaceIoMode;
import com.example.examplemod.block.SeekerSide;
import com.example.examplemod.block.entity.TrackSeekerBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;

/** A Track Seeker's line, next stop and side face modes. No slots. */
public class TrackSeekerMenu extends BlockMenu {
    private final String lineName;
    private final String nextStation;
    private final boolean nextFound;
    /**
     * The constructor copies the given map into this EnumMap with putAll, so later setFace calls
     * change only this menu's copy.
     */
    private final Map<SeekerSide, FaceIoMode> faces = new EnumMap<>(SeekerSide.class);

    public TrackSeekerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readBoolean(), readFaces(buf));
    }

    public TrackSeekerMenu(int id, BlockPos pos, String lineName, String nextStation, boolean nextFound,
            Map<SeekerSide, FaceIoMode> faces) {
        super(ModMenus.TRACK_SEEKER.get(), id, pos, ModBlocks.TRACK_SEEKER.get());
        this.lineName = lineName;
        this.nextStation = nextStation;
        this.nextFound = nextFound;
        this.faces.putAll(faces);
    }

    private static Map<SeekerSide, FaceIoMode> readFaces(RegistryFriendlyByteBuf buf) {
        Map<SeekerSide, FaceIoMode> faces = new EnumMap<>(SeekerSide.class);
        // The loop must walk SeekerSide.values() in the same order open writes, because the buffer
        // holds no side keys, only modes.
        for (SeekerSide side : SeekerSide.values()) {
            faces.put(side, buf.readEnum(FaceIoMode.class));
        }
        return faces;
    }

    public static void open(ServerPlayer player, TrackSeekerBlockEntity seeker) {
        BlockPos pos = seeker.getBlockPos();
        // When the display name is blank (empty or whitespace only), the schedule's next
        // destination is used instead, and that choice feeds both the server menu and the buffer.
        String next = seeker.getDisplayNextStation().isBlank() ? seeker.getSchedule().nextDestinationName() : seeker.getDisplayNextStation();
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new TrackSeekerMenu(id, pos, seeker.getLineName(), next, seeker.isNextStationFound(),
                        seeker.getFaceModes()),
                Component.translatable("block.metrocard.track_seeker")), buf -> {
            buf.writeBlockPos(pos);
            buf.writeUtf(seeker.getLineName());
            buf.writeUtf(next);
            buf.writeBoolean(seeker.isNextStationFound());
            for (SeekerSide side : SeekerSide.values()) {
                // Writes one mode per side in enum order, matching readFaces.
                buf.writeEnum(seeker.getFaceMode(side));
            }
        });
    }

    public String getLineName() {
        return lineName;
    }

    public String getNextStation() {
        return nextStation;
    }

    public boolean isNextFound() {
        return nextFound;
    }

    public FaceIoMode getFace(SeekerSide side) {
        // A side missing from the map reads as NONE.
        return faces.getOrDefault(side, FaceIoMode.NONE);
    }

    /** The client's copy; the screen updates it when it asks the server to change a face. */
    public void setFace(SeekerSide side, FaceIoMode mode) {
        faces.put(side, mode);
    }
}
