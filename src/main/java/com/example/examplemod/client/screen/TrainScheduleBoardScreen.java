/*
 * Edits a train schedule either for a board block or for the item in a hand. The stops are kept in
 * a local list, and every widget is rebuilt through rebuild, which saves the four box texts first
 * because init recreates the boxes. Station suggestions come from the menu after a request with
 * the line name, sent on init and on each line edit. Only visible slices of the stops and the
 * suggestions are shown; both offsets are clamped whenever the widgets are laid out.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.TrainScheduleBoardMenu;
import com.example.examplemod.network.payload.RequestScheduleSuggestionsPayload;
import com.example.examplemod.network.payload.SaveTrainScheduleBoardPayload;
import com.example.examplemod.network.payload.SaveTrainSchedulePayload;
import com.example.examplemod.schedule.TrainSchedule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Run name, rail line, the ordered stops (x removes one), a stop box with dwell seconds and Add, the
 * station names of the line as buttons that fill the stop box, and Save. The mouse wheel scrolls the
 * suggestions when over their row, else the stops.
 */
public class TrainScheduleBoardScreen extends PanelScreen<TrainScheduleBoardMenu> {
    /**
     * Stop rows shown at once, 14 pixels apart from y 70.
     */
    private static final int ROWS = 6;
    /**
     * Suggestion buttons in one row, 52 pixels apart.
     */
    private static final int SUGGESTIONS = 4;

    /**
     * A copy of the menu schedule's stops, so adding and removing stops edits this list and
     * reaches the server only on Save.
     */
    private final List<TrainSchedule.Stop> stops;
    private final List<Button> suggestionButtons = new ArrayList<>();
    /**
     * Run, line, station and dwell texts, in that order, carried across rebuilds.
     */
    private String[] texts;
    /**
     * Index of the first stop shown. Values past the end are allowed here and are clamped in init.
     */
    private int stopOffset;
    private int suggestionOffset;
    private EditBox run;
    private EditBox line;
    private EditBox station;
    private EditBox dwell;

    public TrainScheduleBoardScreen(TrainScheduleBoardMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 220;
        this.imageHeight = 236;
        TrainSchedule schedule = menu.getSchedule();
        this.stops = new ArrayList<>(schedule.stops());
        this.texts = new String[]{schedule.runName(), schedule.lineName(), "", ""};
    }

