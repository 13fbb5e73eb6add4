// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the driver: loads a mod, runs a server with players, acts as those players.
package standin;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import com.simibubi.create.AllItems;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.ForcedChunkManager;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static final String SUBSCRIBER = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";
    private final MinecraftServer server;

    static {
        // The event bus logs through log4j-api; without log4j-core use its simple logger quietly.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private Host(MinecraftServer server) {
        this.server = server;
    }

    /** Loads the mod as the game would (ModList: these ids, the mod's own, minecraft, neoforge) and starts a server. */
    public static Host start(Class<?> modClass, String... loadedModIds) {
        String modId = modClass.getAnnotation(Mod.class).value();
        Set<String> loaded = new HashSet<>(List.of(loadedModIds));
        Collections.addAll(loaded, modId, "minecraft", "neoforge");
        ModList.setLoaded(loaded);
        NeoForge.EVENT_BUS = NeoForge.newBus();
        MenuScreens.clear();
        ForcedChunkManager.reset();
        PonderIndex.reset();
        Minecraft.setCurrent(null);
        List<Registry<?>> registries = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB);
        for (Registry<?> registry : registries) {
            for (ResourceLocation id : List.copyOf(registry.keySet())) {
                if (id.getNamespace().equals(modId)) registry.unregister(id);
            }
        }
        ResourceLocation wrench = ResourceLocation.fromNamespaceAndPath("create", "wrench");
        BuiltInRegistries.ITEM.unregister(wrench);
        if (loaded.contains("create")) Registry.register(BuiltInRegistries.ITEM, wrench, AllItems.WRENCH);

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build();
        construct(modClass, modBus);
        registerSubscribers(modClass, modId, modBus);
        // The game fires a RegisterEvent for every registry; here only these five registries get
        // one, so entries a mod adds to any other registry are never registered or bound.
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry.key(), registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterTicketControllersEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new FMLClientSetupEvent());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        }
        return new Host(new MinecraftServer());
    }

    private static void construct(Class<?> modClass, IEventBus modBus) {
        try {
            Constructor<?> ctor;
            // FML accepts mod constructors taking any mix of IEventBus, ModContainer and Dist;
            // this stub tries only a lone IEventBus parameter, then no parameters.
            try {
                ctor = modClass.getDeclaredConstructor(IEventBus.class);
                ctor.setAccessible(true);
                ctor.newInstance(modBus);
            } catch (NoSuchMethodException e) {
                ctor = modClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                ctor.newInstance();
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod constructor failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the static @SubscribeEvent methods of every @EventBusSubscriber class in the mod's package tree. */
    private static void registerSubscribers(Class<?> modClass, String modId, IEventBus modBus) {
        for (String name : subscriberClassNames(modClass)) {
            Class<?> type;
            try {
                type = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Unlike FML, this ignores the annotation's sides and its bus attribute: every
            // matching class is loaded whatever the side, and the bus comes from the event type
            // below.
            if (subscriber == null || !subscriber.modid().isEmpty() && !subscriber.modid().equals(modId)) continue;
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null) continue;
                if (!Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException("Expected @SubscribeEvent method " + method + " to be static");
                }
                Class<?> eventType = method.getParameterTypes()[0];
                // Each event goes to the bus it is fired on: mod bus events implement IModBusEvent.
                IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
                listen(bus, eventType.asSubclass(Event.class), annotation, method);
            }
        }
    }

    private static <T extends Event> void listen(IEventBus bus, Class<T> eventType, SubscribeEvent annotation, Method method) {
        method.setAccessible(true);
        bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) throw re;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static List<String> subscriberClassNames(Class<?> modClass) {
        List<String> names = new ArrayList<>();
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root.resolve(prefix))) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String entry = root.relativize(file).toString().replace('\\', '/');
                        if (entry.endsWith(".class") && isSubscriber(Files.readAllBytes(file))) names.add(entry);
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().startsWith(prefix) && entry.getName().endsWith(".class")
                                && isSubscriber(jar.getInputStream(entry).readAllBytes())) {
                            names.add(entry.getName());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
        Collections.sort(names);
        return names.stream().map(n -> n.substring(0, n.length() - 6).replace('/', '.')).toList();
    }

    private static boolean isSubscriber(byte[] classFile) {
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(SUBSCRIBER);
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /** A new player in the overworld at (0.5, 0, 0.5) facing south, with its client. */
    public ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(level(), name);
        player.setPos(0.5, 0, 0.5);
        level().players().add(player);
        new Minecraft(player);
        return player;
    }

    /** Game ticks: the levels, then each player (open menus sync, or close once no longer valid). */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) player.tick();
        }
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false);
    }

    /**
     * Puts the stack in the main hand and uses it on the face of {@code against}, as a player placing a block:
     * it goes into {@code against} itself when that block is replaceable (air is), else next to it on {@code face}.
     */
    public InteractionResult place(ServerPlayer player, ItemStack stack, BlockPos against, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(against, face)));
    }

    /** A right click on a block with the main hand. */
    public InteractionResult use(ServerPlayer player, BlockPos pos, Direction face) {
        Level level = player.level();
        BlockHitResult hit = hit(pos, face);
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        // The game's server also skips using the item while it is on cooldown and fires a
        // right-click-block event first; this does neither.
        boolean bypass = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            BlockState state = level.getBlockState(pos);
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    /** A right click in the air with the main hand item. */
    public InteractionResult useItem(ServerPlayer player) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        // The client uses the item first, as the game does, then the server.
        Minecraft client = Minecraft.of(player);
        Minecraft.setCurrent(client);
        stack.use(client.level, client.player, hand);
        // Unlike the game, neither side checks the item cooldown or fires a right-click-item event
        // before use.
        InteractionResultHolder<ItemStack> result = stack.use(player.level(), player, hand);
        ItemStack after = result.getObject();
        if (after != stack) player.setItemInHand(hand, after);
        if (player.getItemInHand(hand).isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return result.getResult();
    }

    /** A player breaking a block (survival; a block that needs the correct tool drops only by the held one). */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) {
            destroyed.getBlock().destroy(level, pos, destroyed);
            // The game also fires a break event that can cancel this, and wears the tool through
            // mineBlock; neither happens here.
            ItemStack tool = player.getMainHandItem();
            if (!destroyed.requiresCorrectToolForDrops() || tool.getItem().isCorrectToolForDrops(tool, destroyed)) {
                destroyed.getBlock().playerDestroy(level, player, pos, destroyed, be, tool.copy());
            }
        }
        return removed;
    }

    public Screen screen(ServerPlayer player) {
        return Minecraft.of(player).screen;
    }

    public boolean click(ServerPlayer player, double x, double y) {
        return Minecraft.of(player).click(x, y);
    }

    public void type(ServerPlayer player, String text) {
        Minecraft.of(player).type(text);
    }

    public boolean key(ServerPlayer player, int keyCode) {
        return Minecraft.of(player).key(keyCode);
    }

    /** Clicks the active widget labelled {@code label}; fails when the open screen has none. */
    public void clickButton(ServerPlayer player, String label) {
        if (!Minecraft.of(player).clickButton(label)) {
            throw new IllegalStateException("No button '" + label + "' on " + screen(player));
        }
    }

    /** The text of the player's last action bar message, or "" when none came. */
    public String actionBar(ServerPlayer player) {
        Component message = player.getActionBar();
        return message == null ? "" : message.getString();
    }

    /** Saves the world and loads it again; chunk ticket controllers then check their saved tickets. */
    public void saveAndReload() {
        server.saveAndReload();
        for (ServerLevel level : server.getAllLevels()) ForcedChunkManager.validateTickets(level);
    }
}
