/*
 * Client-side container screen for editing the metro line groups held by the menu. It has three
 * views: the main list, a line-detail view and a station-detail view, chosen by the two detail
 * index fields. Each action first changes the menu's local data and then calls rebuildAll(). That
 * call clears every widget and lays the current view out again from scrollOffset, adding buttons
 * only for rows that overlap the content area. Wheel, track clicks and thumb drags all change
 * scrollOffset within [0, getMaxScroll()], which comes from getContentHeight(). Delete
 * confirmations send their payload at once, while ordinary edits reach the server only when "done"
 * sends SaveLineGroupsPayload.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.cloud.LineStationEntry;
import com.example.examplemod.cloud.MetroLineGroup;
import com.example.examplemod.cloud.StationPortalEntry;
import com.example.examplemod.menu.CloudStationMenu;
import com.example.examplemod.network.payload.DeleteCloudLineGroupPayload;
import com.example.examplemod.network.payload.DeleteCloudStationPayload;
import com.example.examplemod.network.payload.SaveLineGroupsPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 云端车站管理界面：线路组与站点顺序编辑 + 滚动 + 车站/传送阵详情面板。
 */
public class CloudStationScreen extends AbstractContainerScreen<CloudStationMenu> {
    /**
     * Drawn by renderBg at the GUI origin at full image size, 256 by 200 pixels.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "metrocard",
            "textures/gui/cloud_station.png"
    );

    /**
     * The content viewport is relative to the GUI origin and spans x 8 to 236 and y 22 to 150; the
     * scrollbar track sits to its right, from x 238 to 246.
     */
    private static final int CONTENT_X = 8;
    private static final int CONTENT_Y = 22;
    private static final int CONTENT_WIDTH = 228;
    private static final int CONTENT_HEIGHT = 128;
    private static final int SCROLLBAR_WIDTH = 8;
    /**
     * Group rows are 20 pixels high and hold 18-pixel buttons, leaving a 2-pixel gap between rows.
     */
    private static final int GROUP_ROW_HEIGHT = 20;
    /**
     * Station, detail and portal rows all use this height; getContentHeight() must use the same
     * values as the layout code or scrolling will not line up.
     */
    private static final int STATION_ROW_HEIGHT = 18;

    private static final int DETAIL_ROW_HEIGHT = 18;

    /**
     * Pixels scrolled down from the top of the content; every layout method first clamps it to [0,
     * getMaxScroll()].
     */
    private int scrollOffset = 0;
    private boolean draggingScrollbar = false;
    /**
     * Mouse Y and offset captured when a thumb drag starts; mouseDragged computes each new offset
     * from these rather than adding up small steps.
     */
    private int dragStartMouseY = 0;
    private int dragStartScrollOffset = 0;

    /** null = 主面板（所有组）；非 null 且 detailStationIndex 为 null = 线路级 detail；两者均非 null = 车站级 detail */
    private Integer detailGroupIndex = null;
    /**
     * Both indexes point into menu.getLineGroups() and are checked again whenever the lists may
     * have changed.
     */
    private Integer detailStationIndex = null;

    /** 标记正在打开叠加 Screen，下一次 removed() 跳过 super.removed() */
    private boolean keepOpenForOverlay = false;

    public CloudStationScreen(CloudStationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The GUI is 256 by 200 pixels; leftPos and topPos are derived from this size by
        // super.init().
        this.imageWidth = 256;
        this.imageHeight = 200;
        // Moves the vanilla inventory label far off screen.
        this.inventoryLabelY = Integer.MIN_VALUE;
    }

    /** 打开叠加 Screen，设置标志防止 removed() 关闭菜单。 */
    public void openOverlay(Screen overlay) {
        // The flag must be set before setScreen, because switching screens calls removed() on this
        // screen, and removed() is where the flag is read.
        keepOpenForOverlay = true;
        if (this.minecraft != null) {
            this.minecraft.setScreen(overlay);
        }
    }

    /**
     * The flag is one-shot: it is cleared here so that the next real close goes through
     * super.removed() normally.
     */
    @Override
    public void removed() {
        // 切换到叠加 Screen 时不调用 super.removed()，保持菜单打开
        if (keepOpenForOverlay) {
            keepOpenForOverlay = false;
            return;
        }
        super.removed();
    }

