/*
 * Keeps the server's protection regions in memory, saves them to a JSON file, and handles all
 * lookups, permission checks and edits for them. Command handlers call the public methods, which
 * validate the request, throw ProtectionException with a language key when it fails, change the
 * live region and then call save() at once. Tick hooks use the same shared region list for enter
 * and exit greetings, expiry purges and border particles. A per-owner folder of gzip backups is
 * written, listed, pruned to a quota and restored block by block. Every public method is
 * synchronized on the manager, so the list, the player maps and the visual sessions change under
 * one lock.
 */
package com.mitavex.protectionstones.protection;

import com.mitavex.protectionstones.ProtectionStonesMod;
import com.mitavex.protectionstones.config.PSConfig;
import com.mitavex.protectionstones.lang.PSLang;
import com.mitavex.protectionstones.network.ProtectionViewPayload;
import com.mitavex.protectionstones.permission.PSPermissions;
import com.mitavex.protectionstones.registry.ModBlocks;
import com.mitavex.protectionstones.util.AuditLogger;
import com.mitavex.protectionstones.util.JsonFiles;
import com.mitavex.protectionstones.util.PSPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * The private helpers are not synchronized themselves. They rely on the lock that their
 * synchronized public callers already hold.
 */
public class ProtectionManager {
    /**
     * pruneOwnerBackups never deletes any of this many newest backup files, even when the owner is
     * over quota.
     */
    private static final int MIN_BACKUPS_TO_KEEP = 5;
    /**
     * Cap on non-air blocks captured in one snapshot. Reaching it discards the scan and turns the
     * backup into a metadata-only one.
     */
    private static final int MAX_FULL_BACKUP_BLOCKS = 200_000;
    /**
     * Bounds for the size of stone types with an editable range. normalizeSpawnStoneSize also
     * rounds odd sizes up to an even number.
     */
    private static final int MIN_SPAWN_STONE_SIZE = 16;
    private static final int MAX_SPAWN_STONE_SIZE = 512;
    /**
     * Range that normalizeSpawnSpeedLevel clamps spawn speed levels to. For example, 9 becomes 5
     * and -1 becomes 0.
     */
    private static final int MIN_SPAWN_SPEED_LEVEL = 0;
    private static final int MAX_SPAWN_SPEED_LEVEL = 5;
    /**
     * Names and greetings longer than these limits are cut to length rather than rejected.
     */
    private static final int MAX_NAME_LENGTH = 48;
    private static final int MAX_GREETING_LENGTH = 120;
    /**
     * Values stored in a backup's snapshotMode. infoFrom reads a missing or blank mode as
     * SNAPSHOT_FULL.
     */
    private static final String SNAPSHOT_FULL = "full";
    private static final String SNAPSHOT_METADATA_ONLY = "metadata_only";

    /**
     * List order matters: regionAt returns the first containing region, and resolveOwnedRegion
     * with a blank query picks the owner's last entry. New regions are appended at the end, and
     * load keeps the file's order.
     */
    private final List<ProtectionRegion> regions = new ArrayList<>();
    /**
     * Last region id seen for each player, with "" meaning outside every region.
     * handlePlayerRegionTick compares against it to detect crossings, and forgetPlayer drops the
     * entry.
     */
    private final Map<UUID, String> lastRegionByPlayer = new HashMap<>();
    /**
     * Server tick count from which each player may use the stone home again. It is held only in
     * memory and is not written by save().
     */
    private final Map<UUID, Long> stoneHomeCooldowns = new HashMap<>();
    /**
     * visualize keeps at most one session per region id by replacing any older session for the
     * same region.
     */
    private final List<ProtectionVisualSession> visualSessions = new ArrayList<>();
    private boolean dirty;

    /**
     * Replaces the list with the stored regions. Entries without an id, owner, dimension or known
     * stone type are dropped, and the rest are repaired by normalizeRegion.
     */
    public synchronized void load() {
        ProtectionRegionStore store = JsonFiles.read(PSPaths.stonesFile(), ProtectionRegionStore.class, new ProtectionRegionStore());
        // Cleared first, so a reload replaces the list instead of adding to it.
        regions.clear();
        boolean changed = false;
        if (store.regions != null) {
            for (ProtectionRegion region : store.regions) {
                // The type is checked before normalizeRegion, which calls region.type(). Skipping
                // an entry counts as a change, so the rewrite leaves it out of the file.
                if (region == null || region.id == null || region.ownerUuid == null || region.dimension == null || !knownType(region.stoneType)) {
                    changed = true;
                    continue;
                }
                changed |= normalizeRegion(region);
                regions.add(region);
            }
        }
        // The file is rewritten only when something was dropped or repaired, so an untouched file
        // is not written back.
        if (changed) save();
    }

    /**
     * Wraps a new ArrayList of the live regions in a store and writes it with
     * JsonFiles.writeAtomic. Only the list is copied; the region objects are the live ones.
     */
    public synchronized void save() {
        ProtectionRegionStore store = new ProtectionRegionStore();
        store.regions = new ArrayList<>(regions);
        JsonFiles.writeAtomic(PSPaths.stonesFile(), store);
        dirty = false;
    }

    /**
     * Counts every region, spawn stones included.
     */
    public synchronized int regionCount() { return regions.size(); }

    /**
     * Linear scan in list order. When regions overlap, which config can allow for a single owner,
     * the earlier-added region is returned.
     */
    public synchronized ProtectionRegion regionAt(String dimension, BlockPos pos) {
        for (ProtectionRegion region : regions) {
            if (region.dimension.equals(dimension) && region.contains(pos)) return region;
        }
        return null;
    }

    /**
     * Matches only the exact stone coordinates, not the region bounds. It finds the region whose
     * stone sits at pos.
     */
    public synchronized ProtectionRegion regionByAnchor(String dimension, BlockPos pos) {
        for (ProtectionRegion region : regions) {
            if (region.dimension.equals(dimension) && region.x == pos.getX() && region.y == pos.getY() && region.z == pos.getZ()) return region;
        }
        return null;
    }

    public synchronized ProtectionRegion regionById(String id) {
        for (ProtectionRegion region : regions) if (region.id.equals(id)) return region;
        return null;
    }

    /**
     * Spawn stones are left out, so they never count towards maxStonesPerPlayer in
     * tryCreateRegion.
     */
    public synchronized int ownedCount(UUID ownerUuid) {
        String owner = ownerUuid.toString();
        int count = 0;
        for (ProtectionRegion region : regions) if (owner.equals(region.ownerUuid) && !region.isSpawnStone()) count++;
        return count;
    }

    /**
     * Sorted case-insensitively by property name, with the id breaking ties. Results are
     * copyRegion copies, whose member lists are new ArrayLists but whose flags object is the live
     * one.
     */
    public synchronized List<ProtectionRegion> listOwnedRegions(ServerPlayer player) {
        return regions.stream()
                .filter(region -> player.getUUID().toString().equals(region.ownerUuid))
                .sorted(Comparator.comparing(ProtectionRegion::propertyName, String.CASE_INSENSITIVE_ORDER).thenComparing(region -> region.id))
                .map(this::copyRegion)
                .toList();
    }

    /**
     * Sorted by displayName, then by propertyName, both case-insensitively. Results are copies, as
     * in listOwnedRegions.
     */
    public synchronized List<ProtectionRegion> listAllRegions() {
        return regions.stream()
                .sorted(Comparator.comparing(ProtectionRegion::displayName, String.CASE_INSENSITIVE_ORDER).thenComparing(ProtectionRegion::propertyName, String.CASE_INSENSITIVE_ORDER))
                .map(this::copyRegion)
                .toList();
    }

    public synchronized ProtectionRegion findOwnedRegion(ServerPlayer player, String propertyName) {
        return resolveOwnedRegion(player.getUUID().toString(), propertyName);
    }

    /**
     * With a blank name, it returns the region at the player's position if they may manage it, and
     * otherwise their last owned region. With a name, admins search every region first and fall
     * back to their own.
     */
    public synchronized ProtectionRegion findManageableRegion(ServerPlayer player, String propertyName) {
        String requestedName = propertyName == null ? "" : propertyName.trim();
        if (requestedName.isBlank()) {
            ProtectionRegion current = regionAt(player.level().dimension().identifier().toString(), player.blockPosition());
            if (current != null && canManage(player, current)) return current;
            return resolveOwnedRegion(player.getUUID().toString(), "");
        }

        if (isAdmin(player)) {
            // resolveAnyRegion can throw msg.ambiguous here, and then the owned-region fallback is
            // not reached.
            ProtectionRegion global = resolveAnyRegion(requestedName);
            if (global != null) return global;
        }
        return resolveOwnedRegion(player.getUUID().toString(), requestedName);
    }

