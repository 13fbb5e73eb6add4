// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's PonderScene, here the recorded steps of one storyboard run.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class PonderScene {
    private final String namespace;
    private final List<Step> steps = new ArrayList<>();
    private ResourceLocation sceneId;
    private int time;
    private int textIndex = 1;
    private int basePlateSize;
    private boolean finished;

    /** One instruction: when it starts, its name and arguments, and for a text window its text key. */
    public static class Step {
        public final int tick;
        public final String name;
        public final List<Object> args;
        @Nullable private String textKey;
        private Object[] textParams = new Object[0];
        @Nullable private BiConsumer<Level, BlockPos> action;

        Step(int tick, String name, List<Object> args) {
            this.tick = tick;
            this.name = name;
            this.args = args;
        }

        /** Sets what the step does to a level when the scene is applied to one. */
        public Step then(BiConsumer<Level, BlockPos> action) {
            this.action = action;
            return this;
        }

        /** The text as shown: the translation of the text key. */
        @Nullable
        public String text() {
            return textKey == null ? null : Component.translatable(textKey, textParams).getString();
        }

        @Override
        public String toString() {
            return tick + " " + name + args + (textKey == null ? "" : " \"" + text() + "\"");
        }
    }

    public PonderScene(String namespace) {
        this.namespace = namespace;
        this.sceneId = ResourceLocation.fromNamespaceAndPath(namespace, "missing_title");
    }

    public Step add(String name, Object... args) {
        Step step = new Step(time, name, new ArrayList<>(Arrays.asList(args)));
        steps.add(step);
        return step;
    }

    public void setTitle(String id) {
        sceneId = ResourceLocation.fromNamespaceAndPath(namespace, id);
    }

    /** Text keys are numbered per scene from 1: {@code <ns>.ponder.<scene>.text_<n>}. */
    public void registerText(Step step, String defaultText, Object... params) {
        step.textKey = langKey("text_" + textIndex++);
        step.textParams = params;
        step.args.add(defaultText);
    }

    private String langKey(String key) {
        return sceneId.getNamespace() + ".ponder." + sceneId.getPath() + "." + key;
    }

    void idle(int ticks) {
        add("idle", ticks);
        time += ticks;
    }

    void finish() {
        add("markAsFinished");
        finished = true;
    }

    void setBasePlateSize(int size) {
        basePlateSize = size;
    }

    public int getBasePlateSize() {
        return basePlateSize;
    }

    public ResourceLocation getId() {
        return sceneId;
    }

    /** The title as shown: the translation of {@code <ns>.ponder.<scene>.header}. */
    public String getTitle() {
        return Component.translatable(langKey("header")).getString();
    }

    public List<Step> getSteps() {
        return steps;
    }

    /** The texts of the scene's text windows, in order. */
    public List<String> getTexts() {
        return steps.stream().filter(s -> s.textKey != null).map(Step::text).toList();
    }

    public boolean isFinished() {
        return finished;
    }

    /** Stand-in: plays the scene's block and block entity changes, in order, on a level with the scene's origin at origin. */
    public void applyTo(Level level, BlockPos origin) {
        for (Step step : steps) {
            if (step.action != null) step.action.accept(level, origin);
        }
    }
}