    /**
     * init() runs when the screen opens, after a resize, and again when an overlay switches back
     * to this screen, so widget positions always follow the current leftPos and topPos.
     */
    @Override
    protected void init() {
        super.init();
        rebuildContent();
    }

    /**
     * The line-detail view is active only while a group is selected and no station is selected.
     */
    private boolean inLineDetail() {
        return detailGroupIndex != null && detailStationIndex == null;
    }

    private boolean inStationDetail() {
        return detailGroupIndex != null && detailStationIndex != null;
    }

    /**
     * Scrolling restarts at the top because each view has its own content height.
     */
    private void openLineDetail(int groupIndex) {
        detailGroupIndex = groupIndex;
        detailStationIndex = null;
        scrollOffset = 0;
        rebuildAll();
    }

    private void openDetail(int groupIndex, int stationIndex) {
        detailGroupIndex = groupIndex;
        detailStationIndex = stationIndex;
        scrollOffset = 0;
        rebuildAll();
    }

    private void closeDetail() {
        detailGroupIndex = null;
        detailStationIndex = null;
        scrollOffset = 0;
        rebuildAll();
    }

    /**
     * Picks the layout for the current view; detail layouts return early, so only the main list
     * reaches the code below.
     */
    private void rebuildContent() {
        clearWidgets();

        if (inLineDetail()) {
            rebuildLineDetailContent();
            return;
        }
        if (inStationDetail()) {
            rebuildDetailContent();
            return;
        }

        // Clamping before layout means that when content shrinks, for example after collapsing a
        // group, the list does not keep empty space at the bottom.
        clampScrollOffset();

        int contentTop = this.topPos + CONTENT_Y;
        int contentBottom = contentTop + CONTENT_HEIGHT;
        // Rows are placed at their unscrolled position minus scrollOffset. With an offset of 30,
        // the first group row starts 30 pixels above the area and is skipped, because its bottom
        // lies 10 pixels above it. The next row then starts at contentTop minus 10 and gets
        // buttons, since part of it is inside.
        int y = contentTop - scrollOffset;

        List<MetroLineGroup> groups = menu.getLineGroups();

        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            MetroLineGroup group = groups.get(groupIndex);
            final int finalGroupIndex = groupIndex;
            // A row counts as visible if any of its pixels lies inside [contentTop,
            // contentBottom); rows that are only partly inside still get full-size buttons.
            boolean groupVisible = y + GROUP_ROW_HEIGHT > contentTop && y < contentBottom;

            if (groupVisible) {
                // The arrow shows the collapse state; the arrow button and the line-name button
                // both toggle it.
                String collapseLabel = group.collapsed() ? "\u25b6" : "\u25bc";
                addRenderableWidget(Button.builder(Component.literal(collapseLabel), btn -> {
                    menu.toggleGroupCollapsed(finalGroupIndex);
                    rebuildAll();
                }).bounds(this.leftPos + CONTENT_X, y, 18, 18).build());
                String lineLabel = Component.translatable("gui.metrocard.cloud_station.line_group", group.lineName()).getString();
                addRenderableWidget(Button.builder(
                        Component.literal(lineLabel),
                        btn -> {
                            menu.toggleGroupCollapsed(finalGroupIndex);
                            rebuildAll();
                        }
                ).bounds(this.leftPos + CONTENT_X + 20, y, 168, 18).build());
                // 线路详情按钮（进入线路级界面）
                addRenderableWidget(Button.builder(
                        Component.translatable("gui.metrocard.cloud_station.detail"),
                        btn -> openLineDetail(finalGroupIndex)
                ).bounds(this.leftPos + CONTENT_X + 192, y, 36, 18).build());
            }
            // y advances for every row, visible or not, so later rows keep their correct
            // positions.
            y += GROUP_ROW_HEIGHT;

            if (!group.collapsed()) {
                List<LineStationEntry> stations = group.stations();
                for (int stationIndex = 0; stationIndex < stations.size(); stationIndex++) {
                    boolean stationVisible = y + STATION_ROW_HEIGHT > contentTop && y < contentBottom;
                    if (stationVisible) {
                        final int finalStationIndex = stationIndex;
                        LineStationEntry entry = stations.get(stationIndex);
                        // 索引从 1 开始显示
                        String stationLabel = "  " + (stationIndex + 1) + ". " + entry.name();

                        // The station-name button has an empty action and only serves as a label.
                        addRenderableWidget(Button.builder(
                                Component.literal(stationLabel),
                                btn -> {}
                        ).bounds(this.leftPos + CONTENT_X + 8, y, 108, 16).build());

                        // Up is offered only from index 1 and down only before the last index, so
                        // moveStation always receives a target index inside the list.
                        if (stationIndex > 0) {
                            addRenderableWidget(Button.builder(Component.literal("\u2191"), btn -> {
                                menu.moveStation(finalGroupIndex, finalStationIndex, finalStationIndex - 1);
                                rebuildAll();
                            }).bounds(this.leftPos + CONTENT_X + 120, y, 16, 16).build());
                        }
                        if (stationIndex < stations.size() - 1) {
                            addRenderableWidget(Button.builder(Component.literal("\u2193"), btn -> {
                                menu.moveStation(finalGroupIndex, finalStationIndex, finalStationIndex + 1);
                                rebuildAll();
                            }).bounds(this.leftPos + CONTENT_X + 138, y, 16, 16).build());
                        }

                        addRenderableWidget(Button.builder(
                                Component.translatable("gui.metrocard.cloud_station.detail"),
                                btn -> openDetail(finalGroupIndex, finalStationIndex)
                        ).bounds(this.leftPos + CONTENT_X + 158, y, 36, 16).build());
                    }
                    y += STATION_ROW_HEIGHT;
                }
            }
        }

