/*
 * Builds a clickable route map for buying a single-journey ticket. init() lays out every available
 * line into pixelPosByLine; render() draws paths, merged station dots and labels from that map;
 * mouseClicked() hit-tests the same map to fill in the start or end pick. The pickMode field ties
 * the two pick buttons to the next left click on the canvas, and each successful pick re-checks
 * whether the done button is enabled. The start and end fields stay null until picked and are then
 * handed, with the menu's fare estimate, to the confirmation screen.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.menu.TicketVendingMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * 单程票选站：在一张简图里点选起点站和终点站。
 * 站点像素坐标由线路的归一化 layout 缩放而来，缺少 layout 时兜底为直线（环线为圆）；
 * 点击时按距离命中最近的站，环线会多画一条首尾闭合的线段。
 * 选完后把起讫站与估算票价交给 TicketBuyConfirmScreen。
 */
public class TicketBuySingleLineScreen extends Screen {
    /**
     * Panel size. The panel is centred in init(), and every other coordinate is an offset from
     * left/top.
     */
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 210;
    /**
     * 左侧画布的位置与尺寸。
     */
    private static final int CANVAS_X = 12;
    private static final int CANVAS_Y = 28;
    private static final int CANVAS_W = 200;
    private static final int CANVAS_H = 150;
    /**
     * STATION_R is the dot half-size (a 5×5 px square) and also sets the clamp margin in
     * normToX/normToY. HIT_R is the wider click radius, so a click up to 5 px from a dot centre
     * still selects it.
     */
    private static final int STATION_R = 2;
    private static final int HIT_R = 5;

    /**
     * 起点高亮环（绿）与终点高亮环（橙），便于区分。
     */
    private static final int HIGHLIGHT_START = 0xFF22AA44;
    private static final int HIGHLIGHT_END = 0xFFE07020;

    private final Screen parent;
    private final TicketVendingMenu menu;
    /**
     * Recomputed on every init(), so resizing the window recentres the panel.
     */
    private int left;
    private int top;

    /**
     * 每条线对应一组站名 -> 画布局部像素坐标。在 init() 里填充。
     */
    private final Map<String, Map<String, int[]>> pixelPosByLine = new LinkedHashMap<>();

    /**
     * 当前鼠标模式：无、选起点、选终点。
     */
    private enum PickMode {
        NONE, START, END
    }

    /**
     * Set by the two pick buttons and reset to NONE after one successful canvas click, so each
     * button press arms exactly one pick.
     */
    private PickMode pickMode = PickMode.NONE;

    /**
     * Each end's line and station are set together by mouseClicked. Because hit-testing searches
     * every line, startLine and endLine may differ.
     */
    @Nullable
    private String startLine;
    @Nullable
    private String startStation;
    @Nullable
    private String endLine;
    @Nullable
    private String endStation;

    @Nullable
    private Button doneButton;

    public TicketBuySingleLineScreen(Screen parent, TicketVendingMenu menu) {
        super(Component.translatable("gui.metrocard.ticket_vending.buy_single_title"));
        this.parent = parent;
        this.menu = menu;
    }

