// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's InputElementBuilder, the details of a controls hint.
package net.createmod.ponder.api.element;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.item.ItemStack;

public class InputElementBuilder {
    private final PonderScene.Step step;

    public InputElementBuilder(PonderScene.Step step) {
        this.step = step;
    }

    public InputElementBuilder rightClick() {
        step.args.add("rightClick");
        return this;
    }

    public InputElementBuilder whileSneaking() {
        step.args.add("whileSneaking");
        return this;
    }

    public InputElementBuilder withItem(ItemStack stack) {
        step.args.add(stack);
        return this;
    }
}
