/*
 * Provides a client screen for placing each metro line's stations on a 200×140 canvas and saving
 * those positions for the ticket-vending block. On every init, pixelPosByLine is rebuilt from the
 * menu's normalized layouts, or from preset placements that mark the line dirty. Left-click and
 * drag move stations of the selected line, together with their directly linked transfer stations,
 * and mark those lines dirty. flushLayouts turns dirty pixel maps back into 0..1 floats, stores
 * them in the menu and sends one payload per line. It runs after placement, on mouse release,
 * before opening a child screen, and on close.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.menu.TicketVendingSettingsMenu;
import com.example.examplemod.network.payload.SaveTicketVendingLayoutPayload;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 车站可视化编辑器：在 200×140 像素画布上绘制线路与站点。
 *
 * <ul>
 *     <li>进入时：缺少完整布局的线路按直线/环线自动摆放站点
 *         （直线 = 左右均匀排布，环线 = 圆环排布），并保存到服务器；用户拖动后按新的布局绘制并保存</li>
 *     <li>未选中线路时显示全部线路；选中线路后其余线路半透明作参考</li>
 *     <li>左键拖动选中线路的站点可重新摆放（坐标实时 clamp 到画布内）；双色站由两种线路色左右两半 + 白色内核绘制</li>
 *     <li>由换乘关联绑定的其它线路站点会随拖动一起移动</li>
 * </ul>
 */
public class TicketStationEditorScreen extends Screen {
    /**
     * Panel size, used only to centre the panel in init and to size its two background fills.
     */
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 200;

    /** 画布位置与尺寸（相对面板 left/top）。 */
    private static final int CANVAS_X = 12;
    /**
     * Canvas offsets are added to left/top by canvasLeft/canvasTop, so every stored station pixel
     * is canvas-local and survives window resizes.
     */
    private static final int CANVAS_Y = 28;
    private static final int CANVAS_W = 200;
    private static final int CANVAS_H = 140;

    /**
     * Radius 2 gives a 5×5 marker spanning x-2..x+2, which is why station pixels are clamped to
     * 3..size-4 and stay clear of the 1-pixel canvas border.
     */
    private static final int STATION_R = 2;
    /**
     * Click radius in screen pixels, compared as a squared distance, so a click 3 right and 4 down
     * of a centre (3²+4² = 25) still hits.
     */
    private static final int HIT_R = 5;
    /**
     * Shifted into the top byte by withAlpha and renderLinePaths to give reference lines and
     * markers about one third opacity.
     */
    private static final int OTHER_ALPHA = 0x55; // 参考线低透明度

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;
    private final TicketVendingSettingsMenu menu;

    /**
     * Panel origin, recomputed in init so that layout follows the current window size.
     */
    private int left;
    private int top;

    /** 各线路的像素坐标（画布 local）：lineName -> station -> {x, y}。 */
    private final Map<String, Map<String, int[]>> pixelPosByLine = new LinkedHashMap<>();
    /** 自上次推送后布局有改动、待保存的线路名。 */
    private final Set<String> dirtyLines = new LinkedHashSet<>();

    /** 正在拖动的站点名（仅限 menu 当前选中线路）；为空表示未拖动。 */
    @Nullable
    private String draggingStation;
    /** 拖动中鼠标相对站点中心的偏移（避免拖动时跳到指针位置）。 */
    private int dragOffsetX;
    private int dragOffsetY;

    public TicketStationEditorScreen(Screen parent, TicketVendingSettingsMenu menu) {
        // Title is drawn manually in render at the panel's top-left rather than by the base
        // screen.
        super(Component.translatable("gui.metrocard.ticket_vending.edit_stations_title"));
        this.parent = parent;
        this.menu = menu;
        // 打开时默认不选中任何线路，画布显示全部线路；选中线路后才进入单线编辑视图。
        this.menu.setSelectedLine("");
    }

