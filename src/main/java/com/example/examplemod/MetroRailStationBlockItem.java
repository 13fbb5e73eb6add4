/*
 * Block item for the station. Before placing, it checks whether the block the station is placed
 * against is a compatible track. After a successful server-side placement, it binds that position
 * on the new entity. This happens after the block's own setPlacedBy, so it replaces the track
 * setPlacedBy found by searching.
 */
package com.example.examplemod;

import com.example.examplemod.block.entity.MetroRailStationBlockEntity;
import com.example.examplemod.rail.CompatibleTracks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** Placed against a track block, the station binds that very track instead of searching for one. */
public class MetroRailStationBlockItem extends BlockItem {
    public MetroRailStationBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // getClickedPos is where the new block goes, and stepping back across the clicked face
        // gives the block that was clicked. For example, a click on the top of a track at y 64
        // places at y 65 with face UP, so against is y 64.
        BlockPos against = context.getClickedPos().relative(context.getClickedFace().getOpposite());
        // Checked before super.place, so the result reflects the block as it was when clicked.
        boolean onTrack = CompatibleTracks.isCompatibleTrack(context.getLevel().getBlockState(against));
        InteractionResult result = super.place(context);
        // consumesAction is false when placement failed, so nothing is bound then.
        if (onTrack && result.consumesAction() && !context.getLevel().isClientSide
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof MetroRailStationBlockEntity be) {
            be.bindTrack(against);
        }
        return result;
    }
}
