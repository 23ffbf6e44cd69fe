/*
 * Builds the Brigadier command tree for protection stones and registers it twice, under the roots
 * "ps" and "protection", along with a standalone "stonehome" command. Every executable node hands
 * its work to run, which resolves the issuer's language, fetches the shared ProtectionManager and
 * turns a thrown ProtectionException into a localized failure with result 0. Subcommands that act
 * on "your" stone get it through current, while info, view and setowner first look up the region
 * at the player's block position. Player actions reply through ok, which sends a translated
 * message and returns 1, and the listing commands return how many entries they printed. Permission
 * checks sit in the requires predicates of the nodes.
 */
package com.mitavex.protectionstones.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mitavex.protectionstones.ProtectionStonesMod;
import com.mitavex.protectionstones.lang.PSLang;
import com.mitavex.protectionstones.lang.PlayerLanguages;
import com.mitavex.protectionstones.network.PSNetwork;
import com.mitavex.protectionstones.permission.PSPermissions;
import com.mitavex.protectionstones.protection.ProtectionBackupInfo;
import com.mitavex.protectionstones.protection.ProtectionException;
import com.mitavex.protectionstones.protection.ProtectionManager;
import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import com.mitavex.protectionstones.registry.ModItems;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static members. The tree, the suggestion provider and the helpers below together make
 * up the whole command surface.
 */
public final class ProtectionCommand {

    /**
     * Suggests the id of each ProtectionStoneType constant for the give command. These are only
     * tab-completion hints: give still checks the typed id through ProtectionStoneType.byId and
     * rejects unknown ones.
     */
    private static final SuggestionProvider<CommandSourceStack> STONE_TYPES = (ctx, builder) ->
            SharedSuggestionProvider.suggest(
                    Arrays.stream(ProtectionStoneType.values()).map(ProtectionStoneType::id), builder);

    /**
     * The private constructor keeps the class from being instantiated, because everything here is
     * reached statically through register.
     */
    private ProtectionCommand() {
    }