    @Override
    protected void init() {
        // Init also runs after a resize and when a child screen returns here, so old buttons are
        // cleared first to avoid duplicates.
        clearWidgets();
        left = (this.width - PANEL_W) / 2;
        top = (this.height - PANEL_H) / 2;

        // 进入界面时确保每条线路都有像素布局（沿用已存布局，缺失则自动摆放）。
        ensureAllLayouts();

        // The right-hand column starts 12 pixels past the canvas: left + 224, so 84-wide buttons
        // end at left + 308, inside the 320-wide panel.
        int rightX = left + CANVAS_X + CANVAS_W + 12;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.ticket_vending.select_line"),
                        b -> {
                            // Dirty positions are pushed before switching screens, because init on
                            // return calls ensureAllLayouts, which discards pixelPosByLine and
                            // dirtyLines.
                            flushLayouts();
                            if (this.minecraft != null) {
                                this.minecraft.setScreen(new TicketLinePickScreen(this, this.menu));
                            }
                        })
                .bounds(rightX, top + 40, 84, 20).build());

        // The theme button appears only once a line is selected; init reruns on return from the
        // line picker, so it shows up after a pick.
        if (!this.menu.getSelectedLine().isBlank()) {
            this.addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.ticket_vending.select_theme"),
                            b -> {
                                flushLayouts();
                                if (this.minecraft != null) {
                                    this.minecraft.setScreen(new TicketThemeColorScreen(this, this.menu));
                                }
                            })
                    .bounds(rightX, top + 68, 84, 20).build());
        }

        // Back goes through onClose, so pending positions are flushed as well.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.back"), b -> onClose())
                .bounds(left + 14, top + PANEL_H - 28, 60, 20).build());
    }

    /**
     * Screen-space canvas origin, used by hit testing, dragging and rendering alike.
     */
    private int canvasLeft() {
        return left + CANVAS_X;
    }

    private int canvasTop() {
        return top + CANVAS_Y;
    }

    // ---------- 布局：自动摆放 + 归一化互转 ----------

    /**
     * 为所有线路建立像素坐标布局。
     * 已有布局且全部站点都有有效坐标的线路保持不变；否则按直线/环线预设重新摆放并标脏保存。
     */
    private void ensureAllLayouts() {
        // Rebuilds from the menu on every call, dropping any unflushed drag state.
        pixelPosByLine.clear();
        dirtyLines.clear();
        for (String line : this.menu.getAvailableLines()) {
            ensureLineLayout(line);
        }
        // All lines that received a preset layout are sent together here instead of waiting for a
        // drag.
        if (!dirtyLines.isEmpty()) {
            flushLayouts(); // 一次性把摆放结果推送到服务器
        }
    }

    /**
     * Fills pixelPosByLine for one line, keeping stored positions only when every current station
     * has one.
     */
    private void ensureLineLayout(String line) {
        List<String> stations = this.menu.getStationNames(line);
        Map<String, int[]> pixels = new LinkedHashMap<>();
        // A line with no stations still gets an empty map, so later lookups for it find a map
        // instead of null.
        if (stations.isEmpty()) {
            pixelPosByLine.put(line, pixels);
            return;
        }
        Map<String, float[]> stored = this.menu.getLayoutForLine(line);
        boolean circular = this.menu.isCircular(line);
        int n = stations.size();

        // 已有完整布局 → 沿用已存坐标；缺失 → 按直线/环线预设摆放并保存。
        boolean missing = stored.isEmpty();
        // A single station without a stored coordinate, for example one added later, makes the
        // whole line be re-placed, and the other stored positions are dropped.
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
                // Circular lines with at least 3 stations go on a circle of radius 0.34 starting
                // at the top and running clockwise, because screen y grows downward. For n = 4 the
                // angles -90°, 0°, 90° and 180° give (0.5,0.16), (0.84,0.5), (0.5,0.84) and
                // (0.16,0.5); (0.84,0.16) becomes pixel (167,22).
                if (circular && n >= 3) {
                    double a = (2 * Math.PI * i / n) - Math.PI / 2;
                    nx = (float) (0.5 + 0.34 * Math.cos(a));
                    ny = (float) (0.5 + 0.34 * Math.sin(a));
                } else {
                    // Straight lines, and circular lines with fewer than 3 stations, are spread
                    // from 0.08 to 0.92 at mid-height. For n = 3 this gives x = 0.08, 0.5 and
                    // 0.92, which become pixels 16, 100 and 183, with y = round(69.5) = 70. A
                    // single station sits at the centre.
                    nx = n == 1 ? 0.5f : 0.08f + 0.84f * i / (n - 1);
                    ny = 0.5f;
                }
                pixels.put(stations.get(i), new int[]{normToX(nx), normToY(ny)});
            }
            dirtyLines.add(line); // 摆放结果需推送保存
        } else {
            for (String name : stations) {
                float[] p = stored.get(name);
                // p cannot be null here, because the loop above has checked every station against
                // stored.
                pixels.put(name, new int[]{normToX(p[0]), normToY(p[1])});
            }
        }
        pixelPosByLine.put(line, pixels);
    }

    /**
     * Scales 0..1 by 199 and clamps to 3..196, so even stored values outside 0..1 land where a
     * full marker fits inside the border.
     */
    private int normToX(float nx) {
        return Mth.clamp(Math.round(nx * (CANVAS_W - 1)), 3, CANVAS_W - 4);
    }

    /**
     * Same mapping as normToX: scaled by 139 and clamped to 3..136.
     */
    private int normToY(float ny) {
        return Mth.clamp(Math.round(ny * (CANVAS_H - 1)), 3, CANVAS_H - 4);
    }

    /**
     * Inverse of normToX, so an integer pixel such as 100 gives 100/199 and maps back to the same
     * pixel.
     */
    private float xToNorm(int x) {
        return Mth.clamp(x / (float) (CANVAS_W - 1), 0f, 1f);
    }

    private float yToNorm(int y) {
        return Mth.clamp(y / (float) (CANVAS_H - 1), 0f, 1f);
    }

    /**
     * Sends each dirty line's complete layout, not only the stations that moved, and then clears
     * the dirty set. With nothing dirty it returns before any work.
     */
    private void flushLayouts() {
        if (dirtyLines.isEmpty()) {
            return;
        }
        // Iterates a snapshot of the dirty set. Lines without a pixel map are skipped but are
        // still cleared at the end.
        for (String line : new ArrayList<>(dirtyLines)) {
            Map<String, int[]> pixels = pixelPosByLine.get(line);
            if (pixels == null) {
                continue;
            }
            Map<String, float[]> layout = new LinkedHashMap<>();
            for (Map.Entry<String, int[]> e : pixels.entrySet()) {
                layout.put(e.getKey(), new float[]{xToNorm(e.getValue()[0]), yToNorm(e.getValue()[1])});
            }
            this.menu.setLayoutForLine(line, layout);
            // One payload per dirty line, keyed by the menu's block position and the line name,
            // with the same normalized map that was just given to the menu.
            PacketDistributor.sendToServer(new SaveTicketVendingLayoutPayload(this.menu.getPos(), line, layout));
        }
        dirtyLines.clear();
    }

    @Override
    public void onClose() {
        // Flushing before leaving means a close during a drag still saves the positions reached so
        // far.
        flushLayouts();
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }

    // ---------- 交互 ----------

    /** 移动指定站点；若其为换乘站则同步移动换乘关联的其它线路站点。 */
    private void moveStationWithTransfers(String line, String station, int x, int y) {
        // An unknown line, or a station missing from its map, leaves everything unchanged and
        // marks nothing dirty.
        Map<String, int[]> map = pixelPosByLine.get(line);
        if (map == null || !map.containsKey(station)) {
            return;
        }
        map.put(station, new int[]{x, y});
        dirtyLines.add(line);
        // Only links touching the dragged station are followed. A station moved through a link
        // does not in turn move its own links, so chains longer than one step are not dragged
        // along.
        for (TransferLink link : this.menu.getTransferLinks()) {
            if (!link.involvesStation(line, station)) {
                continue;
            }
            // Links store normalized names, so both sides are compared in that form; if the A side
            // is not the dragged station, the B side is taken to be it.
            String nLine = MetroCloudData.normalizeLineName(line);
            String nStation = MetroCloudData.normalizeStationName(station);
            String otherLineNorm;
            String otherStationNorm;
            if (link.lineA().equals(nLine) && link.stationA().equals(nStation)) {
                otherLineNorm = link.lineB();
                otherStationNorm = link.stationB();
            } else {
                otherLineNorm = link.lineA();
                otherStationNorm = link.stationA();
            }
            // Maps the link's normalized names back to the menu's actual line and station keys;
            // unresolved names, or stations absent from that line's map, are skipped.
            String otherLine = this.menu.findLineKey(otherLineNorm);
            if (otherLine == null) {
                continue;
            }
            String otherStation = this.menu.findStationKey(otherLine, otherStationNorm);
            Map<String, int[]> otherMap = pixelPosByLine.get(otherLine);
            if (otherStation == null || otherMap == null || !otherMap.containsKey(otherStation)) {
                continue;
            }
            // The linked station takes exactly the same pixel, which lets the all-lines view merge
            // the two into one marker keyed by that pixel.
            otherMap.put(otherStation, new int[]{x, y});
            dirtyLines.add(otherLine);
        }
    }

    @Nullable
    private String hitSelectedStation(double mouseX, double mouseY) {
        // Only stations of the selected line can be picked, so with no line selected clicks go to
        // the widgets.
        String selected = this.menu.getSelectedLine();
        if (selected.isBlank()) {
            return null;
        }
        Map<String, int[]> map = pixelPosByLine.get(selected);
        if (map == null) {
            return null;
        }
        int cl = canvasLeft();
        int ct = canvasTop();
        String best = null;
        // Starts just above the squared radius, so the first station in range becomes the
        // candidate; the strict comparison keeps the earlier station in map order on a tie.
        double bestD = (double) HIT_R * HIT_R + 1;
        for (Map.Entry<String, int[]> e : map.entrySet()) {
            double dx = mouseX - (cl + e.getValue()[0]);
            double dy = mouseY - (ct + e.getValue()[1]);
            double d = dx * dx + dy * dy;
            if (d <= (double) HIT_R * HIT_R && d < bestD) {
                bestD = d;
                best = e.getKey();
            }
        }
        return best;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button starts a drag, and only when a station is hit.
        if (button == 0) {
            String hit = hitSelectedStation(mouseX, mouseY);
            if (hit != null) {
                Map<String, int[]> map = pixelPosByLine.get(this.menu.getSelectedLine());
                int[] p = map.get(hit);
                this.draggingStation = hit;
                // Stores the pointer's offset from the station centre, using truncated screen
                // coordinates, so the marker keeps its relative position instead of snapping under
                // the cursor.
                this.dragOffsetX = (int) mouseX - (canvasLeft() + p[0]);
                this.dragOffsetY = (int) mouseY - (canvasTop() + p[1]);
                return true;
            }
        }
        // Clicks that miss every station fall through to the buttons.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingStation != null) {
            // Uses the same 3..196 and 3..136 bounds as the preset mapping. A pointer 250 pixels
            // right of the canvas origin with zero offset gives x = 196.
            int x = Mth.clamp((int) mouseX - canvasLeft() - this.dragOffsetX, 3, CANVAS_W - 4);
            int y = Mth.clamp((int) mouseY - canvasTop() - this.dragOffsetY, 3, CANVAS_H - 4);
            // Each drag event moves the station and its linked stations immediately, but nothing
            // is sent until release.
            moveStationWithTransfers(this.menu.getSelectedLine(), this.draggingStation, x, y);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release ends the drag and flushes once, so one drag produces one payload per affected
        // line.
        if (button == 0 && this.draggingStation != null) {
            this.draggingStation = null;
            flushLayouts();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    // ---------- 渲染 ----------

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with a flat translucent dark overlay.
        graphics.fill(0, 0, this.width, this.height, 0xC0101010);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the background, the panel border and face, the title and the buttons first; the
        // canvas lies left of the button column, so the later canvas fills do not cover them.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, 0xFF2B2B2B);
        graphics.fill(left + 2, top + 2, left + PANEL_W - 2, top + PANEL_H - 2, 0xFFC6C6C6);
        graphics.drawString(this.font, this.title, left + 14, top + 10, 0x404040, false);
        for (var w : this.renderables) {
            w.render(graphics, mouseX, mouseY, partialTick);
        }
        // Resets the shader colour after widget rendering so that the canvas fills use their own
        // ARGB unchanged.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        int canvasLeft = canvasLeft();
        int canvasTop = canvasTop();
        // A black rectangle followed by a white one inset by 1 leaves a 1-pixel border.
        graphics.fill(canvasLeft, canvasTop, canvasLeft + CANVAS_W, canvasTop + CANVAS_H, 0xFF000000);
        graphics.fill(canvasLeft + 1, canvasTop + 1, canvasLeft + CANVAS_W - 1, canvasTop + CANVAS_H - 1, 0xFFFFFFFF);

        String selected = this.menu.getSelectedLine();
        // With no lines at all, only a hint is shown in the canvas centre.
        if (this.menu.getAvailableLines().isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.metrocard.ticket_vending.canvas_hint"),
                    canvasLeft + CANVAS_W / 2, canvasTop + CANVAS_H / 2 - 4, 0xA0A0A0);
        } else if (selected.isBlank()) {
            // 未选中任何线路：全部线路以不透明方式显示、不淡化
            for (String line : this.menu.getAvailableLines()) {
                // All paths are drawn before any marker, so markers sit on top of every line.
                renderLinePaths(graphics, canvasLeft, canvasTop, line, true);
            }
            renderAllStationMarkersAndLabels(graphics, canvasLeft, canvasTop, true);
        } else {
            // Blending is enabled around the translucent reference lines and disabled again before
            // the opaque selected line.
            RenderSystem.enableBlend();
            // 参考淡化：其余线路以半透明绘制
            for (String line : this.menu.getAvailableLines()) {
                if (!line.equals(selected)) {
                    renderLinePaths(graphics, canvasLeft, canvasTop, line, false);
                    renderLineStations(graphics, canvasLeft, canvasTop, line, false, false);
                }
            }
            RenderSystem.disableBlend();
            // 选中线路：不透明绘制 + 站名 + 线名
            renderLinePaths(graphics, canvasLeft, canvasTop, selected, true);
            // The selected line is drawn last, so its markers and labels overlay the faded lines.
            renderLineStations(graphics, canvasLeft, canvasTop, selected, true, true);
        }

        // 右侧控件区：线路选择 + 主题色 + 操作提示
        int rightX = left + CANVAS_X + CANVAS_W + 12;
        graphics.drawString(this.font, Component.translatable("gui.metrocard.ticket_vending.controls"),
                rightX, top + 28, 0x404040, false);
        if (selected.isBlank()) {
            graphics.drawString(this.font, Component.translatable("gui.metrocard.ticket_vending.line_none"),
                    rightX, top + 96, 0x404040, false);
        } else {
            graphics.drawString(this.font, Component.literal(selected), rightX, top + 96, 0x404040, false);
            if (this.menu.isSelectedLineCircular()) {
                graphics.drawString(this.font, Component.translatable("gui.metrocard.ticket_vending.circular_hint"),
                        rightX, top + 108, 0x606060, false);
            }
            // 当前生效主题色色块：直线 y=110，环线 y=120（与提示文字错开不重叠）
            int swatch = this.menu.getEffectiveThemeColor() | 0xFF000000;
            int swatchY = this.menu.isSelectedLineCircular() ? 120 : 110;
            graphics.fill(rightX, top + swatchY, rightX + 84, top + swatchY + 14, 0xFF000000);
            graphics.fill(rightX + 1, top + swatchY + 1, rightX + 83, top + swatchY + 13, swatch);
        }
    }

    /** 渲染一条线路的连接线（无站点圆点，站点由 {@link #renderLineStations} 叠加绘制）。 */
    private void renderLinePaths(GuiGraphics graphics, int canvasLeft, int canvasTop, String lineName, boolean opaque) {
        // Draws the connections between consecutive stations in station-list order.
        List<String> stations = this.menu.getStationNames(lineName);
        Map<String, int[]> pixels = pixelPosByLine.get(lineName);
        if (stations.isEmpty() || pixels == null) {
            return;
        }
        // The stored alpha is discarded and replaced by full opacity or OTHER_ALPHA.
        int themeRgb = this.menu.getEffectiveThemeColor(lineName) & 0x00FFFFFF;
        int theme = opaque ? (themeRgb | 0xFF000000) : (themeRgb | (OTHER_ALPHA << 24));

        List<int[]> points = new ArrayList<>(stations.size());
        for (String name : stations) {
            int[] p = pixels.get(name);
            // A station without a position is placed at the canvas centre and written into the
            // map, so later draws reuse it; it is not marked dirty.
            if (p == null) {
                p = new int[]{CANVAS_W / 2, CANVAS_H / 2};
                pixels.put(name, p);
            }
            points.add(p);
        }
        for (int i = 0; i < points.size() - 1; i++) {
            int[] a = points.get(i);
            int[] b = points.get(i + 1);
            drawThinLine(graphics, canvasLeft + a[0], canvasTop + a[1], canvasLeft + b[0], canvasTop + b[1], theme);
        }
        // Circular lines add a closing segment from the last station to the first once there are
        // two points, which is a lower threshold than the 3 needed for ring placement.
        if (this.menu.isCircular(lineName) && points.size() >= 2) {
            int[] first = points.get(0);
            int[] last = points.get(points.size() - 1);
            drawThinLine(graphics, canvasLeft + last[0], canvasTop + last[1], canvasLeft + first[0], canvasTop + first[1], theme);
        }
    }

    /**
     * 渲染一条线路的站点。
     *
     * @param opaque    是否不透明（false=其余线路半透明）
     * @param drawLabels 是否绘制站名与线名（仅选中线路绘制）
     */
    private void renderLineStations(GuiGraphics graphics, int canvasLeft, int canvasTop, String lineName, boolean opaque, boolean drawLabels) {
        // Draws one marker per placed station and, for the selected line, labels plus the line
        // name.
        List<String> stations = this.menu.getStationNames(lineName);
        Map<String, int[]> pixels = pixelPosByLine.get(lineName);
        if (stations.isEmpty() || pixels == null) {
            // The "no stations" hint is shown only in the labelled (selected-line) pass, so faded
            // lines with no stations draw nothing.
            if (drawLabels) {
                graphics.drawCenteredString(this.font, Component.translatable("gui.metrocard.ticket_vending.no_stations"),
                        canvasLeft + CANVAS_W / 2, canvasTop + CANVAS_H / 2 - 4, 0xA0A0A0);
            }
            return;
        }
        for (String name : stations) {
            int[] p = pixels.get(name);
            // Stations without a position are skipped here instead of being given a default.
            if (p == null) {
                continue;
            }
            int x = canvasLeft + p[0];
            int y = canvasTop + p[1];
            drawStationDot(graphics, x, y, colorsForStation(lineName, name), opaque);
            if (drawLabels) {
                drawStationLabel(graphics, canvasLeft, canvasTop, x, y, name);
            }
        }
        if (drawLabels) {
            // The line name goes in the canvas's top-left corner in its theme colour.
            int theme = this.menu.getEffectiveThemeColor(lineName) | 0xFF000000;
            graphics.drawString(this.font, lineName, canvasLeft + 4, canvasTop + 4, theme, false);
        }
    }

    /**
     * 未选中线路时：先按坐标汇总全部站点的颜色（含换乘关联线路），再绘制圆点与站名。
     * 同一坐标的多个站点只画一个点，站名以 "/" 合并；颜色按出现顺序去重合并。
     */
    private void renderAllStationMarkersAndLabels(GuiGraphics graphics, int canvasLeft, int canvasTop, boolean opaque) {
        // Groups by the exact pixel, using the string key "x,y". Two linked stations both at
        // (100,70) share the key "100,70", draw one marker with both colours, and get the label
        // "A/B".
        Map<String, List<Integer>> colorsAt = new LinkedHashMap<>();
        Map<String, LinkedHashSet<String>> namesAt = new LinkedHashMap<>();
        Map<String, int[]> posAt = new LinkedHashMap<>();
        for (String line : this.menu.getAvailableLines()) {
            Map<String, int[]> pixels = pixelPosByLine.get(line);
            if (pixels == null) {
                continue;
            }
            for (String station : this.menu.getStationNames(line)) {
                int[] p = pixels.get(station);
                if (p == null) {
                    continue;
                }
                String key = p[0] + "," + p[1];
                // The first position array seen for a key is kept; later ones hold the same
                // coordinates.
                posAt.putIfAbsent(key, p);
                // A set is used so that identical station names on different lines at one pixel
                // appear once in the label.
                namesAt.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(station);
                List<Integer> colors = colorsForStation(line, station);
                List<Integer> existing = colorsAt.get(key);
                if (existing == null) {
                    colorsAt.put(key, new ArrayList<>(colors));
                } else {
                    // Colours are merged in first-seen order without duplicates, and
                    // drawStationDot uses only the first two.
                    for (int c : colors) {
                        if (!existing.contains(c)) {
                            existing.add(c);
                        }
                    }
                }
            }
        }
        for (Map.Entry<String, int[]> e : posAt.entrySet()) {
            String key = e.getKey();
            int[] p = e.getValue();
            int x = canvasLeft + p[0];
            int y = canvasTop + p[1];
            List<Integer> colors = colorsAt.getOrDefault(key, List.of(0xFF888888));
            drawStationDot(graphics, x, y, colors, opaque);
            LinkedHashSet<String> names = namesAt.get(key);
            if (names != null && !names.isEmpty()) {
                drawStationLabel(graphics, canvasLeft, canvasTop, x, y, String.join("/", names));
            }
        }
    }

    /** 站点所属线路及其换乘关联线路的有效主题色（按线路名排序）。 */
    private List<Integer> colorsForStation(String line, String station) {
        // Begins with the station's own line; other lines are added only when their normalized
        // name resolves to a known line key.
        Set<String> lines = new LinkedHashSet<>();
        lines.add(line);
        for (TransferLink link : this.menu.getTransferLinks()) {
            if (!link.involvesStation(line, station)) {
                continue;
            }
            String nLine = MetroCloudData.normalizeLineName(line);
            String nStation = MetroCloudData.normalizeStationName(station);
            String otherNorm;
            if (link.lineA().equals(nLine) && link.stationA().equals(nStation)) {
                otherNorm = link.lineB();
            } else {
                otherNorm = link.lineA();
            }
            String other = this.menu.findLineKey(otherNorm);
            if (other != null) {
                lines.add(other);
            }
        }
        List<String> ordered = new ArrayList<>(lines);
        // Sorting by line name gives both ends of a transfer the same colour order. Lines "1" and
        // "2" yield [colour of 1, colour of 2] whichever station is being drawn, so the left and
        // right halves match.
        Collections.sort(ordered);
        List<Integer> colors = new ArrayList<>(ordered.size());
        for (String L : ordered) {
            colors.add(this.menu.getEffectiveThemeColor(L) | 0xFF000000);
        }
        return colors;
    }

    /**
     * 绘制站点标记（5×5 方块）：单色外框 / 双色左右两半，中心为 3×3 白色内核。
     */
    private void drawStationDot(GuiGraphics graphics, int x, int y, List<Integer> colors, boolean opaque) {
        // A null or empty colour list draws nothing.
        if (colors == null || colors.isEmpty()) {
            return;
        }
        int white = opaque ? 0xFFFFFFFF : 0x55FFFFFF;
        // One colour gives a 5×5 coloured square (x-2 to x+2) with a 3×3 white core (x-1 to x+1),
        // leaving a 1-pixel ring.
        if (colors.size() == 1) {
            int theme = withAlpha(colors.get(0), opaque);
            graphics.fill(x - STATION_R, y - STATION_R, x + STATION_R + 1, y + STATION_R + 1, theme);
            graphics.fill(x - STATION_R + 1, y - STATION_R + 1, x + STATION_R, y + STATION_R, white);
        } else {
            // Two or more colours use only the first two. With x = 10, the left half covers
            // columns 8–10 and the right half 11–12; the white core over 9–11 then leaves column 8
            // in the first colour and column 12 in the second, plus the top and bottom rows split
            // at the same boundary.
            int c1 = withAlpha(colors.get(0), opaque);
            int c2 = withAlpha(colors.get(1), opaque);
            int mid = x + 1; // 左右两半分界
            graphics.fill(x - STATION_R, y - STATION_R, mid, y + STATION_R + 1, c1);
            graphics.fill(mid, y - STATION_R, x + STATION_R + 1, y + STATION_R + 1, c2);
            graphics.fill(x - STATION_R + 1, y - STATION_R + 1, x + STATION_R, y + STATION_R, white);
        }
    }

    /**
     * Keeps the RGB and applies the same two alpha levels used for the paths.
     */
    private static int withAlpha(int argb, boolean opaque) {
        int rgb = argb & 0x00FFFFFF;
        return opaque ? (rgb | 0xFF000000) : (rgb | (OTHER_ALPHA << 24));
    }

    /** 绘制站名（0.7 倍缩放黑字；画布上半部画在站点上方，下半部画在下方，并限制在画布内）。 */
    private void drawStationLabel(GuiGraphics graphics, int canvasLeft, int canvasTop, int x, int y, String name) {
        float scale = 0.7f;
        // Width and height are scaled by the same factor as the drawing, so clamping happens in
        // on-screen pixels.
        int nameW = Math.round(this.font.width(name) * scale);
        int nameH = Math.round(this.font.lineHeight * scale);
        // Centres the label on the station, then keeps it at least 2 pixels inside the canvas's
        // left and right edges.
        int nx = Mth.clamp(x - nameW / 2, canvasLeft + 2, canvasLeft + CANVAS_W - nameW - 2);
        // Stations in the upper half, including the exact middle row, get the label above them;
        // lower stations get it below the marker. Both cases are then clamped vertically.
        int ny = y <= canvasTop + CANVAS_H / 2 ? y - nameH - 2 : y + STATION_R + 2;
        ny = Mth.clamp(ny, canvasTop + 2, canvasTop + CANVAS_H - nameH - 2);
        // Translating before scaling keeps the label origin in unscaled screen pixels; the push
        // and pop stop the scale from affecting later draws.
        graphics.pose().pushPose();
        graphics.pose().translate(nx, ny, 0f);
        graphics.pose().scale(scale, scale, 1f);
        graphics.drawString(this.font, name, 0, 0, 0xFF000000, false);
        graphics.pose().popPose();
    }

    /**
     * Integer Bresenham walk that fills one 1×1 pixel per step, including both endpoints. From
     * (0,0) to (3,1), err starts at 2 and the loop fills (0,0), (1,0), (2,1) and (3,1), stopping
     * once both coordinates equal the end point.
     */
    private static void drawThinLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;
        while (true) {
            graphics.fill(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) {
                break;
            }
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

    /**
     * Returning false keeps a single-player world running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