    public synchronized boolean isOwner(Player player, ProtectionRegion region) {
        return player.getUUID().toString().equals(region.ownerUuid);
    }

    public synchronized boolean isAdmin(ServerPlayer player) {
        return PSPermissions.has(player, PSPermissions.ADMIN);
    }

    /**
     * Owners always pass. Anyone else must be a ServerPlayer with admin rights, or hold SPAWN_EDIT
     * for a spawn stone.
     */
    public synchronized boolean canManage(Player player, ProtectionRegion region) {
        if (isOwner(player, region)) return true;
        return player instanceof ServerPlayer serverPlayer && (isAdmin(serverPlayer) || region.isSpawnStone() && PSPermissions.has(serverPlayer, PSPermissions.SPAWN_EDIT));
    }

    /**
     * Adds listed members on top of managers. Null member entries are skipped.
     */
    public synchronized boolean canWork(Player player, ProtectionRegion region) {
        if (canManage(player, region)) return true;
        String uuid = player.getUUID().toString();
        for (ProtectionMember member : region.members) if (member != null && uuid.equals(member.uuid)) return true;
        return false;
    }

    /**
     * Gives the same answer as canWork.
     */
    public synchronized boolean canModifyBlocks(Player player, ProtectionRegion region) {
        return canWork(player, region);
    }

    /**
     * Does not go through canManage. It allows the owner, BREAKSTONE holders, and SPAWN_EDIT
     * holders on spawn stones only.
     */
    public synchronized boolean canBreakProtectionStone(ServerPlayer player, ProtectionRegion region) {
        return isOwner(player, region) || PSPermissions.has(player, PSPermissions.BREAKSTONE) || region.isSpawnStone() && PSPermissions.has(player, PSPermissions.SPAWN_EDIT);
    }

    /**
     * Checks the stone limit, builds the candidate, checks overlap, then appends and saves. For
     * example, with maxStonesPerPlayer 3 and three non-spawn stones already owned, it throws
     * msg.limit_reached. A limit of 0 or less means no limit, and spawn stones and BYPASS_LIMIT
     * holders skip the check.
     */
    public synchronized ProtectionRegion tryCreateRegion(ServerPlayer player, ServerLevel level, BlockPos pos, ProtectionStoneType type) {
        int maxStones = PSConfig.maxStonesPerPlayer();
        if (!type.isSpawnStone() && maxStones > 0 && !PSPermissions.has(player, PSPermissions.BYPASS_LIMIT) && ownedCount(player.getUUID()) >= maxStones) {
            throw new ProtectionException("msg.limit_reached", maxStones);
        }

        ProtectionRegion candidate = newRegion(player, level, pos, type);
        // The candidate is not in the list yet, so no id is ignored. The placer's UUID lets config
        // allow overlap with their own regions.
        ProtectionRegion conflict = conflictingRegion(candidate, player.getUUID().toString(), null);
        if (conflict != null) {
            throw overlapException(conflict, candidate);
        }

        // The region is added only after every check passes, so a thrown exception leaves the list
        // and the file unchanged.
        regions.add(candidate);
        save();
        AuditLogger.log("place player=" + player.getGameProfile().name() + " type=" + type.id() + " dim=" + candidate.dimension + " pos=" + pos.toShortString());
        return candidate;
    }

    /**
     * Does nothing when no region is anchored at pos. The permission check throws before anything
     * is removed, and the owner's backups are left in place.
     */
    public synchronized void removeRegion(ServerPlayer player, ServerLevel level, BlockPos pos) {
        ProtectionRegion region = regionByAnchor(level.dimension().identifier().toString(), pos);
        if (region == null) return;
        if (!canBreakProtectionStone(player, region)) throw new ProtectionException("msg.belongs_to", region.displayName());
        regions.remove(region);
        save();
        AuditLogger.log("remove player=" + player.getGameProfile().name() + " owner=" + region.displayName() + " pos=" + pos.toShortString());
    }

    /**
     * Needs SETOWNER whatever the executor's manage rights. It resets the activity time so expiry
     * counts from the transfer, and it recomputes the expiry bypass for the new owner.
     */
    public synchronized void transferOwnership(ServerPlayer executor, String regionId, ServerPlayer target) {
        if (!PSPermissions.has(executor, PSPermissions.SETOWNER)) throw new ProtectionException("msg.only_admin_transfer");
        ProtectionRegion region = requireRegion(regionId);
        String oldOwnerName = region.ownerName;
        region.ownerUuid = target.getUUID().toString();
        region.ownerName = target.getGameProfile().name();
        // Runs after ownerUuid is updated, so it removes the new owner from the member list.
        region.members.removeIf(member -> member != null && region.ownerUuid.equals(member.uuid));
        region.lastOwnerSeenAtEpochMillis = System.currentTimeMillis();
        region.expiryBypass = region.isSpawnStone() || PSPermissions.has(target, PSPermissions.NO_EXPIRY);
        save();
        // Only the new owner's folder is pruned. Earlier backups of this region stay in the
        // previous owner's folder, because writeBackup files by the owner at backup time.
        pruneOwnerBackups(target.getUUID());
        AuditLogger.log("transfer admin=" + executor.getGameProfile().name() + " from=" + oldOwnerName + " to=" + region.ownerName + " region=" + region.id);
    }

    /**
     * Trims the name, and onlinePlayer resolves it case-insensitively among online players.
     * Offline targets throw msg.player_offline.
     */
    public synchronized void transferOwnership(ServerPlayer executor, String regionId, String targetName) {
        String cleanName = targetName == null ? "" : targetName.trim();
        if (cleanName.isBlank()) throw new ProtectionException("msg.player_name_empty");
        transferOwnership(executor, regionId, onlinePlayer(executor, cleanName));
    }

    /**
     * Spawn stones keep their build, chest and hostile-player-damage flags fixed, and
     * normalizeRegion also forces break, place and chest on load. The damage, fall, regeneration
     * and healing options exist only for spawn stones. Any other toggle goes to the default branch
     * and throws msg.unknown_action.
     */
    public synchronized void toggleFlag(ServerPlayer player, String regionId, ProtectionToggle toggle) {
        ProtectionRegion region = requireManageable(player, regionId);
        if (region.isSpawnStone() && (
                toggle == ProtectionToggle.BLOCK_BREAK
                        || toggle == ProtectionToggle.BLOCK_PLACE
                        || toggle == ProtectionToggle.CHEST_ACCESS
                        || toggle == ProtectionToggle.HOSTILE_PLAYER_DAMAGE)) {
            throw new ProtectionException("msg.spawn_flag_locked");
        }
        if (!region.isSpawnStone() && (
                toggle == ProtectionToggle.DAMAGE
                        || toggle == ProtectionToggle.FALL_DAMAGE
                        || toggle == ProtectionToggle.PERSISTENT_REGEN
                        || toggle == ProtectionToggle.SOFT_HEALING)) {
            throw new ProtectionException("msg.spawn_only_option");
        }
        switch (toggle) {
            case BLOCK_BREAK -> region.flags.allowBlockBreak = !region.flags.allowBlockBreak;
            case BLOCK_PLACE -> region.flags.allowBlockPlace = !region.flags.allowBlockPlace;
            case CHEST_ACCESS -> region.flags.allowChestAccess = !region.flags.allowChestAccess;
            case HOSTILE_SPAWN -> region.flags.allowHostileSpawn = !region.flags.allowHostileSpawn;
            case PVP -> region.flags.allowPvp = !region.flags.allowPvp;
            case DAMAGE -> region.flags.allowDamage = !region.flags.allowDamage;
            case FALL_DAMAGE -> region.flags.allowFallDamage = !region.flags.allowFallDamage;
            case HOSTILE_PLAYER_DAMAGE -> region.flags.allowHostilePlayerDamage = !region.flags.allowHostilePlayerDamage;
            case PERSISTENT_REGEN -> region.flags.persistentRegeneration = !region.flags.persistentRegeneration;
            case SOFT_HEALING -> region.flags.softHealing = !region.flags.softHealing;
            default -> throw new ProtectionException("msg.unknown_action");
        }
        save();
    }

