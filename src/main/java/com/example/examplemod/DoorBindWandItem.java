/*
 * Wand that binds platform screen doors to an Auto Door Manager. Clicking a manager stores its
 * packed position under "manager" in the stack's custom data. Clicking a door block then reads
 * that position and checks that a manager entity still stands there. It then finds the door's
 * master through PlatformScreenDoorBlock.masterPos and calls bindDoor with it. The selection stays
 * on the stack, so several doors can be bound in a row to one manager.
 */
package com.example.examplemod;

import com.example.examplemod.block.PlatformScreenDoorBlock;
import com.example.examplemod.block.entity.AutoDoorManagerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Select an Auto Door Manager, then right-click platform screen doors to bind their masters to it.
 * The selection is kept on the stack; sneak-use in the air clears it.
 */
public class DoorBindWandItem extends BindToolItem {
    /**
     * Tag key for the manager position, stored as BlockPos.asLong.
     */
    private static final String KEY_MANAGER = "manager";

    public DoorBindWandItem(Properties properties) {
        super(properties, "message.metrocard.door_wand.cleared");
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (level.isClientSide || player == null) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // Managers are recognised by their entity and doors by their block. A click on a manager
        // always replaces the previous selection.
        if (level.getBlockEntity(pos) instanceof AutoDoorManagerBlockEntity) {
            CompoundTag tag = new CompoundTag();
            tag.putLong(KEY_MANAGER, pos.asLong());
            return select(stack, player, tag, "message.metrocard.door_wand.selected", pos);
        }
        if (!(state.getBlock() instanceof PlatformScreenDoorBlock)) {
            return InteractionResult.PASS;
        }
        CompoundTag tag = selection(stack);
        // Fails with no_manager both when nothing was selected and when the stored position no
        // longer holds a manager. Only the position is stored, so it is read in the level the wand
        // is used in.
        if (!tag.contains(KEY_MANAGER)
                || !(level.getBlockEntity(BlockPos.of(tag.getLong(KEY_MANAGER))) instanceof AutoDoorManagerBlockEntity manager)) {
            player.displayClientMessage(Component.translatable("message.metrocard.door_wand.no_manager"), true);
            return InteractionResult.FAIL;
        }
        // Binds the master position, so every clicked door block that masterPos maps to the same
        // master gives the same entry. bindDoor returning false is reported as already_bound.
        BlockPos master = PlatformScreenDoorBlock.masterPos(pos, state);
        tell(player, manager.bindDoor(master) ? "message.metrocard.door_wand.bound" : "message.metrocard.door_wand.already_bound",
                master);
        return InteractionResult.CONSUME;
    }
}