    @Override
    protected void init() {
        // init() runs on open and on resize; clearing first prevents duplicate buttons.
        this.clearWidgets();
        this.left = (this.width - PANEL_W) / 2;
        this.top = (this.height - PANEL_H) / 2;

        // Layouts are rebuilt here rather than per frame, so station positions refresh only on
        // open or resize.
        ensureAllLayouts();

        int rightX = left + CANVAS_X + CANVAS_W + 12;
        this.addRenderableWidget(Button.builder(
                        Component.translatable("gui.metrocard.ticket_vending.pick_start"),
                        btn -> pickMode = PickMode.START)
                .bounds(rightX, top + 34, 84, 18).build());
        this.addRenderableWidget(Button.builder(
                        Component.translatable("gui.metrocard.ticket_vending.pick_end"),
                        btn -> pickMode = PickMode.END)
                .bounds(rightX, top + 70, 84, 18).build());

        this.doneButton = this.addRenderableWidget(Button.builder(
                        Component.translatable("gui.metrocard.ticket_vending.selection_done"),
                        btn -> onSelectionDone())
                .bounds(rightX, top + 128, 84, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.back"), btn -> onClose())
                .bounds(left + 14, top + PANEL_H - 26, 60, 20).build());

        // The selection fields survive a re-init, so the done button's state is recomputed from
        // them rather than left at the default.
        refreshDoneButton();
    }

    private void onSelectionDone() {
        // Repeats the button's enable check, so the selection must still be valid at the moment of
        // the click.
        if (!hasValidSelection() || minecraft == null) {
            return;
        }
        minecraft.setScreen(new TicketBuyConfirmScreen(this, menu,
                startLine, startStation, endLine, endStation, currentFare()));
    }

    private boolean hasValidSelection() {
        if (startLine == null || startStation == null || endLine == null || endStation == null) {
            return false;
        }
        // The same line with the same normalised station name is a zero-length trip. The same name
        // on two different lines passes here and is left to estimateStationCount.
        if (startLine.equals(endLine) && MetroCloudData.normalizeStationName(startStation).equals(MetroCloudData.normalizeStationName(endStation))) {
            return false;
        }
        // A count of zero or less from the menu means no route could be estimated, so the
        // selection is rejected.
        return menu.estimateStationCount(startLine, startStation, endLine, endStation) > 0;
    }

    private double currentFare() {
        // Returns 0 while either end is unpicked, which render shows as "0".
        if (startLine == null || startStation == null || endLine == null || endStation == null) {
            return 0D;
        }
        return menu.estimateFare(startLine, startStation, endLine, endStation);
    }

    private void refreshDoneButton() {
        if (doneButton != null) {
            doneButton.active = hasValidSelection();
        }
    }

    private int canvasLeft() {
        return left + CANVAS_X;
    }

    private int canvasTop() {
        return top + CANVAS_Y;
    }

    private void ensureAllLayouts() {
        // Clearing drops lines that are no longer offered, along with any centre fallbacks that
        // renderLinePaths inserted.
        pixelPosByLine.clear();
        for (String line : menu.getAvailableLines()) {
            ensureLineLayout(line);
        }
    }

    /**
     * 把某条线的站名坐标转换成画布内像素坐标；layout 为空或缺站时兜底为直线（环线为圆）。
     */
    private void ensureLineLayout(String line) {
        List<String> stations = menu.getStationNames(line);
        Map<String, int[]> pixels = new LinkedHashMap<>();
        Map<String, float[]> stored = menu.getLayoutForLine(line);
        boolean circular = menu.isCircular(line);
        int n = stations.size();

        // The stored layout is used only if it has a point for every station. A single missing
        // name switches the whole line to the generated fallback, so stored and generated points
        // never mix.
        boolean missing = stored.isEmpty();
        if (!missing) {
            for (String name : stations) {
                if (stored.get(name) == null) {
                    missing = true;
                    break;
                }
            }
        }
        if (missing) {
            for (int i = 0; i < n; i++) {
                float nx;
                float ny;
                // Places stations on a circle of radius 0.34 starting at angle −π/2, which is the
                // top because screen y grows downward, then steps clockwise. For example, 4
                // stations land at top, right, bottom and left. Lines with fewer than 3 stations
                // use the straight layout instead.
                if (circular && n >= 3) {
                    double a = (Math.PI * 2D * i / n) - Math.PI / 2D;
                    nx = (float) (0.5D + 0.34D * Math.cos(a));
                    ny = (float) (0.5D + 0.34D * Math.sin(a));
                } else {
                    // Spreads stations across 8%–92% of the width at mid height. For example, 5
                    // stations get nx 0.08, 0.29, 0.50, 0.71 and 0.92; a single station sits at
                    // the centre.
                    nx = n == 1 ? 0.5F : 0.08F + 0.84F * i / Math.max(1, n - 1);
                    ny = 0.5F;
                }
                pixels.put(stations.get(i), new int[]{normToX(nx), normToY(ny)});
            }
        } else {
            for (String name : stations) {
                float[] p = stored.get(name);
                // p[0] and p[1] are the normalised 0–1 x and y of the station.
                pixels.put(name, new int[]{normToX(p[0]), normToY(p[1])});
            }
        }
        pixelPosByLine.put(line, pixels);
    }

    private int normToX(float nx) {
        // Scales by CANVAS_W−1 so 1.0 reaches the last column, then clamps to 3..196 so a 5 px dot
        // (x−2..x+2) stays inside the 1 px border. For example, nx 0.5 gives round(99.5) = 100.
        return Mth.clamp(Math.round(nx * (CANVAS_W - 1)), STATION_R + 1, CANVAS_W - STATION_R - 2);
    }

    private int normToY(float ny) {
        // Same as normToX for height: the range is 3..145, and ny 0.5 gives round(74.5) = 75.
        return Mth.clamp(Math.round(ny * (CANVAS_H - 1)), STATION_R + 1, CANVAS_H - STATION_R - 2);
    }

    @Override
    public void onClose() {
        // Both the back button and Escape end up here. This closes the player's open container
        // rather than showing parent.
        if (minecraft != null) {
            minecraft.player.closeContainer();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click while a pick is armed is tested. Other clicks and misses fall through
        // to super, so the buttons keep working.
        if (button == 0 && pickMode != PickMode.NONE) {
            StationHit hit = hitStation(mouseX, mouseY);
            if (hit != null) {
                if (pickMode == PickMode.START) {
                    startLine = hit.line;
                    startStation = hit.station;
                } else {
                    endLine = hit.line;
                    endStation = hit.station;
                }
                // The mode resets only after a hit; a miss leaves the pick armed.
                pickMode = PickMode.NONE;
                refreshDoneButton();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * 返回鼠标最近的站（按欧氏距离，允许命中范围 HIT_R），找不到就返回 null。
     */
    @Nullable
    private StationHit hitStation(double mouseX, double mouseY) {
        int cl = canvasLeft();
        int ct = canvasTop();
        StationHit best = null;
        // Starting just above HIT_R² (25) means the first station in range always wins, and a
        // later one must be strictly closer, so on a tie the earlier line in menu order is kept.
        // For example, a click 3 px right and 4 px down from a dot has d = 25 and still counts.
        double bestD = HIT_R * HIT_R + 1;
        for (String line : menu.getAvailableLines()) {
            Map<String, int[]> map = pixelPosByLine.get(line);
            // A line added since the last init() has no map yet and is skipped.
            if (map == null) continue;
            for (Map.Entry<String, int[]> e : map.entrySet()) {
                double dx = mouseX - (cl + e.getValue()[0]);
                double dy = mouseY - (ct + e.getValue()[1]);
                double d = dx * dx + dy * dy;
                if (d <= HIT_R * HIT_R && d < bestD) {
                    bestD = d;
                    best = new StationHit(line, e.getKey());
                }
            }
        }
        return best;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window with one translucent fill in place of the default background.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, 0xFF2B2B2B);
        graphics.fill(left + 2, top + 2, left + PANEL_W - 2, top + PANEL_H - 2, 0xFFC6C6C6);
        graphics.drawString(font, title, left + 14, top + 10, 0x404040, false);

        // Widgets are painted before the canvas. The canvas ends at left+212 and the buttons start
        // at left+224, so the two never overlap.
        for (net.minecraft.client.gui.components.Renderable widget : this.renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }

        int canvasLeft = canvasLeft();
        int canvasTop = canvasTop();
        graphics.fill(canvasLeft, canvasTop, canvasLeft + CANVAS_W, canvasTop + CANVAS_H, 0xFF000000);
        // A black 1 px frame with a white interior.
        graphics.fill(canvasLeft + 1, canvasTop + 1, canvasLeft + CANVAS_W - 1, canvasTop + CANVAS_H - 1, 0xFFFFFFFF);

        if (menu.getAvailableLines().isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("gui.metrocard.ticket_vending.no_lines"),
                    canvasLeft + CANVAS_W / 2, canvasTop + CANVAS_H / 2 - 4, 0xA0A0A0);
        } else {
            // All paths are drawn first so that dots and labels sit above every line; the
            // selection rings come last, over the dots.
            for (String line : menu.getAvailableLines()) {
                renderLinePaths(graphics, canvasLeft, canvasTop, line);
            }
            renderAllStationMarkersAndLabels(graphics, canvasLeft, canvasTop);
            drawSelectionHighlights(graphics, canvasLeft, canvasTop);
        }

        int rightX = left + CANVAS_X + CANVAS_W + 12;
        if (startStation != null) {
            graphics.drawString(font, shortLabel(startStation), rightX, top + 54, 0x226622, false);
        }
        if (endStation != null) {
            graphics.drawString(font, shortLabel(endStation), rightX, top + 90, 0x884400, false);
        }
        // The fare is re-estimated every frame, so it follows the current picks immediately.
        String fareText = formatFare(currentFare());
        graphics.drawString(font, Component.translatable("gui.metrocard.ticket_vending.estimated_fare", fareText), rightX, top + 110, 0x404040, false);
        if (pickMode == PickMode.START) {
            graphics.drawString(font, Component.translatable("gui.metrocard.ticket_vending.hint_pick_start"), rightX, top + 152, 0x226622, false);
        } else if (pickMode == PickMode.END) {
            graphics.drawString(font, Component.translatable("gui.metrocard.ticket_vending.hint_pick_end"), rightX, top + 152, 0x884400, false);
        }
    }

    private static String shortLabel(String name) {
        // Names longer than 10 characters are cut to 10 plus an ellipsis to fit the narrow right
        // column.
        return name.length() > 10 ? name.substring(0, 10) + "\u2026" : name;
    }

    private static String formatFare(double fare) {
        // A value within 1e-6 of a whole number prints as an integer: 3.0 → "3", 2.5 → "2.50".
        // Locale.ROOT keeps the decimal point as a dot.
        if (Math.abs(fare - Math.rint(fare)) < 0.000001D) {
            return String.valueOf((int) Math.rint(fare));
        }
        return String.format(java.util.Locale.ROOT, "%.2f", fare);
    }

    private void renderLinePaths(GuiGraphics graphics, int canvasLeft, int canvasTop, String lineName) {
        List<String> stations = menu.getStationNames(lineName);
        Map<String, int[]> pixels = pixelPosByLine.get(lineName);
        if (stations.isEmpty() || pixels == null) return;
        // ORing in 0xFF000000 forces the theme colour fully opaque, whatever alpha the menu
        // returns.
        int theme = menu.getEffectiveThemeColor(lineName) | 0xFF000000;
        List<int[]> points = new ArrayList<>(stations.size());
        for (String name : stations) {
            int[] p = pixels.get(name);
            // A station missing from the map is placed at the canvas centre and written back, so
            // the marker pass and hit-testing also find it.
            if (p == null) {
                p = new int[]{CANVAS_W / 2, CANVAS_H / 2};
                pixels.put(name, p);
            }
            points.add(p);
        }
        for (int i = 0; i < points.size() - 1; i++) {
            drawThinLine(graphics,
                    canvasLeft + points.get(i)[0], canvasTop + points.get(i)[1],
                    canvasLeft + points.get(i + 1)[0], canvasTop + points.get(i + 1)[1],
                    theme);
        }
        // A circular line gets one extra segment from its last station back to its first.
        if (menu.isCircular(lineName) && points.size() >= 2) {
            int[] first = points.get(0);
            int[] last = points.get(points.size() - 1);
            drawThinLine(graphics,
                    canvasLeft + last[0], canvasTop + last[1],
                    canvasLeft + first[0], canvasTop + first[1],
                    theme);
        }
    }

    private void renderAllStationMarkersAndLabels(GuiGraphics graphics, int canvasLeft, int canvasTop) {
        // Stations are grouped by their exact pixel key "x,y". Stations from different lines that
        // share a point become one dot and one label.
        Map<String, java.util.List<Integer>> colorsAt = new LinkedHashMap<>();
        Map<String, java.util.LinkedHashSet<String>> namesAt = new LinkedHashMap<>();
        Map<String, int[]> posAt = new LinkedHashMap<>();
        for (String line : menu.getAvailableLines()) {
            Map<String, int[]> pixels = pixelPosByLine.get(line);
            if (pixels == null) continue;
            for (String station : menu.getStationNames(line)) {
                int[] p = pixels.get(station);
                if (p == null) continue;
                String key = p[0] + "," + p[1];
                posAt.putIfAbsent(key, p);
                // The LinkedHashSet keeps a repeated name once, in first-seen order. For example,
                // "A" on two lines plus "B" at the same point gives the label "A/B".
                namesAt.computeIfAbsent(key, k -> new java.util.LinkedHashSet<>()).add(station);
                java.util.List<Integer> colors = colorsForStation(line, station);
                java.util.List<Integer> existing = colorsAt.get(key);
                if (existing == null) {
                    colorsAt.put(key, new java.util.ArrayList<>(colors));
                } else {
                    // Colours from every station at this point are merged without duplicates,
                    // keeping first-seen order.
                    for (int c : colors) {
                        if (!existing.contains(c)) existing.add(c);
                    }
                }
            }
        }
        for (Map.Entry<String, int[]> e : posAt.entrySet()) {
            String key = e.getKey();
            int[] p = e.getValue();
            int x = canvasLeft + p[0];
            int y = canvasTop + p[1];
            // Grey is used only when a position has no colour list.
            drawStationDot(graphics, x, y, colorsAt.getOrDefault(key, java.util.List.of(0xFF888888)));
            java.util.LinkedHashSet<String> names = namesAt.get(key);
            if (names != null && !names.isEmpty()) {
                String label = String.join("/", names);
                drawStationLabel(graphics, canvasLeft, canvasTop, x, y, label);
            }
        }
    }

    // 起点 / 终点高亮：在被选中站点外加一圈色环。
    private void drawSelectionHighlights(GuiGraphics graphics, int canvasLeft, int canvasTop) {
        if (startLine != null && startStation != null) {
            // posOf looks up the picked station's own line, so the ring surrounds the point on
            // that line.
            int[] p = posOf(startLine, startStation);
            if (p != null) {
                drawHighlightRing(graphics, canvasLeft + p[0], canvasTop + p[1], HIGHLIGHT_START);
            }
        }
        if (endLine != null && endStation != null) {
            int[] p = posOf(endLine, endStation);
            if (p != null) {
                drawHighlightRing(graphics, canvasLeft + p[0], canvasTop + p[1], HIGHLIGHT_END);
            }
        }
    }

    @Nullable
    private int[] posOf(String line, String station) {
        Map<String, int[]> map = pixelPosByLine.get(line);
        return map == null ? null : map.get(station);
    }

    private void drawHighlightRing(GuiGraphics graphics, int x, int y, int color) {
        // r = 4 gives a 9×9 outline of 1 px edges, leaving a 1 px gap around the 5×5 dot.
        int r = STATION_R + 2;
        graphics.fill(x - r, y - r, x + r + 1, y - r + 1, color);
        graphics.fill(x - r, y + r, x + r + 1, y + r + 1, color);
        graphics.fill(x - r, y - r, x - r + 1, y + r + 1, color);
        graphics.fill(x + r, y - r, x + r + 1, y + r + 1, color);
    }

    private java.util.List<Integer> colorsForStation(String line, String station) {
        // Starts with the station's own line, then adds the opposite end of every transfer link
        // that touches this station.
        java.util.Set<String> lines = new java.util.LinkedHashSet<>();
        lines.add(line);
        for (TransferLink link : menu.getTransferLinks()) {
            if (!link.involvesStation(line, station)) continue;
            String nLine = MetroCloudData.normalizeLineName(line);
            String nStation = MetroCloudData.normalizeStationName(station);
            // Links hold normalised names. If side A matches this station, side B is the other
            // line; otherwise side A is. findLineKey maps that back to a line key, and a null
            // result is skipped.
            String otherNorm = (link.lineA().equals(nLine) && link.stationA().equals(nStation))
                    ? link.lineB() : link.lineA();
            String other = menu.findLineKey(otherNorm);
            if (other != null) lines.add(other);
        }
        java.util.List<String> ordered = new java.util.ArrayList<>(lines);
        // Sorting by line key makes the colour order independent of which line was visited first,
        // so a merged dot looks the same every frame.
        java.util.Collections.sort(ordered);
        java.util.List<Integer> colors = new java.util.ArrayList<>(ordered.size());
        for (String L : ordered) colors.add(menu.getEffectiveThemeColor(L) | 0xFF000000);
        return colors;
    }

    private void drawStationDot(GuiGraphics graphics, int x, int y, java.util.List<Integer> colors) {
        if (colors == null || colors.isEmpty()) return;
        if (colors.size() == 1) {
            // One colour: a 5×5 coloured square with a 3×3 white centre, which leaves a 1 px
            // coloured ring.
            graphics.fill(x - STATION_R, y - STATION_R, x + STATION_R + 1, y + STATION_R + 1, colors.get(0));
            graphics.fill(x - STATION_R + 1, y - STATION_R + 1, x + STATION_R, y + STATION_R, 0xFFFFFFFF);
            return;
        }
        // With two or more colours, the square is split vertically: c1 fills columns x−2..x and c2
        // fills x+1..x+2. Colours past the second are not drawn.
        int c1 = colors.get(0);
        int c2 = colors.get(1);
        int mid = x + 1;
        graphics.fill(x - STATION_R, y - STATION_R, mid, y + STATION_R + 1, c1);
        graphics.fill(mid, y - STATION_R, x + STATION_R + 1, y + STATION_R + 1, c2);
        graphics.fill(x - STATION_R + 1, y - STATION_R + 1, x + STATION_R, y + STATION_R, 0xFFFFFFFF);
    }

    private void drawStationLabel(GuiGraphics graphics, int canvasLeft, int canvasTop, int x, int y, String name) {
        float scale = 0.7F;
        int nameW = Math.round(font.width(name) * scale);
        int nameH = Math.round(font.lineHeight * scale);
        // Centres the label on the dot, then clamps it horizontally inside the canvas with a 2 px
        // margin.
        int nameX = Mth.clamp(x - nameW / 2, canvasLeft + 2, canvasLeft + CANVAS_W - nameW - 2);
        // A dot in the upper half gets its label above; a dot in the lower half gets it below. The
        // clamp then keeps the label 2 px inside the canvas vertically.
        int nameY = y <= canvasTop + CANVAS_H / 2 ? y - nameH - 2 : y + STATION_R + 2;
        nameY = Mth.clamp(nameY, canvasTop + 2, canvasTop + CANVAS_H - nameH - 2);
        // Translating first and drawing at (0,0) keeps the 0.7 scale from shifting the label away
        // from nameX/nameY.
        graphics.pose().pushPose();
        graphics.pose().translate(nameX, nameY, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, name, 0, 0, 0xFF000000, false);
        graphics.pose().popPose();
    }

    private static void drawThinLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        // Bresenham stepping: err tracks the offset from the ideal line, and each step moves x, y
        // or both, filling one pixel at a time including both endpoints. For example, (0,0)→(3,1)
        // fills (0,0), (1,0), (2,1), (3,1).
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;
        while (true) {
            graphics.fill(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while this screen is open.
        return false;
    }

    /**
     * One hit-test result: the line whose map held the point, and the station key on that line.
     */
    private record StationHit(String line, String station) {
    }
}
