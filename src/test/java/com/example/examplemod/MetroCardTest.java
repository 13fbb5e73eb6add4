package com.example.examplemod;

import static com.example.examplemod.CloudTestSupport.cloud;
import static com.example.examplemod.CloudTestSupport.gate;
import static com.example.examplemod.CloudTestSupport.place;
import static com.example.examplemod.CloudTestSupport.registerCard;
import static com.example.examplemod.CloudTestSupport.stand;
import static com.example.examplemod.CloudTestSupport.swipe;
import static com.example.examplemod.CloudTestSupport.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.examplemod.client.screen.RechargeScreen;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.UserManageMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class MetroCardTest {
    private Host host;
    private ServerPlayer p;
    private BlockPos terminal;
    private BlockPos recharge;
    private BlockPos entranceA;
    private BlockPos exitD;

    @BeforeEach
    void start() {
        host = Host.start(Metrocard.class);
        p = host.player("Ann");
        entranceA = gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 0, "A", "1", "");
        gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 3, "B", "1", "");
        gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 6, "C", "1", "");
        exitD = gate(host, p, ModBlocks.GATE_EXIT.get(), 9, "D", "1", "");
        terminal = place(host, p, ModBlocks.REGISTER_TERMINAL.get(), new BlockPos(20, 0, 0));
        recharge = place(host, p, ModBlocks.RECHARGE_BLOCK.get(), new BlockPos(24, 0, 0));
    }

    /**
     * Tops up the held card with the button labelled amount, then sends key 256 as the other
     * screen flows do before moving on.
     */
    private void recharge(ItemStack card, String amount) {
        stand(p, recharge, card);
        host.use(p, recharge, Direction.UP);
        host.clickButton(p, amount);
        host.key(p, 256);
    }

    @Test
    void registersCardAndRefusesDuplicateOrShortNumber() {
        // Eight digits register, and the card back in the hand is now matched to Ann's account.
        ItemStack card = registerCard(host, p, terminal, "Ann", "12345678");
        assertEquals(t("message.metrocard.register.success", "12345678"), host.actionBar(p));
        assertEquals("Ann", cloud(host).findAccount(card).name);

        // Reusing the number leaves the new card with no account; seven digits are refused with
        // bad_number.
        ItemStack second = registerCard(host, p, terminal, "Bob", "12345678");
        assertEquals(t("message.metrocard.register.number_taken", "12345678"), host.actionBar(p));
        assertNull(cloud(host).findAccount(second));
        registerCard(host, p, terminal, "Bob", "1234567");
        assertEquals(t("message.metrocard.register.bad_number", "1234567"), host.actionBar(p));
    }

    @Test
    void rechargesRegisteredCardForEmeraldsOnly() {
        ItemStack card = registerCard(host, p, terminal, "Ann", "12345678");
        // With 35 emeralds, buying 20 and then 10 spends 30 and leaves 5, one emerald per unit of
        // balance, so a further 10 is refused and the balance stays 30.
        p.getInventory().add(new ItemStack(Items.EMERALD, 35));
        stand(p, recharge, card);
        host.use(p, recharge, Direction.UP);
        assertInstanceOf(RechargeScreen.class, host.screen(p));
        host.clickButton(p, "20");
        assertEquals(20, ((RechargeMenu) Minecraft.of(p).player.containerMenu).getBalance());
        host.clickButton(p, "10");
        assertEquals(30, ((RechargeMenu) Minecraft.of(p).player.containerMenu).getBalance());
        host.clickButton(p, "10");
        assertEquals(t("message.metrocard.recharge.need_emeralds", 10), host.actionBar(p));
        assertEquals(30, cloud(host).findAccount(card).balance);
        assertEquals(5, p.getInventory().countItem(Items.EMERALD));
        host.key(p, 256);

        // A fresh unregistered card gets an error message, and an empty hand opens no screen at
        // all.
        stand(p, recharge, new ItemStack(ModItems.METRO_CARD.get()));
        host.use(p, recharge, Direction.UP);
        assertEquals(t("message.metrocard.recharge.unregistered"), host.actionBar(p));
        stand(p, recharge, ItemStack.EMPTY);
        host.use(p, recharge, Direction.UP);
        assertNull(host.screen(p));
    }

    @Test
    void rideIsChargedShownInUserManageToolAndRefusedOnceDisabled() {
        ItemStack card = registerCard(host, p, terminal, "Ann", "12345678");
        p.getInventory().add(new ItemStack(Items.EMERALD, 20));
        // Twenty emeralds become a balance of 20 before the ride.
        recharge(card, "20");
        assertEquals(t("message.metrocard.gate.entrance_ok", "A"), swipe(host, p, entranceA, card));
        // A to D is three stops on, four stations counted, at the default fare of 1 per station.
        assertEquals(t("message.metrocard.gate.exit_ok", 4, 4.0), swipe(host, p, exitD, card));
        // The fare of 4 is taken from 20, leaving 16.
        assertEquals(16, cloud(host).findAccount(card).balance);

        BlockPos desk = place(host, p, ModBlocks.USER_MANAGE_TOOL.get(), new BlockPos(28, 0, 0));
        host.use(p, desk, Direction.UP);
        host.clickButton(p, t("gui.metrocard.user_manage.history"));
        UserManageMenu menu = (UserManageMenu) Minecraft.of(p).player.containerMenu;
        assertEquals(List.of(new MetroCloudData.Ride("1", "A", "1", "D", 4, 4.0)), menu.getHistory());
        // Disabling acts on the first listed user, and the card is then refused at entry.
        host.clickButton(p, t("gui.metrocard.user_manage.disable"));
        assertFalse(menu.getUsers().getFirst().enabled());
        host.key(p, 256);
        assertEquals(t("message.metrocard.gate.error.card_disabled"), swipe(host, p, entranceA, card));
    }

    @Test
    void exitFailsWithoutEntryOrEnoughBalanceAndAfterWipe() {
        ItemStack card = registerCard(host, p, terminal, "Ann", "12345678");
        // Exit without a recorded entry fails first.
        assertEquals(t("message.metrocard.gate.error.card_not_entered"), swipe(host, p, exitD, card));
        swipe(host, p, entranceA, card);
        // The card was never recharged, so after a valid entry at A its zero balance cannot pay
        // the fare to D.
        assertEquals(t("message.metrocard.gate.error.insufficient_balance"), swipe(host, p, exitD, card));

        BlockPos desk = place(host, p, ModBlocks.USER_MANAGE_TOOL.get(), new BlockPos(28, 0, 0));
        host.use(p, desk, Direction.UP);
        // Wiping removes the account, so the card then reads as unregistered at a gate.
        host.clickButton(p, t("gui.metrocard.user_manage.wipe"));
        host.key(p, 256);
        assertEquals(t("message.metrocard.gate.error.card_unregistered"), swipe(host, p, entranceA, card));
    }
}
