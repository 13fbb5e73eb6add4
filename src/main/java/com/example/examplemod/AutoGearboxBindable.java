package com.example.examplemod;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A gearbox block entity that the Automation Connector can bind to a Track Seeker. */
public interface AutoGearboxBindable {
    void bindSeeker(ResourceKey<Level> dim, BlockPos pos);

    void clearBind();

    boolean isBound();

    @Nullable
    BlockPos getBoundSeekerPos();
}
