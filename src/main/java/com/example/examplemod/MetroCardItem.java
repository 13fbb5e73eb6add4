/*
 * Card item whose account number and card id are kept in a CUSTOM_DATA tag, read through tag().
 * bind writes both keys onto a copy of that tag and stores it back, so any other keys survive.
 * appendHoverText shows either the account number or an unbound line.
 */
package com.example.examplemod;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Metro card. A registered card carries its account number and a card id in CUSTOM_DATA; balance and
 * ride state live in the cloud account, which accepts only the card id it was registered with.
 */
public class MetroCardItem extends Item {
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CARD_ID = "card_id";

    public MetroCardItem(Properties properties) {
        super(properties);
    }

    private static CompoundTag tag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy, so edits to it do not reach the stack until it is set again. A stack
        // with no data gives an empty tag.
        return data != null ? data.copyTag() : new CompoundTag();
    }

    public static String getAccountNumber(ItemStack stack) {
        // getString returns an empty string when the key is missing, which the tooltip shows as
        // unbound.
        return tag(stack).getString(KEY_ACCOUNT);
    }

    @Nullable
    public static UUID getCardId(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // Gives null for a card that was never bound, or one whose tag has no UUID under card_id.
        return tag.hasUUID(KEY_CARD_ID) ? tag.getUUID(KEY_CARD_ID) : null;
    }

    /**
     * Binding again overwrites both the account and the card id.
     */
    public static void bind(ItemStack stack, UUID cardId, String account) {
        CompoundTag tag = tag(stack);
        tag.putString(KEY_ACCOUNT, account);
        tag.putUUID(KEY_CARD_ID, cardId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        String account = getAccountNumber(stack);
        // isBlank also treats an account made only of whitespace as unbound.
        tooltip.add(account.isBlank()
                ? Component.translatable("item.metrocard.metro_card.unbound")
                : Component.translatable("item.metrocard.metro_card.account", account));
    }
}