    /**
     * Only types with editableRange can be resized. The size is normalized, then an overlap check
     * and a home check run on a preview, and the live region changes only if both pass. For
     * example, 17 becomes 18, 600 becomes 512, and 5 becomes 16.
     */
    public synchronized void setRange(ServerPlayer player, String regionId, int newSize) {
        ProtectionRegion region = requireManageable(player, regionId);
        if (!region.type().editableRange()) throw new ProtectionException("msg.range_spawn_only");
        int normalized = normalizeSpawnStoneSize(newSize);
        // The preview keeps the live region untouched while checking. The copy shares the flags
        // object, but only customSize is set on it.
        ProtectionRegion preview = copyRegion(region);
        preview.customSize = normalized;
        // Passes its own id so the region does not count as overlapping itself.
        ProtectionRegion conflict = conflictingRegion(preview, region.ownerUuid, region.id);
        if (conflict != null) throw overlapException(conflict, preview);
        // A custom home that would fall outside the new bounds blocks the resize instead of being
        // cleared.
        if (region.customHomeSet && !preview.contains(new BlockPos(region.homeX, region.homeY, region.homeZ))) {
            throw new ProtectionException("msg.home_outside_range");
        }
        region.customSize = normalized;
        save();
        AuditLogger.log("setrange player=" + player.getGameProfile().name() + " region=" + region.id + " size=" + normalized);
    }

    public synchronized void setSpawnSpeedLevel(ServerPlayer player, String regionId, int level) {
        ProtectionRegion region = requireManageable(player, regionId);
        // The guard here is isSpawnStone, not editableRange as in setRange.
        if (!region.isSpawnStone()) throw new ProtectionException("msg.spawn_only_option");
        region.spawnSpeedLevel = normalizeSpawnSpeedLevel(level);
        save();
    }

    /**
     * Text is trimmed and cut to 120 characters. An empty result makes greeting() fall back to the
     * language default.
     */
    public synchronized void setGreeting(ServerPlayer player, String regionId, boolean enter, String text) {
        ProtectionRegion region = requireManageable(player, regionId);
        String clean = text == null ? "" : text.trim();
        if (clean.length() > MAX_GREETING_LENGTH) clean = clean.substring(0, MAX_GREETING_LENGTH);
        if (enter) region.enterGreeting = clean;
        else region.exitGreeting = clean;
        save();
    }

    /**
     * The name is trimmed, blank names are rejected, and the name is cut to 48 characters before
     * the uniqueness check, so the stored form is what gets compared.
     */
    public synchronized void setPropertyName(ServerPlayer player, String regionId, String text) {
        ProtectionRegion region = requireManageable(player, regionId);
        String clean = text == null ? "" : text.trim();
        if (clean.isBlank()) throw new ProtectionException("msg.name_empty");
        if (clean.length() > MAX_NAME_LENGTH) clean = clean.substring(0, MAX_NAME_LENGTH);
        ensureUniquePropertyName(region.ownerUuid, region.id, clean);
        region.customName = clean;
        save();
    }

    /**
     * Sets the same empty string that normalizeRegion uses for a missing name. No uniqueness check
     * is needed.
     */
    public synchronized void clearPropertyName(ServerPlayer player, String regionId) {
        ProtectionRegion region = requireManageable(player, regionId);
        region.customName = "";
        save();
    }

    /**
     * The new member must be online so their UUID is known. The owner and existing members,
     * matched by UUID, are rejected. It returns the profile name as the server has it, not as
     * typed.
     */
    public synchronized String addMember(ServerPlayer owner, String regionId, String name) {
        ProtectionRegion region = requireManageable(owner, regionId);
        String cleanName = name == null ? "" : name.trim();
        if (cleanName.isBlank()) throw new ProtectionException("msg.player_name_empty");
        ServerPlayer target = onlinePlayer(owner, cleanName);
        if (target.getUUID().toString().equals(region.ownerUuid)) throw new ProtectionException("msg.member_is_owner");
        for (ProtectionMember member : region.members) {
            if (member != null && target.getUUID().toString().equals(member.uuid)) {
                throw new ProtectionException("msg.member_already", target.getGameProfile().name());
            }
        }
        region.members.add(new ProtectionMember(target.getUUID().toString(), target.getGameProfile().name()));
        save();
        AuditLogger.log("addmember by=" + owner.getGameProfile().name() + " member=" + target.getGameProfile().name() + " region=" + region.id);
        return target.getGameProfile().name();
    }

    /**
     * Matches stored member names case-insensitively, so offline members can be removed. Every
     * entry with that name is removed, and touchOwnerActivity keeps stored names current on login.
     */
    public synchronized String removeMember(ServerPlayer owner, String regionId, String name) {
        ProtectionRegion region = requireManageable(owner, regionId);
        String cleanName = name == null ? "" : name.trim();
        if (cleanName.isBlank()) throw new ProtectionException("msg.player_name_empty");
        boolean removed = region.members.removeIf(member -> member != null && member.name != null && member.name.equalsIgnoreCase(cleanName));
        if (!removed) throw new ProtectionException("msg.member_not_found", cleanName);
        save();
        AuditLogger.log("removemember by=" + owner.getGameProfile().name() + " member=" + cleanName + " region=" + region.id);
        return cleanName;
    }