    /**
     * Must be called with the server's dispatcher for the commands to exist. root is called once
     * per label, so "ps" and "protection" each get their own freshly built but identical tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(root("ps"));
        dispatcher.register(root("protection"));

        // "stonehome" with no argument passes an empty target to stoneHome. The greedy string
        // takes the rest of the input, spaces included, so names with several words reach
        // teleportToStoneHome whole.
        dispatcher.register(Commands.literal("stonehome")
                .requires(source -> PSPermissions.has(source, PSPermissions.STONEHOME))
                .executes(ctx -> run(ctx, (c, manager) -> stoneHome(c, manager, "")))
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> run(ctx, (c, manager) -> stoneHome(c, manager,
                                StringArgumentType.getString(c, "name")))))
        );
    }

    /**
     * Each then adds one subcommand, and its requires predicate hides and blocks that node for
     * sources that lack the permission. setname, delname, add, remove, members, hide and unhide
     * carry no requires predicate here. The bare label and "help" both run help.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(String label) {
        return Commands.literal(label)
                .executes(ctx -> run(ctx, ProtectionCommand::help))
                .then(Commands.literal("help").executes(ctx -> run(ctx, ProtectionCommand::help)))

                .then(Commands.literal("list")
                        .requires(source -> PSPermissions.has(source, PSPermissions.VIEW))
                        .executes(ctx -> run(ctx, ProtectionCommand::list)))

                // /ps info — ohne Argument: der Stein, auf dem man steht. Sonst: nach Name suchen.
                .then(Commands.literal("info")
                        .requires(source -> PSPermissions.has(source, PSPermissions.VIEW))
                        .executes(ctx -> run(ctx, (c, manager) -> info(c, manager, "")))
                        .then(Commands.argument("target", StringArgumentType.greedyString())
                                .executes(ctx -> run(ctx, (c, manager) -> info(c, manager,
                                        StringArgumentType.getString(c, "target"))))))

                .then(Commands.literal("menu")
                        .requires(source -> PSPermissions.has(source, PSPermissions.VIEW))
                        .executes(ctx -> run(ctx, (c, manager) -> menu(c, manager, "")))
                        .then(Commands.argument("target", StringArgumentType.greedyString())
                                .executes(ctx -> run(ctx, (c, manager) -> menu(c, manager,
                                        StringArgumentType.getString(c, "target"))))))

                .then(Commands.literal("view")
                        .requires(source -> PSPermissions.has(source, PSPermissions.VIEW))
                        .executes(ctx -> run(ctx, ProtectionCommand::view)))

                .then(Commands.literal("tp")
                        .requires(source -> PSPermissions.has(source, PSPermissions.STONEHOME))
                        .then(Commands.argument("target", StringArgumentType.greedyString())
                                .executes(ctx -> run(ctx, (c, manager) -> stoneHome(c, manager,
                                        StringArgumentType.getString(c, "target"))))))
                .then(Commands.literal("sethome")
                        .requires(source -> PSPermissions.has(source, PSPermissions.STONEHOME))
                        .executes(ctx -> run(ctx, (c, manager) -> {
                            ServerPlayer player = c.getSource().getPlayerOrException();
                            ProtectionRegion region = current(player, manager);
                            // Stores the player's current block position as the home of the region
                            // that current picked. The player does not have to stand inside that
                            // region for this call to be made.
                            manager.setHome(player, region.id, player.blockPosition());
                            return ok(player, "msg.home_set");
                        })))
                .then(Commands.literal("clearhome")
                        .requires(source -> PSPermissions.has(source, PSPermissions.STONEHOME))
                        .executes(ctx -> run(ctx, (c, manager) -> {
                            ServerPlayer player = c.getSource().getPlayerOrException();
                            ProtectionRegion region = current(player, manager);
                            manager.clearHome(player, region.id);
                            return ok(player, "msg.home_cleared");
                        })))

                .then(Commands.literal("setname")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> run(ctx, (c, manager) -> {
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    ProtectionRegion region = current(player, manager);
                                    // The raw argument is passed to setPropertyName, and it is
                                    // trimmed only for the echo in the reply. So "  Farm " is
                                    // reported back as "Farm".
                                    String name = StringArgumentType.getString(c, "name");
                                    manager.setPropertyName(player, region.id, name);
                                    return ok(player, "msg.name_set", name.trim());
                                }))))
                .then(Commands.literal("delname")
                        .executes(ctx -> run(ctx, (c, manager) -> {
                            ServerPlayer player = c.getSource().getPlayerOrException();
                            ProtectionRegion region = current(player, manager);
                            manager.clearPropertyName(player, region.id);
                            return ok(player, "msg.name_cleared");
                        })))

                .then(Commands.literal("add")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> run(ctx, (c, manager) -> {
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    ProtectionRegion region = current(player, manager);
                                    // EntityArgument.player resolves only online players, and a
                                    // selector that matches none fails with a
                                    // CommandSyntaxException before this line runs. remove, by
                                    // contrast, takes a plain word, so it can name members who are
                                    // offline.
                                    ServerPlayer member = EntityArgument.getPlayer(c, "player");
                                    // The reply uses the string that addMember returns rather than
                                    // the typed name, so it reflects whatever name the manager
                                    // actually stored.
                                    String added = manager.addMember(player, region.id, member.getGameProfile().name());
                                    return ok(player, "msg.member_added", added);
                                }))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> run(ctx, (c, manager) -> {
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    ProtectionRegion region = current(player, manager);
                                    // The typed name goes to removeMember unchanged, and the reply
                                    // shows the name the manager returns.
                                    String removed = manager.removeMember(player, region.id,
                                            StringArgumentType.getString(c, "player"));
                                    return ok(player, "msg.member_removed", removed);
                                }))))
                .then(Commands.literal("members")
                        .executes(ctx -> run(ctx, (c, manager) -> {
                            ServerPlayer player = c.getSource().getPlayerOrException();
                            ProtectionRegion region = current(player, manager);
                            List<String> names = manager.memberNames(region);
                            // Sends the member count together with a comma-separated list. An
                            // empty list shows "-", so a stone with no members replies with 0 and
                            // "-".
                            return ok(player, "msg.members_list", names.size(),
                                    names.isEmpty() ? "-" : String.join(", ", names));
                        })))

                // /ps hide [name] | /ps unhide [name]
                .then(Commands.literal("hide")
                        .executes(ctx -> run(ctx, (c, manager) -> hide(c, manager, "", true)))
                        .then(Commands.argument("target", StringArgumentType.greedyString())
                                .executes(ctx -> run(ctx, (c, manager) -> hide(c, manager,
                                        StringArgumentType.getString(c, "target"), true)))))
                .then(Commands.literal("unhide")
                        .executes(ctx -> run(ctx, (c, manager) -> hide(c, manager, "", false)))
                        .then(Commands.argument("target", StringArgumentType.greedyString())
                                .executes(ctx -> run(ctx, (c, manager) -> hide(c, manager,
                                        StringArgumentType.getString(c, "target"), false)))))

                // /ps greeting enter|exit <text> | /ps greeting ... reset
                .then(Commands.literal("greeting")
                        .requires(source -> PSPermissions.has(source, PSPermissions.GREETING))
                        .then(greeting("enter", true))
                        .then(greeting("exit", false)))

                // /ps setowner <player> — standing inside a stone transfers it to the named player.
                .then(Commands.literal("setowner")
                        .requires(source -> PSPermissions.has(source, PSPermissions.SETOWNER))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> run(ctx, (c, manager) -> {
                                    ServerPlayer admin = c.getSource().getPlayerOrException();
                                    ServerPlayer newOwner = EntityArgument.getPlayer(c, "player");
                                    // Unlike current, this looks up the region at the issuer's own
                                    // block position, keyed by the dimension id string. So the
                                    // admin must stand inside the stone to be transferred,
                                    // otherwise msg.stand_inside is thrown.
                                    ProtectionRegion region = manager.regionAt(
                                            admin.level().dimension().identifier().toString(), admin.blockPosition());
                                    if (region == null) {
                                        throw new ProtectionException("msg.stand_inside");
                                    }
                                    // Ownership passes to the resolved online player's entity. The
                                    // reply names that player through the game profile.
                                    manager.transferOwnership(admin, region.id, newOwner);
                                    return ok(admin, "msg.owner_set", newOwner.getGameProfile().name());
                                }))))

                .then(Commands.literal("setrange")
                        .requires(source -> PSPermissions.has(source, PSPermissions.SPAWN_EDIT))
                        .then(Commands.argument("size", IntegerArgumentType.integer(16, 512))
                                .executes(ctx -> run(ctx, (c, manager) -> {
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    ProtectionRegion region = current(player, manager);
                                    // Brigadier has already bounded size to 16..512, so values
                                    // outside that range never reach setRange.
                                    manager.setRange(player, region.id,
                                            IntegerArgumentType.getInteger(c, "size"));
                                    // The region is read back by id after the change, so the reply
                                    // shows the size the manager actually stored. That size is
                                    // passed twice to fill both dimension placeholders, for
                                    // example 32 and 32.
                                    ProtectionRegion resized = manager.regionById(region.id);
                                    return ok(player, "msg.range_set", resized.size(), resized.size());
                                }))))

                .then(Commands.literal("give")
                        .requires(source -> PSPermissions.has(source, PSPermissions.GIVE))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .suggests(STONE_TYPES)
                                        .executes(ctx -> run(ctx, (c, manager) -> give(c, 1)))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> run(ctx, (c, manager) -> give(c,
                                                        IntegerArgumentType.getInteger(c, "count"))))))))

                .then(Commands.literal("listall")
                        .requires(source -> PSPermissions.has(source, PSPermissions.ADMIN))
                        .executes(ctx -> run(ctx, ProtectionCommand::listAll)))

                .then(Commands.literal("backups")
                        .requires(source -> PSPermissions.has(source, PSPermissions.BACKUPS))
                        .executes(ctx -> run(ctx, (c, manager) ->
                                backups(c, manager, c.getSource().getPlayerOrException().getUUID().toString())))
                        .then(Commands.argument("owner", StringArgumentType.word())
                                .requires(source -> PSPermissions.has(source, PSPermissions.RESTORE))
                                .executes(ctx -> run(ctx, (c, manager) -> backups(c, manager,
                                        StringArgumentType.getString(c, "owner"))))))
                .then(Commands.literal("restore")
                        .requires(source -> PSPermissions.has(source, PSPermissions.RESTORE))
                        .then(Commands.argument("owner", StringArgumentType.word())
                                .then(Commands.literal("latest")
                                        .executes(ctx -> run(ctx, (c, manager) -> restore(c, manager, 0))))
                                .then(Commands.argument("copy", IntegerArgumentType.integer(1))
                                        .executes(ctx -> run(ctx, (c, manager) -> restore(c, manager,
                                                IntegerArgumentType.getInteger(c, "copy")))))));
    }

    /**
     * Builds the "enter" or "exit" branch, with the enter flag telling setGreeting which greeting
     * to change. "reset" stores an empty greeting. Typing exactly "reset" matches the literal
     * node, and any other text is taken by the message argument.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> greeting(String when, boolean enter) {
        return Commands.literal(when)
                .then(Commands.literal("reset")
                        .executes(ctx -> run(ctx, (c, manager) -> {
                            ServerPlayer player = c.getSource().getPlayerOrException();
                            ProtectionRegion region = current(player, manager);
                            manager.setGreeting(player, region.id, enter, "");
                            return ok(player, "msg.greeting_reset");
                        })))
                .then(Commands.argument("message", MessageArgument.message())
                        .executes(ctx -> run(ctx, (c, manager) -> {
                            ServerPlayer player = c.getSource().getPlayerOrException();
                            ProtectionRegion region = current(player, manager);
                            // getString flattens the parsed message component to plain text before
                            // it is stored as the greeting.
                            manager.setGreeting(player, region.id, enter,
                                    MessageArgument.getMessage(c, "message").getString());
                            return ok(player, "msg.greeting_set");
                        })));
    }

    // ------------------------------------------------------------------
    // Commands
    // ------------------------------------------------------------------

    @FunctionalInterface
    private interface Action {
        /**
         * The body of a subcommand. It receives the manager that run has already checked for null,
         * so implementations can use it directly.
         */
        int run(CommandContext<CommandSourceStack> context, ProtectionManager manager) throws CommandSyntaxException;
    }

    /**
     * This wrapper is the only place ProtectionException is caught. A CommandSyntaxException, such
     * as getPlayerOrException failing for a console source, propagates to Brigadier, which reports
     * it itself.
     */
    private static int run(CommandContext<CommandSourceStack> context, Action action) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // For sources that are not players, such as the console or command blocks, the issuer is
        // null and PlayerLanguages.of receives null.
        ServerPlayer issuer = source.getEntity() instanceof ServerPlayer player ? player : null;
        String lang = PlayerLanguages.of(issuer);
        ProtectionManager manager = ProtectionStonesMod.protection();
        // The language is resolved before this check so that even the not-ready reply is
        // localized. No action runs until the manager exists.
        if (manager == null) {
            source.sendFailure(Component.literal(PSLang.text(lang, "msg.not_ready")));
            return 0;
        }
        try {
            return action.run(context, manager);
        } catch (ProtectionException exception) {
            // exception.text receives the issuer's language. The failure goes to the source, and 0
            // tells Brigadier the command did not succeed.
            source.sendFailure(Component.literal(exception.text(lang)));
            return 0;
        }
    }

    /** Der Stein, den der Spieler gerade verwaltet. */
    private static ProtectionRegion current(ServerPlayer player, ProtectionManager manager) {
        // The empty name leaves the choice of stone to findManageableRegion. Every caller of
        // current relies on the no_stones exception instead of checking for null itself.
        ProtectionRegion region = manager.findManageableRegion(player, "");
        if (region == null) {
            throw new ProtectionException("msg.no_stones");
        }
        return region;
    }

    /**
     * Returning 1 lets any action end with "return ok(...)" and still report success to Brigadier.
     */
    private static int ok(ServerPlayer player, String key, Object... args) {
        PlayerLanguages.send(player, key, args);
        return 1;
    }

    /**
     * Sends the text as a literal component, with no translation. Callers translate through PSLang
     * first.
     */
    private static void line(CommandSourceStack source, String text) {
        source.sendSystemMessage(Component.literal(text));
    }

    /**
     * Uses the same player-or-null rule as run, for helpers that only receive the context.
     */
    private static String lang(CommandSourceStack source) {
        return PlayerLanguages.of(source.getEntity() instanceof ServerPlayer player ? player : null);
    }

    /**
     * Prints eleven fixed help keys in this order. The admin line is added only when the source
     * also passes the ADMIN check.
     */
    private static int help(CommandContext<CommandSourceStack> c, ProtectionManager manager) {
        String l = lang(c.getSource());
        for (String key : List.of("help.title", "help.place", "help.menu", "help.list", "help.info",
                "help.home", "help.members", "help.name", "help.hide", "help.greeting", "help.view")) {
            line(c.getSource(), PSLang.text(l, key));
        }
        if (PSPermissions.has(c.getSource(), PSPermissions.ADMIN)) {
            line(c.getSource(), PSLang.text(l, "help.admin"));
        }
        return 1;
    }

    /**
     * An empty list throws, so run turns it into msg.no_stones with result 0. Otherwise the result
     * is the number of owned regions, for example 3 for three stones.
     */
    private static int list(CommandContext<CommandSourceStack> c, ProtectionManager manager) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String l = PlayerLanguages.of(player);
        List<ProtectionRegion> regions = manager.listOwnedRegions(player);
        if (regions.isEmpty()) {
            throw new ProtectionException("msg.no_stones");
        }
        line(c.getSource(), PSLang.text(l, "list.header", regions.size()));
        for (ProtectionRegion region : regions) {
            line(c.getSource(), PSLang.text(l, "list.entry", region.propertyName(), region.size(), region.size(),
                    shortDimension(region.dimension), region.x, region.y, region.z));
        }
        return regions.size();
    }

    /**
     * Unlike list, this throws nothing on empty. It prints the header with 0 and returns 0.
     */
    private static int listAll(CommandContext<CommandSourceStack> c, ProtectionManager manager) {
        String l = lang(c.getSource());
        List<ProtectionRegion> regions = manager.listAllRegions();
        line(c.getSource(), PSLang.text(l, "list.all_header", regions.size()));
        for (ProtectionRegion region : regions) {
            line(c.getSource(), PSLang.text(l, "list.all_entry", region.displayName(), region.propertyName(),
                    region.size(), region.size(), shortDimension(region.dimension), region.x, region.y, region.z));
        }
        return regions.size();
    }

    /**
     * Resolves the region in up to two steps. With no target it takes the region at the player's
     * position, and with a target it takes the manageable region of that name. With no target and
     * no region there, it falls back to findOwnedRegion with an empty name. A named target that is
     * not found is reported as not found.
     */
    private static int info(CommandContext<CommandSourceStack> c, ProtectionManager manager, String target) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String l = PlayerLanguages.of(player);
        ProtectionRegion region;
        if (target.isBlank()) {
            region = manager.regionAt(player.level().dimension().identifier().toString(), player.blockPosition());
        } else {
            region = manager.findManageableRegion(player, target);
        }
        if (region == null && target.isBlank()) {
            region = manager.findOwnedRegion(player, "");
        }
        // The error is raised when the lookups fail. Its key depends on whether a target was
        // typed, and the target is passed as the message argument.
        if (region == null) {
            throw new ProtectionException(target.isBlank() ? "msg.no_stones" : "msg.stone_not_found", target);
        }
        String yes = PSLang.text(l, "common.yes");
        String no = PSLang.text(l, "common.no");
        // A negative value means no expiry and prints expiry.never. Any other value is formatted
        // by formatDuration.
        long expires = manager.expiresInMillis(region);
        line(c.getSource(), PSLang.text(l, "info.title", region.propertyName()));
        line(c.getSource(), PSLang.text(l, "info.owner", region.displayName(), region.size(), region.size()));
        line(c.getSource(), PSLang.text(l, "info.position",
                shortDimension(region.dimension), region.x, region.y, region.z));
        // Prints the five flags in a fixed order (break, place, chest, hostile spawn, PvP), each
        // as the localized yes or no.
        line(c.getSource(), PSLang.text(l, "info.flags",
                region.flags.allowBlockBreak ? yes : no,
                region.flags.allowBlockPlace ? yes : no,
                region.flags.allowChestAccess ? yes : no,
                region.flags.allowHostileSpawn ? yes : no,
                region.flags.allowPvp ? yes : no));
        line(c.getSource(), PSLang.text(l, "info.members", manager.memberNames(region).size(),
                expires < 0 ? PSLang.text(l, "expiry.never") : formatDuration(l, expires)));
        return 1;
    }

    private static int menu(CommandContext<CommandSourceStack> c, ProtectionManager manager, String target) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // A stone is found through findManageableRegion and then checked again with canManage.
        // Only if both pass is the menu opened for the player through PSNetwork.
        ProtectionRegion region = manager.findManageableRegion(player, target);
        if (region == null || !manager.canManage(player, region)) {
            throw new ProtectionException(target.isBlank() ? "msg.no_stones" : "msg.stone_not_found", target);
        }
        PSNetwork.openMenu(player, region);
        return 1;
    }

    /**
     * Prefers the region the player stands in and otherwise falls back to an owned stone. It
     * throws stand_inside only when neither exists, then shows the region's border for
     * SHOW_RANGE_SECONDS, as the menu's "show range" does.
     */
    private static int view(CommandContext<CommandSourceStack> c, ProtectionManager manager) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ProtectionRegion region = manager.regionAt(player.level().dimension().identifier().toString(), player.blockPosition());
        if (region == null) {
            region = manager.findOwnedRegion(player, "");
        }
        if (region == null) {
            throw new ProtectionException("msg.stand_inside");
        }
        manager.visualize(player, region, PSNetwork.SHOW_RANGE_SECONDS);
        return ok(player, "msg.showing_border");
    }

    private static int stoneHome(CommandContext<CommandSourceStack> c, ProtectionManager manager, String target) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // The teleport and the choice of stone are left to the manager. The region it returns
        // supplies the name shown in the reply.
        ProtectionRegion region = manager.teleportToStoneHome(player, target);
        return ok(player, "msg.teleported", region.propertyName());
    }

    /**
     * The hidden flag picks between hideStone and unhideStone on the same region lookup. Each
     * sends its own message naming the stone.
     */
    private static int hide(CommandContext<CommandSourceStack> c, ProtectionManager manager, String target, boolean hidden) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ProtectionRegion region = manager.findManageableRegion(player, target);
        if (region == null) {
            throw new ProtectionException(target.isBlank() ? "msg.no_stones" : "msg.stone_not_found", target);
        }
        if (hidden) {
            manager.hideStone(player, region.id);
            return ok(player, "msg.stone_hidden", region.propertyName());
        }
        manager.unhideStone(player, region.id);
        return ok(player, "msg.stone_shown", region.propertyName());
    }

    /**
     * Does not use the manager, which run still requires to be non-null. The reply goes through
     * line to the source instead of ok, because the issuer may be the console, and the result is
     * the number of stones given.
     */
    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        String typeId = StringArgumentType.getString(c, "type");
        ProtectionStoneType type;
        try {
            // byId signals an unknown id with IllegalArgumentException, which is rethrown as a
            // ProtectionException so that run reports a localized msg.unknown_type.
            type = ProtectionStoneType.byId(typeId);
        } catch (IllegalArgumentException exception) {
            throw new ProtectionException("msg.unknown_type", typeId);
        }
        ItemStack stack = new ItemStack(ModItems.protectionStone(type), count);
        // If the inventory reports that it could not take the stack, the stack is dropped at the
        // target player instead.
        if (!target.getInventory().add(stack)) {
            target.drop(stack, false, Prediction.SERVER_ONLY);
        }
        line(c.getSource(), PSLang.text(lang(c.getSource()), "msg.given", count, type.id(), target.getGameProfile().name()));
        return count;
    }

    /**
     * The bare form lists the issuer's own backups, passing their UUID string as owner. The form
     * with an owner argument also needs RESTORE. An empty list throws msg.no_backups. Otherwise
     * the result is the backup count.
     */
    private static int backups(CommandContext<CommandSourceStack> c, ProtectionManager manager, String owner) {
        String l = lang(c.getSource());
        List<ProtectionBackupInfo> backups = manager.listBackups(owner);
        if (backups.isEmpty()) {
            throw new ProtectionException("msg.no_backups", owner);
        }
        line(c.getSource(), PSLang.text(l, "backups.header", backups.size(),
                ProtectionManager.formatBytes(manager.backupUsageBytes(owner))));
        for (ProtectionBackupInfo backup : backups) {
            // Each entry shows the index, creation time, name, reason and size. restorable picks
            // the label backup.full or backup.meta.
            line(c.getSource(), PSLang.text(l, "backups.entry", backup.index, backup.createdAt,
                    backup.propertyName, backup.reason,
                    PSLang.text(l, backup.restorable ? "backup.full" : "backup.meta"),
                    ProtectionManager.formatBytes(backup.fileSizeBytes)));
        }
        return backups.size();
    }

    /**
     * The latest form passes 0, and integer(1) keeps an explicit copy at 1 or more, so a value of
     * 0 or less always means "latest". For example, "restore Bob latest" gives 0, the latest
     * backup's index (say 3) is looked up, and restoreBackup runs with index 3.
     */
    private static int restore(CommandContext<CommandSourceStack> c, ProtectionManager manager, int number) throws CommandSyntaxException {
        ServerPlayer admin = c.getSource().getPlayerOrException();
        String owner = StringArgumentType.getString(c, "owner");
        int index = number;
        if (index <= 0) {
            ProtectionBackupInfo latest = manager.latestBackup(owner);
            if (latest == null) {
                throw new ProtectionException("msg.no_backups", owner);
            }
            index = latest.index;
        }
        manager.restoreBackup(admin, owner, index);
        return ok(admin, "msg.restored");
    }

    private static String shortDimension(String dimension) {
        // Cuts at the first colon, so "minecraft:the_nether" becomes "the_nether". A name without
        // a colon is returned unchanged, and null becomes the string "null" through
        // String.valueOf.
        int colon = dimension == null ? -1 : dimension.indexOf(':');
        return colon >= 0 ? dimension.substring(colon + 1) : String.valueOf(dimension);
    }

    /**
     * Used by info, and public so that other code can reuse it. It expects a non-negative value,
     * and info handles negative values itself before calling it.
     */
    public static String formatDuration(String lang, long millis) {
        // The units are derived by integer division with remainders. For 90,000,000 ms: days 1,
        // hours 25 % 24 = 1, minutes 1500 % 60 = 0. For 5,400,000 ms: days 0, hours 1, minutes 30.
        long days = millis / 86_400_000L;
        long hours = (millis / 3_600_000L) % 24L;
        long minutes = (millis / 60_000L) % 60L;
        // From one full day upward the minutes are dropped and days and hours are shown. Below one
        // day, hours and minutes are shown, so anything under a minute prints as 0 hours 0
        // minutes.
        if (days > 0) {
            return PSLang.text(lang, "time.days_hours", days, hours);
        }
        return PSLang.text(lang, "time.hours_minutes", hours, minutes);
    }
}