    @Override
    protected void init() {
        super.init();
        // The old buttons were already removed by clearWidgets, so the list is emptied to hold
        // only the new ones.
        suggestionButtons.clear();
        run = box(8, 24, 204, 14, "gui.metrocard.train_schedule.run", texts[0]);
        line = box(8, 50, 204, 14, "gui.metrocard.train_schedule.line", texts[1]);
        // Each keystroke in the line box asks the server again for that line's stations.
        line.setResponder(l -> PacketDistributor.sendToServer(new RequestScheduleSuggestionsPayload(l)));
        // Six rows over 8 stops allow offsets 0 to 2; with 6 or fewer stops the offset is always
        // 0.
        stopOffset = Mth.clamp(stopOffset, 0, Math.max(0, stops.size() - ROWS));
        for (int i = 0; i < Math.min(ROWS, stops.size()); i++) {
            int index = stopOffset + i;
            addRenderableWidget(Button.builder(Component.literal("x"), b -> {
                // Index is fixed when the button is built. That holds because every removal
                // triggers rebuild, which makes new buttons.
                stops.remove(index);
                rebuild();
            }).bounds(leftPos + 196, topPos + 70 + i * 14, 16, 12).build());
        }
        station = box(8, 172, 120, 14, "gui.metrocard.train_schedule.station", texts[2]);
        dwell = box(132, 172, 30, 14, "gui.metrocard.train_schedule.dwell", texts[3]);
        dwell.setFilter(s -> s.matches("\\d*"));
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.train_schedule.add"), b -> addStop())
                .bounds(leftPos + 166, topPos + 170, 46, 20).build());
        for (int i = 0; i < SUGGESTIONS; i++) {
            int index = i;
            suggestionButtons.add(addRenderableWidget(Button.builder(Component.empty(),
                    b -> station.setValue(menu.getSuggestions().get(suggestionOffset + index))).bounds(leftPos + 8 + i * 52, topPos + 192, 50, 16).build()));
        }
        refreshSuggestions();
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.train_schedule.save"), b -> save())
                .bounds(leftPos + 154, topPos + 212, 58, 20).build());
        // Fetches suggestions for the restored line text after each layout, because setting the
        // box value in box runs before the responder is attached.
        PacketDistributor.sendToServer(new RequestScheduleSuggestionsPayload(line.getValue()));
    }

    /** Shows the line's station names the server sent; empty buttons hide. */
    public void refreshSuggestions() {
        // Reads the menu's current list on every call, so it reflects whatever the menu holds at
        // that moment.
        List<String> names = menu.getSuggestions();
        // With 10 names the offset is clamped to 0 to 6; at offset 6 the buttons show names 6 to
        // 9. With 2 names, buttons 2 and 3 are hidden.
        suggestionOffset = Mth.clamp(suggestionOffset, 0, Math.max(0, names.size() - SUGGESTIONS));
        for (int i = 0; i < suggestionButtons.size(); i++) {
            Button b = suggestionButtons.get(i);
            b.visible = suggestionOffset + i < names.size();
            b.setMessage(Component.literal(b.visible ? names.get(suggestionOffset + i) : ""));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Everything from the suggestion row down, including the Save row, scrolls the
        // suggestions.
        if (mouseY >= topPos + 192) {
            // Scrolling up gives a positive scrollY, which lowers the offset and shows earlier
            // entries. One step moves one entry.
            suggestionOffset -= (int) Math.signum(scrollY);
            refreshSuggestions();
        } else {
            // Not clamped here; rebuild runs init, which clamps it.
            stopOffset -= (int) Math.signum(scrollY);
            rebuild();
        }
        // Always true, so scroll events never reach other handlers.
        return true;
    }

    private void rebuild() {
        // Captured before clearWidgets, while the old boxes still hold what the player typed.
        texts = new String[]{run.getValue(), line.getValue(), station.getValue(), dwell.getValue()};
        clearWidgets();
        init();
    }

    /** Adds the typed station as it is, known to the directory or not. */
    private void addStop() {
        String name = station.getValue().trim();
        if (name.isEmpty()) {
            return;
        }
        int seconds;
        try {
            // An empty dwell box, or digits too long for an int, throws and falls back to 0
            // seconds.
            seconds = Math.max(0, Integer.parseInt(dwell.getValue().trim()));
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        stops.add(new TrainSchedule.Stop(name, seconds));
        // Scrolls to the end so the added stop shows.
        stopOffset = stops.size();
        // Cleared before rebuild captures texts, so the station box comes back empty while the
        // dwell is kept.
        station.setValue("");
        rebuild();
    }

    private void save() {
        TrainSchedule schedule = new TrainSchedule(run.getValue(), line.getValue(), stops);
        // A board block position means a board schedule; without one the schedule belongs to the
        // item in the menu's hand.
        if (menu.getPos() != null) {
            PacketDistributor.sendToServer(new SaveTrainScheduleBoardPayload(menu.getPos(), schedule));
        } else {
            PacketDistributor.sendToServer(new SaveTrainSchedulePayload(menu.getHand(), schedule));
        }
        onClose();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        label(graphics, title, titleLabelX, 4);
        label(graphics, run.getMessage(), 8, 14);
        label(graphics, line.getMessage(), 8, 40);
        for (int i = 0; i < Math.min(ROWS, stops.size()); i++) {
            TrainSchedule.Stop stop = stops.get(stopOffset + i);
            // Numbering is 1-based and follows the offset, so at offset 2 the first row reads "3.
            // ". Rows at 72 + 14i line up with the x buttons at 70 + 14i.
            graphics.drawString(font, (stopOffset + i + 1) + ". " + Component.translatable("item.metrocard.train_schedule.stop",
                    stop.station(), stop.dwellSeconds()).getString(), 8, 72 + i * 14, 0x404040, false);
        }
        label(graphics, station.getMessage(), 8, 162);
        label(graphics, dwell.getMessage(), 132, 162);
    }
}