    /**
     * Builds a new list without null or blank names, sorted case-insensitively.
     */
    public synchronized List<String> memberNames(ProtectionRegion region) {
        List<String> names = new ArrayList<>();
        for (ProtectionMember member : region.members) {
            if (member != null && member.name != null && !member.name.isBlank()) names.add(member.name);
        }
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    /**
     * The dimension check uses the player's current level, while pos is checked against the region
     * bounds. Both must pass.
     */
    public synchronized void setHome(ServerPlayer player, String regionId, BlockPos pos) {
        ProtectionRegion region = requireManageable(player, regionId);
        String currentDimension = player.level().dimension().identifier().toString();
        if (!region.dimension.equals(currentDimension) || !region.contains(pos)) throw new ProtectionException("msg.home_must_be_inside");
        region.customHomeSet = true;
        region.homeX = pos.getX();
        region.homeY = pos.getY();
        region.homeZ = pos.getZ();
        save();
    }

    /**
     * Resets the home to the same state normalizeRegion uses when a stored home lies outside the
     * region.
     */
    public synchronized void clearHome(ServerPlayer player, String regionId) {
        ProtectionRegion region = requireManageable(player, regionId);
        region.customHomeSet = false;
        region.homeX = 0;
        region.homeY = 0;
        region.homeZ = 0;
        save();
    }

    /**
     * The anchor must hold this region's stone type or be air. Any other block fails with
     * msg.anchor_other_stone or msg.anchor_occupied. The level comes from the region's dimension,
     * not the player's, and throws if it is not loaded.
     */
    public synchronized void hideStone(ServerPlayer player, String regionId) {
        ProtectionRegion region = requireManageable(player, regionId);
        if (region.hiddenStone) throw new ProtectionException("msg.already_hidden");

        ServerLevel level = resolveRegionLevel(player.level().getServer(), region);
        BlockPos pos = region.pos();
        BlockState anchorState = level.getBlockState(pos);
        ProtectionStoneType anchorType = ModBlocks.typeFor(anchorState.getBlock());
        if (anchorType != null && anchorType != region.type()) {
            throw new ProtectionException("msg.anchor_other_stone");
        }
        if (anchorType == null && !anchorState.isAir()) {
            throw new ProtectionException("msg.anchor_occupied");
        }

        // An anchor that is already air is still marked hidden without touching the world.
        if (anchorType != null) {
            level.removeBlock(pos, false);
        }

        region.hiddenStone = true;
        save();
        AuditLogger.log("hide player=" + player.getGameProfile().name() + " region=" + region.id);
    }

    /**
     * Mirror of hideStone. The stone's default block state is placed only when the anchor is air,
     * and a matching stone already there is just marked visible.
     */
    public synchronized void unhideStone(ServerPlayer player, String regionId) {
        ProtectionRegion region = requireManageable(player, regionId);
        if (!region.hiddenStone) throw new ProtectionException("msg.already_visible");

        ServerLevel level = resolveRegionLevel(player.level().getServer(), region);
        BlockPos pos = region.pos();
        BlockState anchorState = level.getBlockState(pos);
        ProtectionStoneType anchorType = ModBlocks.typeFor(anchorState.getBlock());
        if (anchorType != null && anchorType != region.type()) {
            throw new ProtectionException("msg.anchor_other_stone");
        }
        if (anchorType == null && !anchorState.isAir()) {
            throw new ProtectionException("msg.anchor_occupied");
        }

        if (anchorType == null) {
            level.setBlockAndUpdate(pos, ModBlocks.protectionBlock(region.type()).defaultBlockState());
        }

        region.hiddenStone = false;
        save();
        AuditLogger.log("unhide player=" + player.getGameProfile().name() + " region=" + region.id);
    }

    /**
     * Backup fields stay empty unless the viewer is an admin and backups are enabled. The range is
     * shown as editable only to managers of a type with editableRange.
     */
    public synchronized ProtectionViewPayload createPayload(ServerPlayer viewer, ProtectionRegion region, String languageCode) {
        boolean manager = canManage(viewer, region);
        boolean admin = isAdmin(viewer);
        String backupUsage = "";
        String latestBackupAt = "";
        boolean latestBackupRestorable = false;
        if (admin && PSConfig.backupsEnabled()) {
            backupUsage = formatBytes(backupUsageBytes(region.ownerUuid)) + " / " + formatBytes(PSConfig.backupQuotaBytes());
            ProtectionBackupInfo latest = latestBackupForRegion(region.id);
            if (latest != null) {
                // Reformats the ISO instant for display. For example, a time part of 12:30:05.123Z
                // becomes 12:30:05 UTC. The last replace covers instants printed without a
                // fraction.
                latestBackupAt = latest.createdAt == null ? "" : latest.createdAt.replace('T', ' ').replaceAll("\\.\\d+Z$", " UTC").replace("Z", " UTC");
                latestBackupRestorable = latest.restorable;
            }
        }
        return new ProtectionViewPayload(
                languageCode,
                region.id,
                region.displayName(),
                region.propertyName(),
                region.hasCustomName() ? region.customName : "",
                region.dimension,
                region.x,
                region.y,
                region.z,
                region.type(),
                region.size(),
                region.spawnSpeedLevel,
                region.isSpawnStone(),
                region.type().editableRange() && manager,
                region.flags.allowBlockBreak,
                region.flags.allowBlockPlace,
                region.flags.allowChestAccess,
                region.flags.allowHostileSpawn,
                region.flags.allowPvp,
                region.flags.allowDamage,
                region.flags.allowFallDamage,
                region.flags.allowHostilePlayerDamage,
                region.flags.persistentRegeneration,
                region.flags.softHealing,
                region.enterGreeting == null ? "" : region.enterGreeting,
                region.exitGreeting == null ? "" : region.exitGreeting,
                memberNames(region),
                expiresInMillis(region),
                region.homeCoordinates(),
                region.customHomeSet,
                region.hiddenStone,
                manager,
                admin,
                backupUsage,
                latestBackupAt,
                latestBackupRestorable
        );
    }

    /**
     * Returns -1 when expiry is off (timeout 0 or less) or the region bypasses it. Otherwise it
     * returns the milliseconds left, floored at 0. For example, timeout 1000, last seen 5000 and
     * now 5400 give 600; now 7000 gives 0.
     */
    public synchronized long expiresInMillis(ProtectionRegion region) {
        long timeout = PSConfig.inactiveExpiryMillis();
        if (timeout <= 0L || region.expiryBypass) return -1L;
        long expiresAt = region.lastOwnerSeenAtEpochMillis + timeout;
        return Math.max(0L, expiresAt - System.currentTimeMillis());
    }

    /**
     * Acts only when the region id under the player differs from the last one stored. It then
     * records the new id and, if greetings are on, sends the exit message for the old region and
     * then the enter message for the new one.
     */
    public synchronized void handlePlayerRegionTick(ServerPlayer player, String languageCode) {
        String dimension = player.level().dimension().identifier().toString();
        ProtectionRegion current = regionAt(dimension, player.blockPosition());
        String currentRegionId = current == null ? "" : current.id;
        String previousRegionId = lastRegionByPlayer.getOrDefault(player.getUUID(), "");
        if (previousRegionId.equals(currentRegionId)) return;

        // Recorded even when greetings are off, so turning them on later does not replay old
        // crossings.
        lastRegionByPlayer.put(player.getUUID(), currentRegionId);
        if (!PSConfig.showGreetings()) return;

        // The previous region is looked up by id. If it was removed in the meantime, no exit
        // message is sent.
        ProtectionRegion previous = previousRegionId.isBlank() ? null : regionById(previousRegionId);
        if (previous != null) player.sendSystemMessage(Component.literal(greeting(previous, false, player, languageCode)));
        if (current != null) player.sendSystemMessage(Component.literal(greeting(current, true, player, languageCode)));
    }

    public synchronized void forgetPlayer(UUID playerUuid) {
        lastRegionByPlayer.remove(playerUuid);
    }

    /**
     * Uses the region's own text, or the language default with the property name when it is blank.
     * {player} and {owner} are replaced in either case, and the result is prefixed with the §7
     * formatting code.
     */
    private String greeting(ProtectionRegion region, boolean enter, ServerPlayer player, String languageCode) {
        String configured = enter ? region.enterGreeting : region.exitGreeting;
        String template;
        if (configured == null || configured.isBlank()) {
            template = PSLang.text(languageCode, enter ? "greeting.enter" : "greeting.exit", region.propertyName());
        } else {
            template = configured;
        }
        return "§7" + template
                .replace("{player}", player.getGameProfile().name())
                .replace("{owner}", region.displayName());
    }

    /**
     * Refreshes the name, last-seen time and expiry bypass on every region the player owns, with
     * spawn stones always bypassing. It also updates this player's stored name in member lists,
     * which removeMember matches by name.
     */
    public synchronized void touchOwnerActivity(ServerPlayer player) {
        long now = System.currentTimeMillis();
        boolean exempt = PSPermissions.has(player, PSPermissions.NO_EXPIRY);
        boolean changed = false;

        for (ProtectionRegion region : regions) {
            if (player.getUUID().toString().equals(region.ownerUuid)) {
                region.ownerName = player.getGameProfile().name();
                region.lastOwnerSeenAtEpochMillis = now;
                region.expiryBypass = region.isSpawnStone() || exempt;
                // Any owned region counts as a change because the timestamp always moves, so
                // owners trigger a save on every call.
                changed = true;
            }
        }

        for (ProtectionRegion region : regions) {
            for (ProtectionMember member : region.members) {
                if (member == null || !player.getUUID().toString().equals(member.uuid)) continue;
                String name = player.getGameProfile().name();
                if (!name.equals(member.name)) {
                    member.name = name;
                    changed = true;
                }
            }
        }

        if (changed) save();
        dirty = false;
    }

    /**
     * Does nothing when the timeout is 0 or less. Bypassing regions, spawn stones and regions with
     * an online owner are skipped. For example, timeout 1000, last seen 0 and now 1000 means
     * expired, since 1000 < 1000 is false.
     */
    public synchronized void purgeExpiredRegions(MinecraftServer server) {
        long timeout = PSConfig.inactiveExpiryMillis();
        if (timeout <= 0L) return;
        long now = System.currentTimeMillis();
        boolean changed = false;
        // The iterator is used so regions can be removed while looping over the list. Saving
        // happens once at the end.
        Iterator<ProtectionRegion> iterator = regions.iterator();
        while (iterator.hasNext()) {
            ProtectionRegion region = iterator.next();
            if (region.expiryBypass || region.isSpawnStone()) continue;
            if (now - region.lastOwnerSeenAtEpochMillis < timeout) continue;
            ServerPlayer online = server.getPlayerList().getPlayer(UUID.fromString(region.ownerUuid));
            if (online != null) continue;

            ServerLevel level = levelOrNull(server, region.dimension);
            // Removes any protection stone block at the anchor, of whatever type. If the dimension
            // is unavailable the block stays, but the region is still purged.
            if (level != null && ModBlocks.typeFor(level.getBlockState(region.pos()).getBlock()) != null) {
                level.removeBlock(region.pos(), false);
            }
            // The region's backups are deleted from every owner's folder, not just the current
            // owner's.
            deleteBackupsForRegion(region.id);
            iterator.remove();
            changed = true;
            AuditLogger.log("expire owner=" + region.displayName() + " uuid=" + region.ownerUuid + " region=" + region.id);
        }
        if (changed) save();
    }

    /**
     * The session lasts seconds*20 game ticks. Viewers are the requester plus players within 32
     * blocks (1024 = 32 squared) at that moment, and the set is not updated later. Any older
     * session for the same region id is replaced.
     */
    public synchronized void visualize(ServerPlayer player, ProtectionRegion region, int seconds) {
        ProtectionVisualSession session = new ProtectionVisualSession();
        session.region = region;
        session.expiresAtTick = player.level().getGameTime() + seconds * 20L;
        session.viewers.add(player.getUUID());
        for (ServerPlayer nearby : player.level().players()) {
            if (nearby.distanceToSqr(player) <= 1024.0D) session.viewers.add(nearby.getUUID());
        }
        visualSessions.removeIf(existing -> existing.region.id.equals(region.id));
        visualSessions.add(session);
    }

    /**
     * Called for each level. Work happens every 10 game ticks, and only for sessions in that
     * level's dimension. Expired sessions are removed when their own dimension ticks.
     */
    public synchronized void tickVisuals(ServerLevel level) {
        if (visualSessions.isEmpty()) return;
        if ((level.getGameTime() % 10L) != 0L) return;
        String dimension = level.dimension().identifier().toString();
        Iterator<ProtectionVisualSession> iterator = visualSessions.iterator();
        while (iterator.hasNext()) {
            ProtectionVisualSession session = iterator.next();
            if (!session.region.dimension.equals(dimension)) continue;
            if (level.getGameTime() > session.expiresAtTick) {
                iterator.remove();
                continue;
            }
            spawnBorderParticles(level, session);
        }
    }

    /**
     * Draws the four edges on the X and Z axes at one block above each viewer's Y, and sends the
     * particles only to the session's viewers. The step is size/32 with a minimum of 1. For
     * example, size 64 gives every 2 blocks, and size 16 gives every block.
     */
    private void spawnBorderParticles(ServerLevel level, ProtectionVisualSession session) {
        ProtectionRegion region = session.region;
        DustParticleOptions particle = new DustParticleOptions(0x59D1FF, 1.5F);

        int step = Math.max(1, region.size() / 32);
        for (ServerPlayer player : level.players()) {
            if (!session.viewers.contains(player.getUUID())) continue;
            double y = player.getY() + 1.0D;

            // Edges go to max+1 so the line runs along the outer face of the last block column.
            // With a step above 1, the last point can fall short of max+1.
            for (int x = region.minX(); x <= region.maxX() + 1; x += step) {
                level.sendParticles(player, particle, true, true, x, y, region.minZ(), 1, 0, 0, 0, 0);
                level.sendParticles(player, particle, true, true, x, y, region.maxZ() + 1, 1, 0, 0, 0, 0);
            }
            for (int z = region.minZ(); z <= region.maxZ() + 1; z += step) {
                level.sendParticles(player, particle, true, true, region.minX(), y, z, 1, 0, 0, 0, 0);
                level.sendParticles(player, particle, true, true, region.maxX() + 1, y, z, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Searches owned regions first, and member regions only for a non-blank query. A blank query
     * picks the last owned region. The cooldown is counted in server ticks, and players who
     * teleport instantly record no cooldown.
     */
    public synchronized ProtectionRegion teleportToStoneHome(ServerPlayer player, String query) {
        ProtectionRegion region = resolveOwnedRegion(player.getUUID().toString(), query);
        if (region == null && query != null && !query.isBlank()) {
            region = resolveMemberRegion(player.getUUID().toString(), query);
        }
        if (region == null) {
            // A blank query with no match means the player owns nothing, which gives
            // msg.no_stones.
            throw query != null && !query.isBlank() ? new ProtectionException("msg.stone_not_found", query.trim()) : new ProtectionException("msg.no_stones");
        }

        boolean instant = PSPermissions.has(player, PSPermissions.STONEHOME_INSTANT) || PSConfig.stoneHomeCooldownTicks() <= 0L;
        long now = player.level().getServer().getTickCount();
        long availableAt = stoneHomeCooldowns.getOrDefault(player.getUUID(), 0L);
        if (!instant && now < availableAt) {
            // Remaining ticks are rounded up to whole seconds. For example, availableAt 1000 and
            // now 961 give (39+19)/20 = 2.
            throw new ProtectionException("msg.home_cooldown", Math.max(1L, (availableAt - now + 19L) / 20L));
        }

        ServerLevel targetLevel = resolveRegionLevel(player.level().getServer(), region);
        BlockPos target = region.homePos();
        // Adds 0.5 to X and Z so the player lands in the centre of the home block.
        player.teleportTo(targetLevel, target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, Set.of(), player.getYRot(), player.getXRot(), false);
        if (!instant) stoneHomeCooldowns.put(player.getUUID(), now + PSConfig.stoneHomeCooldownTicks());
        return region;
    }

    /**
     * Backs up each owned region, logging a failure and moving on to the next. It prunes once
     * after all are written.
     */
    public synchronized void backupOwnedRegions(ServerPlayer player, String reason) {
        if (!PSConfig.backupsEnabled()) return;
        List<ProtectionRegion> owned = regions.stream().filter(region -> player.getUUID().toString().equals(region.ownerUuid)).toList();
        for (ProtectionRegion region : owned) {
            try {
                createBackup(player.level().getServer(), region, reason);
            } catch (RuntimeException exception) {
                ProtectionStonesMod.LOGGER.warn("[Protection Stones] Backup failed for region {}", region.id, exception);
            }
        }
        pruneOwnerBackups(player.getUUID());
    }

    /**
     * Failures in either the backup or the pruning are logged rather than thrown.
     */
    public synchronized void backupRegion(MinecraftServer server, ProtectionRegion region, String reason) {
        if (!PSConfig.backupsEnabled()) return;
        try {
            createBackup(server, region, reason);
            pruneOwnerBackups(UUID.fromString(region.ownerUuid));
        } catch (RuntimeException exception) {
            ProtectionStonesMod.LOGGER.warn("[Protection Stones] Backup failed for region {}", region.id, exception);
        }
    }

    /**
     * Takes an owner UUID or owner name. It reads every .json.gz in that owner's folder and skips
     * unreadable files and files whose stored owner differs. Results are sorted newest first by
     * the createdAt string and numbered from 1, and these are the indexes restoreBackup expects.
     */
    public synchronized List<ProtectionBackupInfo> listBackups(String ownerQuery) {
        String ownerUuid = resolveOwnerUuid(ownerQuery);
        List<ProtectionBackupInfo> backups = new ArrayList<>();
        Path dir = PSPaths.playerBackupsDir(UUID.fromString(ownerUuid));
        if (!Files.isDirectory(dir)) return backups;

        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(path -> path.getFileName().toString().endsWith(".json.gz"))
                    .forEach(path -> {
                        ProtectionBackupData data = JsonFiles.readGzip(path, ProtectionBackupData.class, null);
                        if (data != null && ownerUuid.equalsIgnoreCase(data.ownerUuid)) backups.add(infoFrom(path, data));
                    });
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to list protection backups", exception);
        }

        // A null createdAt sorts as "", which puts it last in the descending order.
        backups.sort(Comparator.comparing((ProtectionBackupInfo info) -> info.createdAt == null ? "" : info.createdAt).reversed());
        for (int i = 0; i < backups.size(); i++) backups.get(i).index = i + 1;
        return backups;
    }

    /**
     * Adds up file sizes without opening the files. An IOException returns whatever total was
     * reached so far.
     */
    public synchronized long backupUsageBytes(String ownerQuery) {
        String ownerUuid = resolveOwnerUuid(ownerQuery);
        Path dir = PSPaths.playerBackupsDir(UUID.fromString(ownerUuid));
        if (!Files.isDirectory(dir)) return 0L;
        long total = 0L;
        try (Stream<Path> stream = Files.list(dir)) {
            for (Path path : stream.filter(path -> path.getFileName().toString().endsWith(".json.gz")).toList()) {
                total += Files.size(path);
            }
        } catch (IOException ignored) {}
        return total;
    }

    /**
     * Index 1 is the newest entry in listBackups. It rejects metadata-only or empty backups, then
     * clears the region and writes the saved blocks. It changes only the world; no region record
     * is created or saved.
     */
    public synchronized void restoreBackup(ServerPlayer player, String ownerQuery, int index) {
        if (!PSPermissions.has(player, PSPermissions.RESTORE)) throw new ProtectionException("msg.no_permission");
        String ownerUuid = resolveOwnerUuid(ownerQuery);
        List<ProtectionBackupInfo> backups = listBackups(ownerUuid);
        if (backups.isEmpty()) throw new ProtectionException("msg.no_backups", ownerQuery);
        if (index < 1 || index > backups.size()) throw new ProtectionException("msg.backup_index", backups.size());

        ProtectionBackupInfo info = backups.get(index - 1);
        ProtectionBackupData data = JsonFiles.readGzip(info.file, ProtectionBackupData.class, null);
        if (data == null) throw new ProtectionException("msg.backup_unreadable");
        if (!data.restorable || data.blocks == null || data.blocks.isEmpty()) {
            throw new ProtectionException("msg.backup_metadata_only");
        }
        ServerLevel level = levelOrNull(player.level().getServer(), data.dimension);
        if (level == null) throw new ProtectionException("msg.dimension_unavailable");

        // Clearing comes first so blocks placed after the backup are removed before the saved ones
        // are written back.
        clearRegion(level, data);
        restoreBlocks(level, data);
        AuditLogger.log("restore admin=" + player.getGameProfile().name() + " ownerUuid=" + ownerUuid + " backup=" + info.backupId + " index=" + index);
    }

    public synchronized ProtectionBackupInfo latestBackup(String ownerQuery) {
        List<ProtectionBackupInfo> backups = listBackups(ownerQuery);
        return backups.isEmpty() ? null : backups.get(0);
    }

    /**
     * Searches only the folder of the region's current owner. It returns null when the region no
     * longer exists.
     */
    public synchronized ProtectionBackupInfo latestBackupForRegion(String regionId) {
        ProtectionRegion region = regionById(regionId);
        if (region == null) return null;
        return listBackups(region.ownerUuid).stream()
                .filter(info -> regionId.equals(info.regionId))
                .findFirst()
                .orElse(null);
    }

    /**
     * The permission check happens inside restoreBackup. The index is valid because both calls run
     * under the same lock, so the listing cannot change in between.
     */
    public synchronized void restoreLatestBackupForRegion(ServerPlayer player, String regionId) {
        ProtectionBackupInfo latest = latestBackupForRegion(regionId);
        if (latest == null) throw new ProtectionException("msg.no_backups_region");
        restoreBackup(player, latest.ownerUuid, latest.index);
    }

    /**
     * Returns without writing anything when the dimension is unavailable. Horizontal bounds come
     * from the region and vertical bounds from the level's full height.
     */
    private void createBackup(MinecraftServer server, ProtectionRegion region, String reason) {
        ServerLevel level = levelOrNull(server, region.dimension);
        if (level == null) return;

        ProtectionBackupData data = new ProtectionBackupData();
        data.backupId = UUID.randomUUID().toString();
        data.ownerUuid = region.ownerUuid;
        data.ownerName = region.ownerName;
        data.regionId = region.id;
        data.propertyName = region.propertyName();
        data.dimension = region.dimension;
        data.stoneType = region.stoneType;
        data.reason = reason;
        data.createdAt = Instant.now().toString();
        data.anchorX = region.x;
        data.anchorY = region.y;
        data.anchorZ = region.z;
        data.minX = region.minX();
        data.maxX = region.maxX();
        data.minY = level.getMinY();
        data.maxY = level.getMaxY();
        data.minZ = region.minZ();
        data.maxZ = region.maxZ();
        // Computed in long. For example, a 33 by 33 area with minY 0 and maxY 99 gives 33*100*33 =
        // 108,900 positions.
        data.scannedPositions = ((long) data.maxX - data.minX + 1L)
                * ((long) data.maxY - data.minY + 1L)
                * ((long) data.maxZ - data.minZ + 1L);

        // Regions larger than the configured size are stored as metadata only, without scanning.
        if (region.size() > PSConfig.maxFullBackupSize()) {
            markMetadataOnly(data, "Protection is bigger than maxFullBackupStoneSize; only metadata was stored.");
            writeBackup(region, data);
            return;
        }

        boolean tooLarge = false;
        outer:
        for (int x = data.minX; x <= data.maxX; x++) {
            for (int z = data.minZ; z <= data.maxZ; z++) {
                // Columns in chunks that are not loaded are skipped, so they are left out of the
                // snapshot.
                if (!level.hasChunkAt(new BlockPos(x, 0, z))) continue;
                for (int y = data.minY; y <= data.maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    // Checked before each add, so at most MAX_FULL_BACKUP_BLOCKS entries are held
                    // before the whole scan is dropped.
                    if (data.blocks.size() >= MAX_FULL_BACKUP_BLOCKS) {
                        tooLarge = true;
                        break outer;
                    }
                    ProtectionBackupBlock block = new ProtectionBackupBlock();
                    block.x = x;
                    block.y = y;
                    block.z = z;
                    // Stores the block state and any block entity as SNBT, which restoreBlocks
                    // parses back.
                    block.stateSnbt = NbtUtils.writeBlockState(state).toString();
                    BlockEntity blockEntity = level.getBlockEntity(pos);
                    if (blockEntity != null) {
                        block.blockEntitySnbt = blockEntity.saveWithFullMetadata(level.registryAccess()).toString();
                    }
                    data.blocks.add(block);
                }
            }
        }

        if (tooLarge) {
            data.blocks.clear();
            markMetadataOnly(data, "Protection is too dense for a safe full snapshot; only metadata was stored.");
        } else {
            data.snapshotMode = SNAPSHOT_FULL;
            data.restorable = true;
            data.summary = "Full backup";
        }
        // Set after both branches. A metadata-only backup has an empty list, so the count matches
        // the zero set by markMetadataOnly.
        data.capturedBlocks = data.blocks.size();
        writeBackup(region, data);
    }

    /**
     * The name is a UTC timestamp with milliseconds, then "_", the region id and ".json.gz".
     * deleteBackupsForRegion matches on that suffix. The timestamp comes from a separate
     * Instant.now() call, not from createdAt.
     */
    private void writeBackup(ProtectionRegion region, ProtectionBackupData data) {
        String timestamp = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS").withZone(ZoneOffset.UTC).format(Instant.now());
        Path file = PSPaths.playerBackupsDir(UUID.fromString(region.ownerUuid))
                .resolve(timestamp + "_" + region.id + ".json.gz");
        JsonFiles.writeGzipAtomic(file, data);
    }

    /**
     * Sorts files newest first by modification time, then deletes from the oldest while the total
     * is over quota, never touching the first five. For example, seven 10 MB files with a 45 MB
     * quota: 70 drops to 60 and then 50, and pruning stops at index 4 with 50 MB left.
     */
    private void pruneOwnerBackups(UUID ownerUuid) {
        Path dir = PSPaths.playerBackupsDir(ownerUuid);
        if (!Files.isDirectory(dir)) return;

        long maxBytes = PSConfig.backupQuotaBytes();
        try (Stream<Path> stream = Files.list(dir)) {
            List<Path> files = stream
                    .filter(path -> path.getFileName().toString().endsWith(".json.gz"))
                    .sorted(Comparator.comparing(this::lastModifiedMillis).reversed())
                    .toList();

            long totalBytes = 0L;
            for (Path file : files) totalBytes += Files.size(file);

            for (int i = files.size() - 1; i >= MIN_BACKUPS_TO_KEEP && totalBytes > maxBytes; i--) {
                Path oldFile = files.get(i);
                long size = Files.size(oldFile);
                Files.deleteIfExists(oldFile);
                totalBytes -= size;
            }
        } catch (IOException exception) {
            ProtectionStonesMod.LOGGER.warn("[Protection Stones] Could not prune backups of {}", ownerUuid, exception);
        }
    }

    /**
     * A file whose time cannot be read counts as 0, so pruning treats it as oldest and deletes it
     * first.
     */
    private long lastModifiedMillis(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException exception) {
            return 0L;
        }
    }

    /**
     * Falls back to the region id for the property name and to full for the snapshot mode, and
     * uses an empty summary when none is stored. The file size is 0 if it cannot be read.
     */
    private ProtectionBackupInfo infoFrom(Path path, ProtectionBackupData data) {
        ProtectionBackupInfo info = new ProtectionBackupInfo();
        info.backupId = data.backupId;
        info.ownerUuid = data.ownerUuid;
        info.ownerName = data.ownerName;
        info.regionId = data.regionId;
        info.propertyName = data.propertyName == null || data.propertyName.isBlank() ? data.regionId : data.propertyName;
        info.stoneType = data.stoneType;
        info.dimension = data.dimension;
        info.reason = data.reason;
        info.createdAt = data.createdAt;
        info.snapshotMode = data.snapshotMode == null || data.snapshotMode.isBlank() ? SNAPSHOT_FULL : data.snapshotMode;
        info.restorable = data.restorable;
        info.summary = data.summary == null ? "" : data.summary;
        info.capturedBlocks = data.capturedBlocks;
        info.file = path;
        try {
            info.fileSizeBytes = Files.size(path);
        } catch (IOException ignored) {
            info.fileSizeBytes = 0L;
        }
        return info;
    }

    /**
     * Scans every owner folder, because a region may have been backed up under earlier owners.
     * Every IOException is ignored, so deletion is best effort.
     */
    private void deleteBackupsForRegion(String regionId) {
        Path root = PSPaths.backupsDir();
        if (!Files.isDirectory(root)) return;
        try (Stream<Path> owners = Files.list(root)) {
            owners.filter(Files::isDirectory).forEach(ownerDir -> {
                try (Stream<Path> backups = Files.list(ownerDir)) {
                    backups.filter(path -> path.getFileName().toString().endsWith("_" + regionId + ".json.gz"))
                            .forEach(path -> {
                                try { Files.deleteIfExists(path); } catch (IOException ignored) {}
                            });
                } catch (IOException ignored) {}
            });
        } catch (IOException ignored) {}
    }

    /**
     * Leaves the block list untouched. Callers either never filled it or clear it first.
     */
    private void markMetadataOnly(ProtectionBackupData data, String summary) {
        data.snapshotMode = SNAPSHOT_METADATA_ONLY;
        data.restorable = false;
        data.summary = summary;
        data.capturedBlocks = 0;
    }

    /**
     * Sets to air every non-air block in the bounds except the anchor, positions held in the
     * backup, and any protection stone. Skipping saved positions avoids an extra update, since
     * restoreBlocks overwrites them anyway.
     */
    private void clearRegion(ServerLevel level, ProtectionBackupData data) {
        Set<Long> savedPositions = new HashSet<>();
        // Positions are packed with BlockPos.asLong for constant-time lookups during the
        // full-height scan.
        for (ProtectionBackupBlock block : data.blocks) savedPositions.add(BlockPos.asLong(block.x, block.y, block.z));
        for (int x = data.minX; x <= data.maxX; x++) {
            for (int z = data.minZ; z <= data.maxZ; z++) {
                for (int y = data.minY; y <= data.maxY; y++) {
                    if (x == data.anchorX && y == data.anchorY && z == data.anchorZ) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState existing = level.getBlockState(pos);
                    if (existing.isAir()) continue;
                    if (savedPositions.contains(pos.asLong())) continue;
                    if (ModBlocks.typeFor(existing.getBlock()) != null) continue;
                    level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Sets each saved state with an update, then loads block entity data into the block entity the
     * placed state created.
     */
    private void restoreBlocks(ServerLevel level, ProtectionBackupData data) {
        for (ProtectionBackupBlock block : data.blocks) {
            try {
                BlockPos pos = new BlockPos(block.x, block.y, block.z);
                CompoundTag stateTag = TagParser.parseCompoundFully(block.stateSnbt);
                BlockState state = NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), stateTag);
                level.setBlockAndUpdate(pos, state);
                // Looked up only after setBlockAndUpdate, because the block entity exists only
                // once the state is placed.
                if (block.blockEntitySnbt != null && !block.blockEntitySnbt.isBlank()) {
                    BlockEntity blockEntity = level.getBlockEntity(pos);
                    if (blockEntity != null) {
                        CompoundTag beTag = TagParser.parseCompoundFully(block.blockEntitySnbt);
                        blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), beTag));
                        blockEntity.setChanged();
                    }
                }
            } catch (Exception ignored) {
                // One broken or outdated entry must not abort the whole restore.
            }
        }
    }

    private ProtectionRegion requireRegion(String regionId) {
        ProtectionRegion region = regionById(regionId);
        if (region == null) throw new ProtectionException("msg.region_not_found");
        return region;
    }

    /**
     * Nearly every mutator goes through this check. A missing region and a non-manager throw
     * different keys.
     */
    private ProtectionRegion requireManageable(ServerPlayer player, String regionId) {
        ProtectionRegion region = requireRegion(regionId);
        if (!canManage(player, region)) throw new ProtectionException("msg.not_manager");
        return region;
    }

    /**
     * The given player is used only to reach the server. The first online name matching
     * case-insensitively wins.
     */
    private ServerPlayer onlinePlayer(ServerPlayer anyPlayer, String requestedName) {
        return anyPlayer.level().getServer().getPlayerList().getPlayers().stream()
                .filter(player -> player.getGameProfile().name().equalsIgnoreCase(requestedName))
                .findFirst()
                .orElseThrow(() -> new ProtectionException("msg.player_offline", requestedName));
    }

    /**
     * Gives the region a random UUID id and sets placement and last-seen to the same moment. Spawn
     * stones get fixed protective flags, always bypass expiry and are named Spawn. Other stones
     * enable damage and fall damage and keep the remaining flags from a new ProtectionFlags.
     */
    private ProtectionRegion newRegion(ServerPlayer player, ServerLevel level, BlockPos pos, ProtectionStoneType type) {
        long now = System.currentTimeMillis();
        ProtectionRegion region = new ProtectionRegion();
        region.id = UUID.randomUUID().toString();
        region.ownerUuid = player.getUUID().toString();
        region.ownerName = player.getGameProfile().name();
        region.dimension = level.dimension().identifier().toString();
        region.x = pos.getX();
        region.y = pos.getY();
        region.z = pos.getZ();
        region.stoneType = type.id();
        region.placedAtEpochMillis = now;
        region.lastOwnerSeenAtEpochMillis = now;
        region.expiryBypass = PSPermissions.has(player, PSPermissions.NO_EXPIRY);

        if (type.isSpawnStone()) {
            region.flags.allowBlockBreak = false;
            region.flags.allowBlockPlace = false;
            region.flags.allowChestAccess = true;
            region.flags.allowHostileSpawn = false;
            region.flags.allowPvp = false;
            region.flags.allowDamage = false;
            region.flags.allowFallDamage = false;
            region.expiryBypass = true;
            region.customName = "Spawn";
        } else {
            region.flags.allowDamage = true;
            region.flags.allowFallDamage = true;
        }
        return region;
    }

    /**
     * Compares only the X and Z ranges, inclusive at both ends; vertical extent is not checked.
     * For example, X 10..20 against X 20..30 overlaps, since 10 <= 30 and 20 >= 20. The first
     * conflicting region in list order is returned.
     */
    private ProtectionRegion conflictingRegion(ProtectionRegion candidate, String ownerUuid, String ignoredRegionId) {
        boolean allowSameOwner = PSConfig.allowOverlapSameOwner();
        for (ProtectionRegion region : regions) {
            if (!region.dimension.equals(candidate.dimension)) continue;
            if (ignoredRegionId != null && ignoredRegionId.equals(region.id)) continue;
            if (allowSameOwner && region.ownerUuid.equals(ownerUuid)) continue;

            boolean overlapX = candidate.minX() <= region.maxX() && candidate.maxX() >= region.minX();
            boolean overlapZ = candidate.minZ() <= region.maxZ() && candidate.maxZ() >= region.minZ();
            if (overlapX && overlapZ) return region;
        }
        return null;
    }

    /**
     * Works out how far the candidate would need to shift in each direction to clear the conflict
     * and reports the smallest. For example, candidate X 10..20 against conflict X 0..15 gives
     * east 15-10+1 = 6 and west 20-0+1 = 21. Ties resolve in the order east, west, south, north.
     */
    private ProtectionException overlapException(ProtectionRegion conflict, ProtectionRegion candidate) {
        int east = conflict.maxX() - candidate.minX() + 1;
        int west = candidate.maxX() - conflict.minX() + 1;
        int south = conflict.maxZ() - candidate.minZ() + 1;
        int north = candidate.maxZ() - conflict.minZ() + 1;

        int minimum = Math.min(Math.min(east, west), Math.min(south, north));
        minimum = Mth.clamp(minimum, 1, 99_999);

        String directionKey;
        if (minimum == east) directionKey = "dir.east";
        else if (minimum == west) directionKey = "dir.west";
        else if (minimum == south) directionKey = "dir.south";
        else directionKey = "dir.north";

        return new ProtectionException("msg.too_close", conflict.displayName(), minimum, new PSLang.Key(directionKey));
    }

    /**
     * Exact id or property name matches, ignoring case, win first. Otherwise a single prefix match
     * is returned, several throw msg.ambiguous, and none gives null. For example, "farm" picks
     * Farm over Farmhouse, while "fa" with both present is ambiguous.
     */
    private ProtectionRegion resolveAnyRegion(String rawQuery) {
        if (rawQuery == null || rawQuery.isBlank()) return null;
        String query = rawQuery.trim();
        String lowered = query.toLowerCase(Locale.ROOT);

        for (ProtectionRegion region : regions) {
            if (region.id.equalsIgnoreCase(query) || region.propertyName().equalsIgnoreCase(query)) return region;
        }

        List<ProtectionRegion> byStart = regions.stream()
                .filter(region -> region.id.toLowerCase(Locale.ROOT).startsWith(lowered)
                        || region.propertyName().toLowerCase(Locale.ROOT).startsWith(lowered))
                .toList();
        if (byStart.size() == 1) return byStart.get(0);
        if (byStart.size() > 1) throw new ProtectionException("msg.ambiguous");
        return null;
    }

    /**
     * A blank query returns the owner's last region in list order. Otherwise matching follows
     * matchByName.
     */
    private ProtectionRegion resolveOwnedRegion(String ownerUuid, String rawQuery) {
        List<ProtectionRegion> owned = regions.stream()
                .filter(region -> ownerUuid.equals(region.ownerUuid))
                .toList();
        if (owned.isEmpty()) return null;
        if (rawQuery == null || rawQuery.isBlank()) return owned.get(owned.size() - 1);
        return matchByName(owned, rawQuery);
    }

    /**
     * The query must be non-null because matchByName trims it. teleportToStoneHome checks this
     * before calling.
     */
    private ProtectionRegion resolveMemberRegion(String playerUuid, String rawQuery) {
        List<ProtectionRegion> membered = regions.stream()
                .filter(region -> region.members.stream().anyMatch(member -> member != null && playerUuid.equals(member.uuid)))
                .toList();
        if (membered.isEmpty()) return null;
        return matchByName(membered, rawQuery);
    }

    /**
     * Same exact-then-unique-prefix rule as resolveAnyRegion, applied only to the given
     * candidates.
     */
    private ProtectionRegion matchByName(List<ProtectionRegion> candidates, String rawQuery) {
        String query = rawQuery.trim();
        String lowered = query.toLowerCase(Locale.ROOT);
        for (ProtectionRegion region : candidates) {
            if (region.id.equalsIgnoreCase(query) || region.propertyName().equalsIgnoreCase(query)) return region;
        }
        List<ProtectionRegion> byStart = candidates.stream()
                .filter(region -> region.id.toLowerCase(Locale.ROOT).startsWith(lowered)
                        || region.propertyName().toLowerCase(Locale.ROOT).startsWith(lowered))
                .toList();
        if (byStart.size() == 1) return byStart.get(0);
        if (byStart.size() > 1) throw new ProtectionException("msg.ambiguous");
        return null;
    }

    /**
     * Compares only against custom names of the same owner's other regions, ignoring case and
     * trimming stored names. Default property names are not checked.
     */
    private void ensureUniquePropertyName(String ownerUuid, String currentRegionId, String newName) {
        for (ProtectionRegion region : regions) {
            if (!ownerUuid.equals(region.ownerUuid)) continue;
            if (region.id.equals(currentRegionId)) continue;
            if (!region.hasCustomName()) continue;
            if (region.customName.trim().equalsIgnoreCase(newName)) {
                throw new ProtectionException("msg.name_taken");
            }
        }
    }

    /**
     * A string that parses as a UUID is returned trimmed, without checking that any region uses
     * it. Otherwise owner names stored on regions are searched, two different UUIDs sharing the
     * name throw msg.owner_ambiguous, and an owner with no regions cannot be found by name.
     */
    private String resolveOwnerUuid(String ownerQuery) {
        String clean = ownerQuery == null ? "" : ownerQuery.trim();
        try {
            UUID.fromString(clean);
            return clean;
        } catch (IllegalArgumentException ignored) {
            String found = null;
            for (ProtectionRegion region : regions) {
                if (region.ownerName != null && region.ownerName.equalsIgnoreCase(clean)) {
                    if (found != null && !found.equals(region.ownerUuid)) throw new ProtectionException("msg.owner_ambiguous");
                    found = region.ownerUuid;
                }
            }
            if (found != null) return found;
            throw new ProtectionException("msg.owner_not_found", clean);
        }
    }

    private ServerLevel resolveRegionLevel(MinecraftServer server, ProtectionRegion region) {
        ServerLevel level = levelOrNull(server, region.dimension);
        if (level == null) throw new ProtectionException("msg.dimension_unavailable");
        return level;
    }

    /**
     * Returns null for a null or unparseable dimension id, or when the server has no level under
     * that key.
     */
    private static ServerLevel levelOrNull(MinecraftServer server, String dimension) {
        Identifier id = dimension == null ? null : Identifier.tryParse(dimension);
        if (id == null) return null;
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /**
     * Treats any RuntimeException from byId as an unknown type, so load drops the entry.
     */
    private static boolean knownType(String id) {
        try {
            ProtectionStoneType.byId(id);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Fills null fields, fixes spawn-stone flags, normalizes or zeroes size and speed, drops a
     * home that lies outside and members without a UUID, and fills missing timestamps. It returns
     * whether anything changed, and load uses that to decide whether to save.
     */
    private boolean normalizeRegion(ProtectionRegion region) {
        boolean changed = false;
        if (region.flags == null) {
            region.flags = new ProtectionFlags();
            changed = true;
        }
        if (region.ownerName == null) {
            region.ownerName = "";
            changed = true;
        }
        if (region.enterGreeting == null) {
            region.enterGreeting = "";
            changed = true;
        }
        if (region.exitGreeting == null) {
            region.exitGreeting = "";
            changed = true;
        }
        if (region.customName == null) {
            region.customName = "";
            changed = true;
        }
        if (region.isSpawnStone() && (region.flags.allowBlockBreak || region.flags.allowBlockPlace || !region.flags.allowChestAccess)) {
            region.flags.allowBlockBreak = false;
            region.flags.allowBlockPlace = false;
            region.flags.allowChestAccess = true;
            changed = true;
        }
        if (region.type().editableRange()) {
            // A customSize of 0 or less falls back to the type's default size before normalizing.
            // For example, a stored 33 becomes 34.
            int normalized = normalizeSpawnStoneSize(region.customSize > 0 ? region.customSize : region.type().size());
            if (region.customSize != normalized) {
                region.customSize = normalized;
                changed = true;
            }
            int speedLevel = normalizeSpawnSpeedLevel(region.spawnSpeedLevel);
            if (region.spawnSpeedLevel != speedLevel) {
                region.spawnSpeedLevel = speedLevel;
                changed = true;
            }
        } else if (region.customSize != 0 || region.spawnSpeedLevel != 0) {
            region.customSize = 0;
            region.spawnSpeedLevel = 0;
            changed = true;
        }
        // Runs after the size fix-up, so an editable stone's home is tested with its normalized
        // customSize in place.
        if (region.customHomeSet && !region.contains(new BlockPos(region.homeX, region.homeY, region.homeZ))) {
            region.customHomeSet = false;
            region.homeX = 0;
            region.homeY = 0;
            region.homeZ = 0;
            changed = true;
        }
        if (region.members == null) {
            region.members = new ArrayList<>();
            changed = true;
        } else {
            int before = region.members.size();
            // Entries without a UUID can never match canWork or the UUID checks, so they are
            // removed.
            region.members.removeIf(member -> member == null || member.uuid == null || member.uuid.isBlank());
            changed |= before != region.members.size();
        }
        long now = System.currentTimeMillis();
        if (region.placedAtEpochMillis <= 0L) {
            region.placedAtEpochMillis = now;
            changed = true;
        }
        // Last-seen falls back to the placement time. An entry missing both starts its expiry
        // clock at load.
        if (region.lastOwnerSeenAtEpochMillis <= 0L) {
            region.lastOwnerSeenAtEpochMillis = region.placedAtEpochMillis;
            changed = true;
        }
        return changed;
    }

    /**
     * Shallow copy: the member list is a new ArrayList holding the same member objects, and the
     * flags object is shared. Changes to a copy's flags reach the live region.
     */
    private ProtectionRegion copyRegion(ProtectionRegion region) {
        ProtectionRegion copy = new ProtectionRegion();
        copy.id = region.id;
        copy.ownerUuid = region.ownerUuid;
        copy.ownerName = region.ownerName;
        copy.dimension = region.dimension;
        copy.x = region.x;
        copy.y = region.y;
        copy.z = region.z;
        copy.stoneType = region.stoneType;
        copy.flags = region.flags;
        copy.enterGreeting = region.enterGreeting;
        copy.exitGreeting = region.exitGreeting;
        copy.customName = region.customName;
        copy.members = region.members == null ? new ArrayList<>() : new ArrayList<>(region.members);
        copy.placedAtEpochMillis = region.placedAtEpochMillis;
        copy.lastOwnerSeenAtEpochMillis = region.lastOwnerSeenAtEpochMillis;
        copy.expiryBypass = region.expiryBypass;
        copy.customHomeSet = region.customHomeSet;
        copy.homeX = region.homeX;
        copy.homeY = region.homeY;
        copy.homeZ = region.homeZ;
        copy.hiddenStone = region.hiddenStone;
        copy.customSize = region.customSize;
        copy.spawnSpeedLevel = region.spawnSpeedLevel;
        return copy;
    }

    /**
     * Clamps the size, then rounds an odd value up by one. The second clamp keeps the rounded
     * value within bounds. For example, 17 becomes 18.
     */
    private static int normalizeSpawnStoneSize(int size) {
        int clamped = Mth.clamp(size, MIN_SPAWN_STONE_SIZE, MAX_SPAWN_STONE_SIZE);
        if ((clamped & 1) != 0) clamped++;
        return Mth.clamp(clamped, MIN_SPAWN_STONE_SIZE, MAX_SPAWN_STONE_SIZE);
    }

    private static int normalizeSpawnSpeedLevel(int level) {
        return Mth.clamp(level, MIN_SPAWN_SPEED_LEVEL, MAX_SPAWN_SPEED_LEVEL);
    }

    /**
     * Uses 1024-based units with Locale.ROOT, so the decimal separator is always a dot. For
     * example, 1023 gives "1023 B", 1536 gives "1.5 KB", and 5242880 gives "5.00 MB".
     */
    public static String formatBytes(long bytes) {
        if (bytes >= 1024L * 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.2f GB", bytes / (double) (1024L * 1024L * 1024L));
        }
        if (bytes >= 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.2f MB", bytes / (double) (1024L * 1024L));
        }
        if (bytes >= 1024L) {
            return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0D);
        }
        return bytes + " B";
    }
}
