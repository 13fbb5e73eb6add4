/*
 * Implements a single-journey metro ticket whose route, fare, status and random id live in the
 * stack's custom-data tag. create writes that tag once. The getters read it through tag, and
 * setStatus rewrites it through write. handleGate checks the gate against the cloud network data,
 * then moves the ticket from unused to entered on entry. On exit it removes one item from the
 * stack and reports the stored fare. The tooltip and the right-click view screen only read the
 * same tag.
 */
package com.example.examplemod;

import com.example.examplemod.client.screen.SingleLineTicketViewScreen;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.MetroLineGroup;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public class SingleLineTicketItem extends Item {
    /**
     * Status values stored under KEY_STATUS; handleGate compares them with equals, so any other
     * stored text behaves like an unset status on exit checks.
     */
    public static final String STATUS_UNUSED = "unused";
    public static final String STATUS_ENTERED = "entered";
    public static final String STATUS_USED = "used";
    private static final String KEY_START_LINE = "start_line";
    private static final String KEY_START_STATION = "start_station";
    private static final String KEY_END_LINE = "end_line";
    private static final String KEY_END_STATION = "end_station";
    private static final String KEY_FARE = "fare";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TICKET_ID = "ticket_id";

    public SingleLineTicketItem(Properties properties) {
        super(properties);
    }

    /**
     * Line and station names are normalized before storing so that matches can compare them
     * directly with the gate's normalized names; a negative fare is clamped, e.g. -2.0 is stored
     * as 0.0.
     */
    public static ItemStack create(String startLine, String startStation, String endLine, String endStation, double fare) {
        ItemStack stack = new ItemStack(ModItems.SINGLE_LINE_TICKET.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY_START_LINE, MetroCloudData.normalizeLineName(startLine));
        tag.putString(KEY_START_STATION, MetroCloudData.normalizeStationName(startStation));
        tag.putString(KEY_END_LINE, MetroCloudData.normalizeLineName(endLine));
        tag.putString(KEY_END_STATION, MetroCloudData.normalizeStationName(endStation));
        tag.putDouble(KEY_FARE, Math.max(0.0D, fare));
        tag.putString(KEY_STATUS, STATUS_UNUSED);
        // A fresh random id gives each issued ticket distinct custom data.
        tag.putUUID(KEY_TICKET_ID, UUID.randomUUID());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * A ticket counts as valid only if both endpoint station names are non-blank; a stack with no
     * custom data reads empty strings and fails here.
     */
    public static boolean isValidTicket(ItemStack stack) {
        return stack.getItem() instanceof SingleLineTicketItem
                && !getStartStation(stack).isBlank()
                && !getEndStation(stack).isBlank();
    }

    /**
     * Returns a copied tag, or an empty one when the stack has no custom data, so callers that
     * edit it must pass it to write for the change to reach the stack.
     */
    private static CompoundTag tag(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag() : new CompoundTag();
    }

    private static void write(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static String getStartLine(ItemStack stack) {
        return tag(stack).getString(KEY_START_LINE);
    }

    public static String getStartStation(ItemStack stack) {
        return tag(stack).getString(KEY_START_STATION);
    }

    public static String getEndLine(ItemStack stack) {
        return tag(stack).getString(KEY_END_LINE);
    }

    public static String getEndStation(ItemStack stack) {
        return tag(stack).getString(KEY_END_STATION);
    }

    public static double getFare(ItemStack stack) {
        return tag(stack).getDouble(KEY_FARE);
    }

    /**
     * A missing or blank status is reported as unused, so tickets without the key can still enter.
     */
    public static String getStatus(ItemStack stack) {
        String s = tag(stack).getString(KEY_STATUS);
        return s.isBlank() ? STATUS_UNUSED : s;
    }

    public static void setStatus(ItemStack stack, String status) {
        CompoundTag t = tag(stack);
        t.putString(KEY_STATUS, status);
        write(stack, t);
    }

    /**
     * Whole numbers print without decimals and anything else prints with two: 3.0 gives "3",
     * 2.9999999 gives "3" because it is within 1e-6 of 3, and 2.5 gives "2.50"; Locale.ROOT keeps
     * the decimal point independent of the player's locale.
     */
    public static String formatFare(double fare) {
        return Math.abs(fare - Math.rint(fare)) < 1.0e-6
                ? String.valueOf((int) Math.rint(fare))
                : String.format(Locale.ROOT, "%.2f", fare);
    }

    /**
     * Unknown or unset statuses fall through to the unused label.
     */
    public static Component statusLabel(ItemStack stack) {
        return switch (getStatus(stack)) {
            case STATUS_ENTERED -> Component.translatable("gui.metrocard.ticket_view.status_entered");
            case STATUS_USED -> Component.translatable("gui.metrocard.ticket_view.status_used");
            default -> Component.translatable("gui.metrocard.ticket_view.status_unused");
        };
    }

    /**
     * Handles a turnstile/portal swipe for a ticket card.
     * @param stack    the ticket ItemStack
     * @param stationName registered station the gate/portal belongs to
     * @param lineName line the gate/portal belongs to
     * @param multiPortal whether the gate is a multi-portal box
     * @param portalName portal name when multiPortal
     * @param entrance TRUE=station entrance, FALSE=station exit
     */
    public static MetroCloudData.TurnstileSwipeResult handleGate(
            MetroCloudData cloud,
            ItemStack stack,
            String stationName,
            String lineName,
            boolean multiPortal,
            String portalName,
            boolean entrance) {
        // Checks run in a fixed order and return the first failure: ticket, registration, line
        // name, line enabled, station enabled, portal, then ticket status and route.
        if (!isValidTicket(stack)) {
            return MetroCloudData.TurnstileSwipeResult.fail("ticket_invalid");
        }
        if (!MetroCloudData.isRegisteredStation(stationName)) {
            return MetroCloudData.TurnstileSwipeResult.fail("unregistered_station");
        }
        // The normalized line and station are what the ticket is matched against, while the cloud
        // lookups below are passed the raw station name.
        String normalizedLine = MetroCloudData.normalizeLineName(lineName);
        String normalizedStation = MetroCloudData.normalizeStationName(stationName);
        if (normalizedLine.isBlank()) {
            return MetroCloudData.TurnstileSwipeResult.fail("line_disabled");
        }
        // Registers the station under the line before the enabled checks, so a gate on a station
        // not yet listed adds it to the line's data as a side effect.
        cloud.ensureStationInLine(normalizedLine, stationName);
        if (!isLineEnabled(cloud, normalizedLine)) {
            return MetroCloudData.TurnstileSwipeResult.fail("line_disabled");
        }
        if (!cloud.isStationEnabled(normalizedLine, stationName)) {
            return MetroCloudData.TurnstileSwipeResult.fail("station_disabled");
        }
        // Portal checks apply only to multi-portal gates, and only the direction being swiped is
        // checked.
        if (multiPortal) {
            String portal = MetroCloudData.normalizePortalName(portalName);
            if (portal.isBlank()) {
                return MetroCloudData.TurnstileSwipeResult.fail("portal_unset");
            }
            // As with the station, the portal is added to the cloud data before its entrance or
            // exit flags are read.
            cloud.ensurePortalInStation(normalizedLine, stationName, portal);
            if (entrance) {
                if (!cloud.isPortalEntranceEnabled(normalizedLine, stationName, portal)) {
                    return MetroCloudData.TurnstileSwipeResult.fail("portal_entrance_disabled");
                }
            } else if (!cloud.isPortalExitEnabled(normalizedLine, stationName, portal)) {
                return MetroCloudData.TurnstileSwipeResult.fail("portal_exit_disabled");
            }
        }

        String status = getStatus(stack);
        // Entry path: only an unused ticket whose start line and station equal the gate's may
        // pass, and it is then marked entered.
        if (entrance) {
            if (STATUS_USED.equals(status)) {
                return MetroCloudData.TurnstileSwipeResult.fail("ticket_used");
            }
            if (STATUS_ENTERED.equals(status)) {
                return MetroCloudData.TurnstileSwipeResult.fail("ticket_already_entered");
            }
            if (!matches(getStartLine(stack), getStartStation(stack), normalizedLine, normalizedStation)) {
                return MetroCloudData.TurnstileSwipeResult.fail("ticket_wrong_entry");
            }
            setStatus(stack, STATUS_ENTERED);
            return MetroCloudData.TurnstileSwipeResult.pass();
        }

        // Exit path: the ticket must be in the entered state and its end line and station must
        // equal the gate's.
        if (STATUS_USED.equals(status)) {
            return MetroCloudData.TurnstileSwipeResult.fail("ticket_used");
        }
        if (!STATUS_ENTERED.equals(status)) {
            return MetroCloudData.TurnstileSwipeResult.fail("ticket_not_entered");
        }
        if (!matches(getEndLine(stack), getEndStation(stack), normalizedLine, normalizedStation)) {
            return MetroCloudData.TurnstileSwipeResult.fail("ticket_wrong_exit");
        }
        // The fare is read before shrink, because shrinking consumes the stack and later reads
        // would see no ticket.
        double fare = getFare(stack);
        stack.shrink(1);
        // The fare reported is the one stored when the ticket was made, with 0 as the second
        // value.
        return MetroCloudData.TurnstileSwipeResult.passWithFare(fare, 0);
    }

    /**
     * The ticket side is normalized again here; the gate side arrives already normalized from
     * handleGate.
     */
    private static boolean matches(String ticketLine, String ticketStation, String gateLine, String gateStation) {
        return MetroCloudData.normalizeLineName(ticketLine).equals(gateLine)
                && MetroCloudData.normalizeStationName(ticketStation).equals(gateStation);
    }

    /**
     * Uses the enabled flag of the first group whose normalized name matches; a line with no group
     * counts as disabled.
     */
    private static boolean isLineEnabled(MetroCloudData cloud, String normalizedLine) {
        for (MetroLineGroup group : cloud.getLineGroups()) {
            if (MetroCloudData.normalizeLineName(group.lineName()).equals(normalizedLine)) {
                return group.enabled();
            }
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The view screen is opened only on the logical client in a client distribution, so a
        // server never touches the client screen class.
        if (level.isClientSide() && FMLEnvironment.dist == Dist.CLIENT) {
            SingleLineTicketViewScreen.open(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Invalid or blank tickets show a single placeholder line instead of route, fare and
        // status.
        if (!isValidTicket(stack)) {
            tooltip.add(Component.translatable("item.metrocard.single_line_ticket.blank"));
            return;
        }
        tooltip.add(Component.translatable(
                "item.metrocard.single_line_ticket.route",
                getStartStation(stack),
                getEndStation(stack)));
        tooltip.add(Component.translatable("item.metrocard.single_line_ticket.fare", formatFare(getFare(stack))));
        tooltip.add(statusLabel(stack));
    }
}
