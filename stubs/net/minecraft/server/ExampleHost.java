/* Stand-in example host doing the game's part: loads the mod, starts a server on a world folder and acts out stdin lines as game events. */
package net.minecraft.server;

import com.mitavex.protectionstones.ProtectionStonesMod;
import com.mitavex.protectionstones.config.PSConfig;
import com.mitavex.protectionstones.lang.PlayerLanguages;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ExampleHost {
    private static MinecraftServer server;
    private static ServerLevel level;
    private static IEventBus modBus;
    private static ModContainer container;
    private static final Map<ServerPlayer, Integer> printed = new HashMap<>();

    private ExampleHost() {}

    /** The loader's part: constructs the mod, then fires its registration, payload, config and permission events. */
    public static void loadMod(IEventBus modBus, ModContainer container) {
        FMLEnvironment.setDist(FMLEnvironment.Dist.CLIENT);
        new ProtectionStonesMod(modBus, container);
        // RegisterEvent fires only for blocks, items and creative tabs here; the loader fires it
        // for every registry.
        for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.CREATIVE_MODE_TAB)) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModConfig config : container.getConfigs()) modBus.post(new ModConfigEvent.Loading(config));
        PermissionAPI.initializePermissionAPI();
    }

    /** The loader's part when a config file changes: fires the reload of the container's config with that spec. */
    public static void reloadConfig(IEventBus modBus, ModContainer container, ModConfigSpec spec) {
        for (ModConfig config : container.getConfigs()) if (config.getSpec() == spec) modBus.post(new ModConfigEvent.Reloading(config));
    }

    /** The game's part at server start: a server on the world folder, started, with its commands registered. */
    public static MinecraftServer startServer(Path worldFolder) {
        MinecraftServer started = new MinecraftServer(worldFolder);
        ServerLifecycleHooks.setCurrentServer(started);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(started));
        // Commands are registered after the started event here; the game registers them while
        // loading the server's data, before it starts.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(started.getCommands().getDispatcher()));
        return started;
    }

    public static void main(String[] args) throws Exception {
        loadMod(modBus = BusBuilder.builder().build(), container = new ModContainer(ProtectionStonesMod.MOD_ID));
        server = startServer(Path.of(args.length > 0 ? args[0] : "world"));
        level = server.overworld();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                act(line.trim().split("\\s+", -1), line.stripLeading());
            } catch (RuntimeException exception) {
                System.out.println("  host: " + exception);
            }
            report();
        }
        // Only the stopping event fires on shutdown here; the game then fires the stopped event as
        // well.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        System.out.println("stopped; data in " + server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("protectionstones_example"));
    }

    private static void act(String[] w, String line) {
        switch (w[0]) {
            case "join" -> {
                ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes(w[1].getBytes()), w[1]));
                for (int i = 2; i < w.length; i++) {
                    if (w[i].equals("op")) player.setPermissionLevel(4);
                    else if (!w[i].equals("player")) PSConfig.CLIENT_SPEC.setFromText("language", w[i]);
                }
                server.getPlayerList().getPlayers().add(player);
                level.addFreshEntity(player);
                printed.put(player, 0);
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                becomeClient(player);
            }
            case "client" -> becomeClient(player(w[1]));
            case "leave" -> {
                ServerPlayer player = player(w[1]);
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                report();
                server.getPlayerList().getPlayers().remove(player);
                level.removeEntity(player);
                printed.remove(player);
                if (Minecraft.getInstance().getConnection() != null && Minecraft.getInstance().getConnection().serverPlayer() == player) {
                    Minecraft.getInstance().setConnection(null);
                    Minecraft.getInstance().setScreen(null);
                }
            }
            case "cmd" -> server.getCommands().performPrefixedCommand(source(w[1]), after(line, 2).trim());
            case "suggest" -> {
                try {
                    System.out.println("  suggestions: " + server.getCommands().getDispatcher().getCompletionSuggestions(after(line, 2), source(w[1])));
                } catch (CommandSyntaxException exception) {
                    System.out.println("  suggest: " + exception.getMessage());
                }
            }
            case "config" -> {
                ModConfigSpec spec = w[1].equals("client") ? PSConfig.CLIENT_SPEC : w[1].equals("common") ? PSConfig.COMMON_SPEC : null;
                if (spec == null || w.length != 4 || !spec.setFromText(w[2], w[3])) { System.out.println("  host: no such config, path or value; nothing changed"); return; }
                reloadConfig(modBus, container, spec);
                System.out.println("  config " + w[1] + " " + w[2] + " = " + w[3] + ", reloaded");
                ClientPacketListener connection = Minecraft.getInstance().getConnection();
                if (spec == PSConfig.CLIENT_SPEC && connection != null)
                    System.out.println("  server's language for " + connection.serverPlayer().getGameProfile().name() + ": " + PlayerLanguages.of(connection.serverPlayer()));
            }
            case "creative" -> {
                for (Object entry : BuiltInRegistries.entries(Registries.CREATIVE_MODE_TAB).values()) {
                    CreativeModeTab tab = (CreativeModeTab) entry;
                    System.out.println("  creative tab " + tab.getDisplayName().getString() + ", icon " + tab.getIconItem().getItem());
                    for (ItemStack stack : tab.getDisplayItems()) System.out.println("    " + stack.getItem());
                }
            }
            case "place" -> {
                ServerPlayer player = player(w[1]);
                Object item = BuiltInRegistries.get(Registries.ITEM, Identifier.fromNamespaceAndPath("protectionstones_example", "protection_" + w[5]));
                if (item == null) item = BuiltInRegistries.get(Registries.ITEM, Identifier.fromNamespaceAndPath("protectionstones_example", w[5]));
                if (item == null) {
                    Block block = (Block) BuiltInRegistries.get(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", w[5]));
                    item = block.asItem() != null ? block.asItem() : new BlockItem(block, new Item.Properties());
                }
                ItemStack stack = new ItemStack((Item) item);
                player.setMainHandItem(stack);
                ((BlockItem) item).place(player, level, pos(w, 2), stack);
            }
            case "break" -> {
                BlockPos pos = pos(w, 2);
                // The block is removed with nothing dropped, where breaking in survival drops the
                // block's loot in the game.
                if (!NeoForge.EVENT_BUS.post(new BreakBlockEvent(player(w[1]), pos)).isCanceled()) level.removeBlock(pos, false);
            }
            case "use" -> {
                ServerPlayer player = player(w[1]);
                BlockPos pos = pos(w, 2);
                // The top face is always the one clicked; in the game it is the face the player
                // aims at.
                if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos, Direction.UP)).isCanceled())
                    System.out.println("  use: " + BlockBehaviour.use(level.getBlockState(pos), player.getMainHandItem(), level, pos, player, new BlockHitResult(pos, Direction.UP, false)));
            }
            case "move" -> {
                ServerPlayer player = player(w[1]);
                player.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                // One player tick event follows the move here; the game fires it every tick
                // whether or not the player moves.
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
            case "bucket" -> {
                ServerPlayer player = player(w[1]);
                BlockPos target = pos(w, 2);
                player.setPos(target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D);
                player.setRot(0.0F, 90.0F);
                player.setMainHandItem(new ItemStack(new BucketItem(true, new Item.Properties())));
                boolean refused = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player)).isCanceled();
                // Water goes straight above the target unless refused, without the game's ray
                // trace from the player's view.
                if (!refused) level.setBlockAndUpdate(target.above(), Blocks.WATER.defaultBlockState());
            }
            case "attack" -> {
                Entity target = entity(w[2]);
                if (!NeoForge.EVENT_BUS.post(new AttackEntityEvent(player(w[1]), target)).isCanceled()) System.out.println("  " + w[1] + " hits " + target);
            }
            case "interact" -> {
                Entity target = entity(w[2]);
                if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player(w[1]), target)).isCanceled()) System.out.println("  " + w[1] + " uses " + target);
            }
            case "spawn" -> {
                Entity entity = switch (w[1]) {
                    case "armor_stand" -> new net.minecraft.world.entity.decoration.ArmorStand(level);
                    case "zombie", "skeleton", "creeper", "spider" -> new Mob(new EntityType(w[1], MobCategory.MONSTER), level);
                    default -> new Mob(new EntityType(w[1], MobCategory.CREATURE), level);
                };
                entity.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                if (!(entity instanceof Mob mob) || !NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level)).isSpawnCancelled()) level.addFreshEntity(entity);
                else System.out.println("  spawn of " + w[1] + " cancelled");
            }
            case "explode" -> {
                BlockPos centre = pos(w, 1);
                List<BlockPos> blocks = new ArrayList<>();
                // A fixed cube reaching two blocks from the centre is taken as the blast, where
                // the game casts rays whose reach depends on the explosion's power.
                for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-2, -2, -2), centre.offset(2, 2, 2))) if (!level.getBlockState(pos).isAir()) blocks.add(pos);
                // Players are left out of the entity list here, though a blast in the game affects
                // them too.
                List<Entity> entities = new ArrayList<>(level.getEntities().stream().filter(e -> !(e instanceof ServerPlayer) && Math.abs(e.getX() - centre.getX()) <= 3 && Math.abs(e.getY() - centre.getY()) <= 3 && Math.abs(e.getZ() - centre.getZ()) <= 3).toList());
                NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, blocks, entities));
                for (BlockPos pos : blocks) level.removeBlock(pos, false);
                // Entities still listed after the event are removed outright rather than damaged
                // as in the game.
                for (Entity entity : entities) { level.removeEntity(entity); System.out.println("  removed " + entity); }
            }
            case "piston" -> {
                Direction direction = Direction.valueOf(w[4].toUpperCase());
                // Only the pre-move event fires and no block moves, unlike a real piston.
                boolean refused = NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos(w, 1), direction, PistonEvent.PistonMoveType.EXTEND)).isCanceled();
                System.out.println("  piston " + (refused ? "blocked" : "extends " + direction));
            }
            case "trample" -> {
                BlockPos pos = pos(w, 2);
                if (!NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(level, pos, player(w[1]))).isCanceled()) level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
            }
            case "tick" -> {
                for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                    server.tickServer();
                    // Only the Post tick events fire here; the game fires the Pre ones before each
                    // tick as well.
                    for (ServerPlayer player : server.getPlayerList().getPlayers()) { player.tick(); NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player)); }
                    NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                }
            }
            case "screen" -> {
                Screen screen = Minecraft.getInstance().screen;
                if (screen == null) { System.out.println("  no screen"); return; }
                System.out.println("  screen: " + screen.getTitle().getString());
                for (AbstractWidget widget : screen.children()) {
                    String kind = widget instanceof EditBox box ? "edit box [" + box.getValue() + "]" : widget instanceof Button ? "button" : "widget";
                    System.out.println("    " + kind + ": " + widget.getMessage().getString() + (widget.active ? "" : " (inactive)"));
                }
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                screen.extractRenderState(graphics, 0, 0, 0.0F);
                for (GuiGraphicsExtractor.Text text : graphics.texts) if (!text.text().isEmpty()) System.out.println("    text at " + text.x() + " " + text.y() + ": " + text.text());
            }
            case "click" -> {
                boolean handled = screen().mouseClicked(new MouseButtonEvent(Double.parseDouble(w[1]), Double.parseDouble(w[2]), new MouseButtonInfo(0, 0)), false);
                System.out.println("  click " + (handled ? "handled" : "hit nothing"));
            }
            case "press" -> {
                String label = after(line, 1).trim();
                boolean numbered = w.length > 2 && w[w.length - 1].matches("\\d+");
                if (numbered) label = label.substring(0, label.lastIndexOf(' ')).trim();
                ((Button) widget(label, Button.class, numbered ? Integer.parseInt(w[w.length - 1]) : 1)).onPress();
            }
            case "type" -> {
                EditBox box = null;
                String rest = after(line, 1).trim();
                for (AbstractWidget widget : screen().children())
                    if (widget instanceof EditBox edit && rest.startsWith(edit.getMessage().getString() + " ")) box = edit;
                if (box == null) throw new IllegalArgumentException("no edit box labelled like " + rest);
                box.setValue(rest.substring(box.getMessage().getString().length() + 1));
            }
            default -> System.out.println("  host: unknown line kind " + w[0]);
        }
    }

    private static void becomeClient(ServerPlayer player) {
        Minecraft.getInstance().setConnection(new ClientPacketListener(player));
        Minecraft.getInstance().setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    private static Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("no screen open");
        return screen;
    }

    /** The n-th widget of that kind with that label, counting from 1. */
    private static AbstractWidget widget(String label, Class<?> kind, int n) {
        for (AbstractWidget widget : List.copyOf(screen().children()))
            if (kind.isInstance(widget) && (widget.getMessage().getString().equalsIgnoreCase(label) || widget.getMessage().getString().toLowerCase().startsWith(label.toLowerCase() + ":")) && --n == 0) return widget;
        throw new IllegalArgumentException("no such " + kind.getSimpleName() + " labelled " + label);
    }

    /** The line after its first n words, with trailing spaces kept (they matter to suggest). */
    private static String after(String line, int n) {
        String rest = line;
        for (int i = 0; i < n; i++) rest = rest.stripLeading().replaceFirst("^\\S+", "");
        return rest.isEmpty() ? rest : rest.substring(1);
    }

    private static CommandSourceStack source(String name) {
        return name.equals("console") ? CommandSourceStack.console(server, text -> System.out.println("  console: " + text)) : CommandSourceStack.of(player(name), server);
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static Entity entity(String name) {
        for (Entity entity : level.getEntities()) if (entity.toString().equalsIgnoreCase(name)) return entity;
        throw new IllegalArgumentException("no entity " + name);
    }

    private static BlockPos pos(String[] w, int from) { return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2])); }

    private static void report() {
        for (String change : level.changes) System.out.println("  world: " + change);
        level.changes.clear();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            List<String> messages = player.messages;
            for (int i = printed.getOrDefault(player, 0); i < messages.size(); i++) System.out.println("  [" + player.getGameProfile().name() + "] " + messages.get(i));
            printed.put(player, messages.size());
        }
    }
}