        // 底部固定按钮
        addRenderableWidget(Button.builder(
                Component.translatable("gui.metrocard.cloud_station.settings"),
                btn -> openOverlay(new CloudSettingsScreen(this, menu))
        ).bounds(this.leftPos + CONTENT_X, this.topPos + this.imageHeight - 24, 44, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("gui.metrocard.cloud_station.transfer"),
                btn -> openOverlay(new TransferLinksScreen(this, menu))
        ).bounds(this.leftPos + CONTENT_X + 48, this.topPos + this.imageHeight - 24, 52, 20).build());

        // Sends the whole client-side group list; reordering, collapsing and toggles stay local
        // until this is pressed. The button's left edge is at 256 − 50 − 8 = 198.
        addRenderableWidget(Button.builder(
                Component.translatable("gui.metrocard.cloud_station.done"),
                btn -> PacketDistributor.sendToServer(
                        new SaveLineGroupsPayload(menu.getLineGroups())
                )
        ).bounds(this.leftPos + this.imageWidth - 50 - 8, this.topPos + this.imageHeight - 24, 50, 20).build());
    }

    /**
     * The line-detail layout has a title row (text drawn in render()), then the enable and delete
     * buttons 22 pixels down, then the circular toggle 44 pixels down.
     */
    private void rebuildLineDetailContent() {
        List<MetroLineGroup> groups = menu.getLineGroups();
        // If the selected group no longer exists, closeDetail() switches back to the main list and
        // rebuilds it.
        if (detailGroupIndex == null || detailGroupIndex < 0 || detailGroupIndex >= groups.size()) {
            closeDetail();
            return;
        }
        MetroLineGroup group = groups.get(detailGroupIndex);

        clampScrollOffset();

        int contentTop = this.topPos + CONTENT_Y;
        int contentBottom = contentTop + CONTENT_HEIGHT;
        int y = contentTop - scrollOffset;

        // 线路启用/关闭 + 删除（按钮放在第 1 行，标题行仅展示文本，由 render() 绘制）
        if (y + STATION_ROW_HEIGHT > contentTop && y < contentBottom) {
            Component groupToggleLabel = group.enabled()
                    ? Component.translatable("gui.metrocard.cloud_station.group_disable")
                    : Component.translatable("gui.metrocard.cloud_station.group_enable");
            addRenderableWidget(Button.builder(
                    groupToggleLabel,
                    btn -> {
                        // detailGroupIndex is a field, so it is read when the button is clicked,
                        // not when the button is built.
                        menu.toggleGroupEnabled(detailGroupIndex);
                        rebuildAll();
                    }
            ).bounds(this.leftPos + CONTENT_X + 8, y + STATION_ROW_HEIGHT + 4, 100, 18).build());

            addRenderableWidget(Button.builder(
                    Component.translatable("gui.metrocard.cloud_station.group_delete").withStyle(ChatFormatting.RED),
                    btn -> promptDeleteGroup(detailGroupIndex, group.lineName())
            ).bounds(this.leftPos + CONTENT_X + 114, y + STATION_ROW_HEIGHT + 4, 80, 18).build());
        }
        // Skips the title row and the button row plus an 8-pixel gap, 44 pixels in total; render()
        // and getContentHeight() use the same figure.
        y += STATION_ROW_HEIGHT * 2 + 8;

        // 环线切换
        if (y + STATION_ROW_HEIGHT > contentTop && y < contentBottom) {
            Component circularLabel = group.circular()
                    ? Component.translatable("gui.metrocard.cloud_station.circular_on")
                    : Component.translatable("gui.metrocard.cloud_station.circular_off");
            addRenderableWidget(Button.builder(
                    circularLabel,
                    btn -> {
                        menu.toggleGroupCircular(detailGroupIndex);
                        rebuildAll();
                    }
            ).bounds(this.leftPos + CONTENT_X + 8, y, 186, STATION_ROW_HEIGHT).build());
        }

        // 底部按钮
        addRenderableWidget(Button.builder(
                Component.translatable("gui.metrocard.common.back"),
                btn -> closeDetail()
        ).bounds(this.leftPos + CONTENT_X, this.topPos + this.imageHeight - 24, 50, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("gui.metrocard.cloud_station.done"),
                btn -> PacketDistributor.sendToServer(
                        new SaveLineGroupsPayload(menu.getLineGroups())
                )
        ).bounds(this.leftPos + this.imageWidth - 50 - 8, this.topPos + this.imageHeight - 24, 50, 20).build());
    }

    /**
     * The station-detail layout has the name row, then the enable and delete buttons at offset 22,
     * the portal header at offset 44 and one row per portal from offset 62.
     */
    private void rebuildDetailContent() {
        LineStationEntry entry = menu.getStation(detailGroupIndex, detailStationIndex);
        // A null entry means the selected indexes no longer resolve to a station, so the view
        // falls back to the main list.
        if (entry == null) {
            closeDetail();
            return;
        }

        clampScrollOffset();

        int contentTop = this.topPos + CONTENT_Y;
        int contentBottom = contentTop + CONTENT_HEIGHT;
        int y = contentTop - scrollOffset;

        // 站点启用/关闭 + 删除（按钮放在第 1 行，标题行仅展示文本，由 render() 绘制）
        if (y + STATION_ROW_HEIGHT > contentTop && y < contentBottom) {
            Component stationToggle = entry.enabled()
                    ? Component.translatable("gui.metrocard.cloud_station.station_disable")
                    : Component.translatable("gui.metrocard.cloud_station.station_enable");
            addRenderableWidget(Button.builder(
                    stationToggle,
                    btn -> {
                        menu.toggleStationEnabled(detailGroupIndex, detailStationIndex);
                        rebuildAll();
                    }
            ).bounds(this.leftPos + CONTENT_X + 8, y + STATION_ROW_HEIGHT + 4, 100, 18).build());

            addRenderableWidget(Button.builder(
                    Component.translatable("gui.metrocard.cloud_station.station_delete").withStyle(ChatFormatting.RED),
                    btn -> promptDeleteStation(detailGroupIndex, detailStationIndex, entry.name())
            ).bounds(this.leftPos + CONTENT_X + 114, y + STATION_ROW_HEIGHT + 4, 80, 18).build());
        }
        y += STATION_ROW_HEIGHT * 2 + 8;

        // 传送阵标题行 → 仅展示文本（由 render() 绘制），无按钮
        y += STATION_ROW_HEIGHT;

        // 传送阵列表：入场/出场各占一个 toggle 按钮
        List<StationPortalEntry> portals = entry.portals();
        if (portals.isEmpty()) {
            // An empty list still reserves one row, where render() draws the "no portals" text.
            y += STATION_ROW_HEIGHT;
        } else {
            for (int portalIndex = 0; portalIndex < portals.size(); portalIndex++) {
                boolean portalVisible = y + STATION_ROW_HEIGHT > contentTop && y < contentBottom;
                if (portalVisible) {
                    final int finalPortalIndex = portalIndex;
                    StationPortalEntry portal = portals.get(portalIndex);

                    // 入场开关
                    Component entranceLabel = portal.entranceEnabled()
                            ? Component.translatable("gui.metrocard.cloud_station.portal_entrance_off")
                            : Component.translatable("gui.metrocard.cloud_station.portal_entrance_on");
                    // The portal's name is drawn at x+8 by render(), so the two toggle buttons
                    // start at x+96 to leave room for it.
                    addRenderableWidget(Button.builder(
                            entranceLabel,
                            btn -> {
                                menu.togglePortalEntrance(detailGroupIndex, detailStationIndex, finalPortalIndex);
                                rebuildAll();
                            }
                    ).bounds(this.leftPos + CONTENT_X + 96, y, 58, 16).build());

                    // 出场开关
                    Component exitLabel = portal.exitEnabled()
                            ? Component.translatable("gui.metrocard.cloud_station.portal_exit_off")
                            : Component.translatable("gui.metrocard.cloud_station.portal_exit_on");
                    addRenderableWidget(Button.builder(
                            exitLabel,
                            btn -> {
                                menu.togglePortalExit(detailGroupIndex, detailStationIndex, finalPortalIndex);
                                rebuildAll();
                            }
                    ).bounds(this.leftPos + CONTENT_X + 158, y, 58, 16).build());
                }
                // Advances for hidden rows too, keeping each portal's buttons aligned with the
                // name text that render() computes separately.
                y += STATION_ROW_HEIGHT;
            }
        }

        // 底部按钮
        addRenderableWidget(Button.builder(
                Component.translatable("gui.metrocard.common.back"),
                btn -> closeDetail()
        ).bounds(this.leftPos + CONTENT_X, this.topPos + this.imageHeight - 24, 50, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("gui.metrocard.cloud_station.done"),
                btn -> PacketDistributor.sendToServer(
                        new SaveLineGroupsPayload(menu.getLineGroups())
                )
        ).bounds(this.leftPos + this.imageWidth - 50 - 8, this.topPos + this.imageHeight - 24, 50, 20).build());
    }

    /**
     * The single rebuild entry point used by every handler; it lays out whichever view the detail
     * fields select.
     */
    private void rebuildAll() {
        rebuildContent();
    }

    /** 弹出确认框并删除指定车站+传送阵，删除成功后返回主面板。 */
    private void promptDeleteStation(int groupIndex, int stationIndex, String stationName) {
        // lineName is read from the groups now, when the dialog opens, so the payload names the
        // station's line as it was at that moment.
        if (this.minecraft == null) return;
        String lineName = menu.getLineGroups().get(groupIndex).lineName();
        openOverlay(new ConfirmActionScreen(
                this,
                Component.translatable("gui.metrocard.cloud_station.delete_station_title"),
                Component.translatable("gui.metrocard.cloud_station.delete_station_msg", stationName),
                null,
                () -> {
                    // 通知服务端删除
                    PacketDistributor.sendToServer(new DeleteCloudStationPayload(lineName, stationName));
                    // 客户端同步删除本地数据
                    if (menu.removeStation(groupIndex, stationIndex)) {
                        // The local list changed, so the station-detail indexes are dropped and
                        // the view returns to the main list.
                        closeDetail();
                    }
                }
        ));
    }

    /** 弹出确认框并删除指定线路组（含所有车站+传送阵）。 */
    private void promptDeleteGroup(int groupIndex, String lineName) {
        // Skips the dialog when no client instance is available.
        if (this.minecraft == null) return;
        openOverlay(new ConfirmActionScreen(
                this,
                Component.translatable("gui.metrocard.cloud_station.delete_group_title"),
                Component.translatable("gui.metrocard.cloud_station.delete_group_msg", lineName),
                "确认",
                () -> {
                    // The server is told by line name; the local group is removed by index.
                    PacketDistributor.sendToServer(new DeleteCloudLineGroupPayload(lineName));
                    if (menu.removeGroup(groupIndex)) {
                        // 如果正在该线路的 detail 页，返回主面板；排在其后的 detail 索引前移一位
                        if (detailGroupIndex != null && detailGroupIndex == groupIndex) {
                            closeDetail();
                        } else if (detailGroupIndex != null && detailGroupIndex > groupIndex) {
                            // A group before the open one was removed, so the open group's index
                            // drops by one. For example, removing group 1 while group 3 is open
                            // leaves detailGroupIndex at 2, which is the same line.
                            detailGroupIndex--;
                        }
                        rebuildAll();
                    }
                }
        ));
    }

    /** 线路组数据更新后，校验当前 detail 索引并重建控件。 */
    public void onLineGroupsUpdated() {
        // In station detail only the existence of the entry is checked; if stations have shifted,
        // the same indexes may now point to a different station.
        if (inStationDetail()) {
            LineStationEntry entry = menu.getStation(detailGroupIndex, detailStationIndex);
            if (entry == null) {
                closeDetail();
                return;
            }
        } else if (inLineDetail()) {
            List<MetroLineGroup> groups = menu.getLineGroups();
            if (detailGroupIndex < 0 || detailGroupIndex >= groups.size()) {
                closeDetail();
                return;
            }
        }
        // Rebuilding also clamps scrollOffset to the new content height.
        rebuildAll();
    }

    // ===== 滚动计算 =====

    private int getContentHeight() {
        if (inLineDetail()) {
            return STATION_ROW_HEIGHT * 2 + 8 + STATION_ROW_HEIGHT + 4;
        }
        if (inStationDetail()) {
            LineStationEntry entry = menu.getStation(detailGroupIndex, detailStationIndex);
            int portalRows = entry == null ? 0 : Math.max(1, entry.portals().size());
            // With 5 portals this gives 44 + 18 + 90 = 152, so maxScroll is 24; with no portals,
            // one placeholder row is still counted.
            return STATION_ROW_HEIGHT * 2 + 8 + STATION_ROW_HEIGHT + portalRows * STATION_ROW_HEIGHT;
        }

        // A collapsed group counts only its header. For example, two groups with one expanded over
        // 6 stations give 40 + 108 = 148 pixels and a maxScroll of 20.
        int height = 0;
        for (MetroLineGroup group : menu.getLineGroups()) {
            height += GROUP_ROW_HEIGHT;
            if (!group.collapsed()) {
                height += group.stations().size() * STATION_ROW_HEIGHT;
            }
        }
        return height;
    }

    /**
     * Zero whenever the content fits, which hides the scrollbar and turns off wheel and track
     * handling.
     */
    private int getMaxScroll() {
        return Math.max(0, getContentHeight() - CONTENT_HEIGHT);
    }

    private void clampScrollOffset() {
        scrollOffset = Mth.clamp(scrollOffset, 0, getMaxScroll());
    }

    private int contentAreaLeft() {
        return this.leftPos + CONTENT_X;
    }

    private int contentAreaTop() {
        return this.topPos + CONTENT_Y;
    }

    /**
     * Includes the scrollbar width, so the wheel also scrolls while the pointer is over the track.
     */
    private int contentAreaRight() {
        return this.leftPos + CONTENT_X + CONTENT_WIDTH + SCROLLBAR_WIDTH;
    }

    private int contentAreaBottom() {
        return this.topPos + CONTENT_Y + CONTENT_HEIGHT;
    }

    private boolean isMouseOverScrollArea(double mouseX, double mouseY) {
        return mouseX >= contentAreaLeft() && mouseX < contentAreaRight()
                && mouseY >= contentAreaTop() && mouseY < contentAreaBottom();
    }

    private int scrollbarTrackX() {
        return this.leftPos + CONTENT_X + CONTENT_WIDTH + 2;
    }

    /**
     * Thumb height is proportional to the visible share of the content, with a minimum of 16. For
     * 256 pixels of content it is 128/256·128 = 64; for 1200 pixels it would be about 13, so it is
     * raised to 16.
     */
    private int getScrollbarThumbHeight() {
        int totalHeight = getContentHeight();
        if (totalHeight <= CONTENT_HEIGHT) {
            return CONTENT_HEIGHT;
        }
        return Math.max(16, (int) ((float) CONTENT_HEIGHT / totalHeight * CONTENT_HEIGHT));
    }

    /**
     * Maps scrollOffset/maxScroll onto the free track length. With a 64-pixel thumb, trackRange is
     * 64, so an offset of 64 out of 128 puts the thumb 32 pixels below the top.
     */
    private int getScrollbarThumbY() {
        int maxScroll = getMaxScroll();
        if (maxScroll <= 0) {
            return contentAreaTop();
        }
        int trackRange = CONTENT_HEIGHT - getScrollbarThumbHeight();
        return contentAreaTop() + (int) ((float) scrollOffset / maxScroll * trackRange);
    }

    // ===== 输入事件 =====

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves 12 pixels; positive scrollY (wheel up) lowers the offset. Widgets
        // are rebuilt because their positions depend on the offset.
        if (isMouseOverScrollArea(mouseX, mouseY) && getMaxScroll() > 0) {
            scrollOffset = Mth.clamp(scrollOffset - (int) Math.round(scrollY * 12.0), 0, getMaxScroll());
            rebuildAll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Scrollbar clicks are handled before super.mouseClicked and only with the left button
        // while there is something to scroll; anything else goes to the widgets.
        if (button == 0 && getMaxScroll() > 0) {
            int trackX = scrollbarTrackX();
            int thumbY = getScrollbarThumbY();
            int thumbHeight = getScrollbarThumbHeight();

            if (mouseX >= trackX && mouseX < trackX + SCROLLBAR_WIDTH
                    && mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
                // A hit on the thumb starts a drag that mouseDragged continues; the click is
                // consumed.
                draggingScrollbar = true;
                dragStartMouseY = (int) mouseY;
                dragStartScrollOffset = scrollOffset;
                return true;
            }

            if (mouseX >= trackX && mouseX < trackX + SCROLLBAR_WIDTH
                    && mouseY >= contentAreaTop() && mouseY < contentAreaBottom()) {
                int maxScroll = getMaxScroll();
                int trackRange = CONTENT_HEIGHT - thumbHeight;
                if (trackRange > 0) {
                    // A click on the track outside the thumb centres the thumb under the cursor.
                    // With trackRange 64, maxScroll 128 and a 64-pixel thumb, a click 80 pixels
                    // below the top gives (80 − 32)/64·128 = 96.
                    int newOffset = (int) ((mouseY - contentAreaTop() - thumbHeight / 2.0) / trackRange * maxScroll);
                    scrollOffset = Mth.clamp(newOffset, 0, maxScroll);
                    rebuildAll();
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Scales the cursor distance from where the drag started by maxScroll/trackRange. With the
        // numbers above, dragging down 16 pixels adds 32 to the starting offset.
        if (draggingScrollbar && button == 0) {
            int maxScroll = getMaxScroll();
            int trackRange = CONTENT_HEIGHT - getScrollbarThumbHeight();
            if (trackRange > 0) {
                double deltaY = mouseY - dragStartMouseY;
                int newOffset = dragStartScrollOffset + (int) (deltaY / trackRange * maxScroll);
                scrollOffset = Mth.clamp(newOffset, 0, maxScroll);
                rebuildAll();
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends a scrollbar drag and consumes the release; other releases go to the widgets.
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    // ===== 渲染 =====

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // 空实现：标签改由 render() 在 super.render 之后按滚动后的实际 Y 位置绘制
    }

    /**
     * Draws the panel texture, then a translucent dark fill over the content area only, then the
     * scrollbar track and a thumb inset by 1 pixel when there is something to scroll.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);

        graphics.fill(contentAreaLeft(), contentAreaTop(),
                this.leftPos + CONTENT_X + CONTENT_WIDTH, contentAreaBottom(),
                0x66000000);

        if (getMaxScroll() > 0) {
            int trackX = scrollbarTrackX();
            graphics.fill(trackX, contentAreaTop(),
                    trackX + SCROLLBAR_WIDTH, contentAreaBottom(),
                    0xFF2A2A2A);
            graphics.fill(trackX + 1, getScrollbarThumbY(),
                    trackX + SCROLLBAR_WIDTH - 1,
                    getScrollbarThumbY() + getScrollbarThumbHeight(),
                    0xFFAAAAAA);
        }
    }

    /**
     * Text is drawn after super.render so it appears over the background and widgets; in the
     * detail views it is shown only while its top y lies inside the content area.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        // 外层标题栏（固定在顶部，不参与滚动）
        graphics.drawString(this.font, this.title, this.leftPos + CONTENT_X, this.topPos + 8, 0xFFFFFF, false);

        if (inLineDetail()) {
            // 线路名标题（居中）
            List<MetroLineGroup> groups = menu.getLineGroups();
            if (detailGroupIndex >= 0 && detailGroupIndex < groups.size()) {
                MetroLineGroup group = groups.get(detailGroupIndex);
                int contentTop = this.topPos + CONTENT_Y;
                // Offset 4 places the title inside the first row; line detail never scrolls, so in
                // practice this is contentTop plus 4.
                int nameY = contentTop - scrollOffset + 4;
                if (nameY >= contentTop && nameY < contentAreaBottom()) {
                    String name = group.lineName();
                    int nameWidth = this.font.width(name);
                    graphics.drawString(this.font, name,
                            this.leftPos + CONTENT_X + (CONTENT_WIDTH - nameWidth) / 2,
                            nameY, 0xFFFFFF, false);
                }
            }
        } else if (inStationDetail()) {
            LineStationEntry entry = menu.getStation(detailGroupIndex, detailStationIndex);
            if (entry != null) {
                int contentTop = this.topPos + CONTENT_Y;

                // 站点名（居中）
                int nameY = contentTop - scrollOffset + 4;
                if (nameY >= contentTop && nameY < contentAreaBottom()) {
                    String name = entry.name();
                    int nameWidth = this.font.width(name);
                    graphics.drawString(this.font, name,
                            this.leftPos + CONTENT_X + (CONTENT_WIDTH - nameWidth) / 2,
                            nameY, 0xFFFFFF, false);
                }

                // 传送阵标题（左侧）
                int portalHeaderY = contentTop - scrollOffset + STATION_ROW_HEIGHT * 2 + 8;
                if (portalHeaderY >= contentTop && portalHeaderY < contentAreaBottom()) {
                    graphics.drawString(this.font, Component.translatable("gui.metrocard.cloud_station.portals"),
                            this.leftPos + CONTENT_X + 8, portalHeaderY + 4, 0xCCCCCC, false);
                }

                // 传送阵列表 / 空提示
                List<StationPortalEntry> portals = entry.portals();
                if (portals.isEmpty()) {
                    int emptyY = portalHeaderY + STATION_ROW_HEIGHT;
                    if (emptyY >= contentTop && emptyY < contentAreaBottom()) {
                        graphics.drawString(this.font, Component.translatable("gui.metrocard.cloud_station.no_portals"),
                                this.leftPos + CONTENT_X + 8, emptyY + 4, 0xAAAAAA, false);
                    }
                } else {
                    for (int i = 0; i < portals.size(); i++) {
                        // Portal rows start at offset 62, one per portal, matching the rows that
                        // carry the toggle buttons.
                        int rowY = portalHeaderY + STATION_ROW_HEIGHT + i * STATION_ROW_HEIGHT;
                        if (rowY >= contentTop && rowY < contentAreaBottom()) {
                            graphics.drawString(this.font, portals.get(i).name(),
                                    this.leftPos + CONTENT_X + 8, rowY + 4, 0xFFFFFF, false);
                        }
                    }
                }
            }
        } else {
            // The hint sits at y 162, above the bottom buttons at y 176.
            graphics.drawString(this.font, Component.translatable("gui.metrocard.cloud_station.hint"),
                    this.leftPos + CONTENT_X, this.topPos + this.imageHeight - 38, 0xCCCCCC, false);
        }

        // Tooltips are drawn last so they appear above everything else.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
