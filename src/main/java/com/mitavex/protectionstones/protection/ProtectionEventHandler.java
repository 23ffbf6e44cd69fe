/*
 * Enforces protection regions on the server by listening to NeoForge block, entity, damage, spawn,
 * explosion and player events and cancelling or trimming them when the acting player lacks rights.
 * Each handler looks up the region through the manager from ProtectionStonesMod.protection(),
 * keyed by a dimension id string and a block position. Handlers do nothing when the level is not a
 * ServerLevel or the manager is null. Placing and breaking a protection stone create and remove
 * regions. Other handlers combine region flags, spawn-stone status and the manager's
 * canModifyBlocks and canWork checks, and player ticks apply spawn-stone buffs every fifth tick.
 */
package com.mitavex.protectionstones.protection;

import com.mitavex.protectionstones.ProtectionStonesMod;
import com.mitavex.protectionstones.lang.PlayerLanguages;
import com.mitavex.protectionstones.permission.PSPermissions;
import com.mitavex.protectionstones.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.util.TriState;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ProtectionEventHandler {
    /**
     * Fetched again on every event rather than cached; it may be null, and every caller here
     * checks for that before use.
     */
    private static ProtectionManager manager() {
        return ProtectionStonesMod.protection();
    }
    /**
     * Region lookups key on this string, such as "minecraft:overworld", so all handlers must build
     * it the same way.
     */
    private static String dim(ServerLevel level) { return level.dimension().identifier().toString(); }

    /**
     * Checks run in a fixed order: the hidden-stone anchor refusal comes first, then
     * protection-stone placement, then ordinary blocks placed inside a region.
     */
    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        BlockPos pos = event.getPos();
        ProtectionRegion anchoredRegion = manager.regionAt(dim(level), pos);
        // A hidden stone's anchor position stays reserved. It is checked before the stone-type
        // branch, so not even another protection stone can be placed there.
        if (anchoredRegion != null && anchoredRegion.hiddenStone && anchoredRegion.pos().equals(pos)) {
            event.setCanceled(true);
            PlayerLanguages.send(player, "msg.hidden_anchor_reserved");
            return;
        }
        // Returns null for blocks that are not protection stones, which sends them to the
        // ordinary-block rule at the end.
        ProtectionStoneType stoneType = ModBlocks.typeFor(event.getPlacedBlock().getBlock());
        if (stoneType != null) {
            // Spawn stones need SPAWN_PLACE, and every other stone type needs PLACE.
            if (stoneType.isSpawnStone() ? !PSPermissions.has(player, PSPermissions.SPAWN_PLACE) : !PSPermissions.has(player, PSPermissions.PLACE)) {
                event.setCanceled(true);
                PlayerLanguages.send(player, stoneType.isSpawnStone() ? "msg.spawn_place_denied" : "msg.no_permission");
                return;
            }
            try {
                // tryCreateRegion reports refusal by throwing ProtectionException. The catch
                // cancels the placement, so a stone block never stays in the world without a
                // region behind it.
                ProtectionRegion created = manager.tryCreateRegion(player, level, pos, stoneType);
                PlayerLanguages.send(player, "msg.created", created.size(), created.size());
                // A backup is taken only after creation succeeded.
                manager.backupRegion(level.getServer(), created, "placed");
            } catch (ProtectionException exception) {
                event.setCanceled(true);
                PlayerLanguages.send(player, "msg.raw", exception.text(PlayerLanguages.of(player)));
            }
            return;
        }
        if (anchoredRegion != null) {
            // Spawn-stone regions ignore allowBlockPlace, so only players passing canModifyBlocks
            // may build in them.
            boolean publicPlace = !anchoredRegion.isSpawnStone() && anchoredRegion.flags.allowBlockPlace;
            if (!publicPlace && !manager.canModifyBlocks(player, anchoredRegion)) {
                event.setCanceled(true);
                PlayerLanguages.send(player, "msg.cannot_place", anchoredRegion.displayName());
            }
        }
    }

    /**
     * Breaking a protection stone is always cancelled, and the removal is then done by hand so the
     * event never drops the block itself. A stone with no region anchored at its position is
     * simply removed and its item popped out. Otherwise canBreakProtectionStone decides. The owner
     * receives the stone in their inventory, or dropped at their feet if the inventory is full,
     * while anyone else sees it pop out at the block.
     */
    @SubscribeEvent
    public void onBreak(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        ServerLevel level = player.level();
        BlockPos pos = event.getPos();
        ProtectionStoneType type = ModBlocks.typeFor(level.getBlockState(pos).getBlock());
        if (type != null) {
            // Cancelled before any permission check, so a denied break leaves the stone in place
            // and an allowed one is carried out below.
            event.setCanceled(true);
            ProtectionRegion region = manager.regionByAnchor(dim(level), pos);
            if (region == null) {
                level.removeBlock(pos, false);
                Block.popResource(level, pos, new ItemStack(ModBlocks.protectionBlock(type)));
                return;
            }
            if (!manager.canBreakProtectionStone(player, region)) {
                PlayerLanguages.send(player, "msg.break_stone_denied");
                return;
            }
            try {
                // Read before removeRegion runs, so the check still sees the region as it was.
                boolean owner = manager.isOwner(player, region);
                // If this throws, the block removal below is skipped and the stone stays.
                manager.removeRegion(player, level, pos);
                level.removeBlock(pos, false);
                ItemStack stoneStack = new ItemStack(ModBlocks.protectionBlock(type));
                if (owner) {
                    if (!player.getInventory().add(stoneStack)) {
                        player.drop(stoneStack, false, Prediction.SERVER_ONLY);
                    }
                } else {
                    Block.popResource(level, pos, stoneStack);
                }
                PlayerLanguages.send(player, "msg.removed");
            } catch (ProtectionException exception) {
                PlayerLanguages.send(player, "msg.raw", exception.text(PlayerLanguages.of(player)));
            }
            return;
        }
        // Ordinary blocks follow the same rule as placing, using allowBlockBreak in place of
        // allowBlockPlace.
        ProtectionRegion region = manager.regionAt(dim(level), pos);
        if (region != null) {
            boolean publicBreak = !region.isSpawnStone() && region.flags.allowBlockBreak;
            if (!publicBreak && !manager.canModifyBlocks(player, region)) {
                event.setCanceled(true);
                PlayerLanguages.send(player, "msg.cannot_break", region.displayName());
            }
        }
    }

    /**
     * Right-clicking a protection stone is left alone so the stone's own block behaviour runs. Any
     * clicked block that has a block entity counts as a container. Players without canWork are
     * blocked from it unless allowChestAccess is set, and spawn-stone regions are exempt from this
     * lock. After that, using the held item is refused when canUseItemsIn fails.
     */
    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        ServerLevel level = player.level();
        BlockPos pos = event.getPos();
        if (ModBlocks.typeFor(level.getBlockState(pos).getBlock()) != null) return;
        ProtectionRegion region = manager.regionAt(dim(level), pos);
        if (region != null
                && !region.isSpawnStone()
                && !region.flags.allowChestAccess
                && level.getBlockState(pos).hasBlockEntity()
                && !manager.canWork(player, region)) {
            event.setCanceled(true);
            PlayerLanguages.send(player, "msg.containers_locked", region.displayName());
            return;
        }
        if (!event.getItemStack().isEmpty()) {
            // A null face falls back to UP. For example, a click on a block at y=64 outside any
            // region checks the region at y=65, where a placed item would land.
            BlockPos placePos = pos.relative(event.getFace() == null ? Direction.UP : event.getFace());
            // The clicked block's region takes precedence, and the adjacent block is consulted
            // only when the clicked block is unprotected.
            ProtectionRegion affected = region != null ? region : manager.regionAt(dim(level), placePos);
            if (affected != null && !canUseItemsIn(manager, player, affected)) {
                // Only the item use is denied and the event is not cancelled, so the clicked block
                // can still respond.
                event.setUseItem(TriState.FALSE);
            }
        }
    }

    /**
     * Handles buckets only. It ray-traces from the player's view with fluid sources counted as
     * hits, then checks both the hit block and its neighbour on the hit face, because a bucket may
     * act on either. The event is cancelled at the first position whose region refuses item use.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getItemStack().getItem() instanceof BucketItem)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        ServerLevel level = player.level();
        BlockHitResult hit = Item.getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK) return;
        for (BlockPos target : new BlockPos[] { hit.getBlockPos(), hit.getBlockPos().relative(hit.getDirection()) }) {
            ProtectionRegion region = manager.regionAt(dim(level), target);
            if (region != null && !canUseItemsIn(manager, player, region)) {
                event.setCanceled(true);
                PlayerLanguages.send(player, "msg.cannot_bucket", region.displayName());
                return;
            }
        }
    }

    /**
     * Grants item use to players with building rights, or to anyone when the region is not a spawn
     * stone and has public placing; allowBlockPlace doubles as the item-use permission.
     */
    private boolean canUseItemsIn(ProtectionManager manager, ServerPlayer player, ProtectionRegion region) {
        return manager.canModifyBlocks(player, region) || (!region.isSpawnStone() && region.flags.allowBlockPlace);
    }

    /**
     * Only armour stands, hanging entities and container entities are guarded. Players without
     * canWork are refused unless the target is a container entity in a region with
     * allowChestAccess. Unlike container blocks, spawn-stone regions get no exemption here.
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isProtectedDecoration(event.getTarget())) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        ProtectionRegion region = manager.regionAt(dim(player.level()), event.getTarget().blockPosition());
        if (region != null && !manager.canWork(player, region)) {
            if (event.getTarget() instanceof ContainerEntity && region.flags.allowChestAccess) return;
            event.setCanceled(true);
            PlayerLanguages.send(player, "msg.cannot_use", region.displayName());
        }
    }
    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        // Only projectiles owned by a server player that hit an entity are considered.
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit) || !(event.getProjectile().getOwner() instanceof ServerPlayer shooter)) return;
        Entity target = entityHit.getEntity();
        // Continues only for decorations or for living entities that are neither players nor
        // hostile, so players and monsters can always be shot.
        if (!isProtectedDecoration(target) && (!(target instanceof LivingEntity) || target instanceof Player || isHostile(target))) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        // The region is taken at the target's position, not the shooter's, and the cancellation
        // sends no message.
        ProtectionRegion region = manager.regionAt(dim(shooter.level()), target.blockPosition());
        if (region != null && !manager.canWork(shooter, region)) event.setCanceled(true);
    }

    /**
     * Cancels the piston move if any affected block lies in a region other than the piston's own;
     * a piston outside every region may touch no protected block. The affected set is the block at
     * the face offset, the pushed blocks with their destinations, and the blocks the push would
     * destroy.
     */
    @SubscribeEvent
    public void onPistonMove(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pistonPos = event.getPos();
        ProtectionRegion pistonRegion = ProtectionGuards.regionAt(level, pistonPos);
        List<BlockPos> affected = new ArrayList<>();
        affected.add(event.getFaceOffsetPos());
        // On retraction it also checks the block two steps along the piston's direction, where a
        // sticky piston pulls from.
        if (!event.getPistonMoveType().isExtend) affected.add(pistonPos.relative(event.getDirection(), 2));
        PistonStructureResolver structure = event.getStructureHelper();
        // resolve() fills the push and destroy lists. When it fails, only the positions already
        // added are checked.
        if (structure != null && structure.resolve()) {
            Direction push = structure.getPushDirection();
            for (BlockPos moved : structure.getToPush()) {
                affected.add(moved);
                affected.add(moved.relative(push));
            }
            affected.addAll(structure.getToDestroy());
        }
        for (BlockPos pos : affected) {
            ProtectionRegion region = ProtectionGuards.regionAt(level, pos);
            // Positions outside every region never cancel, even for a piston that sits inside a
            // region.
            if (region != null && !ProtectionGuards.sameRegion(region, pistonRegion)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Hostile non-player mobs lose griefing if any block in a box from (-2,-1,-2) to (+2,+3,+2)
     * around them is protected. That box holds 5x5x5, or 125, positions, and the scan stops at the
     * first hit.
     */
    @SubscribeEvent
    public void onMobGriefing(EntityMobGriefingEvent event) {
        Entity entity = event.getEntity();
        if (entity == null || entity instanceof Player || !isHostile(entity) || !(entity.level() instanceof ServerLevel level)) return;
        BlockPos center = entity.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-2, -1, -2), center.offset(2, 3, 2))) {
            if (ProtectionGuards.isProtected(level, pos)) {
                event.setCanGrief(false);
                return;
            }
        }
    }

    /**
     * Applies to every living entity, players included, with no hostility or permission check;
     * non-server levels count as unprotected.
     */
    @SubscribeEvent
    public void onLivingDestroyBlock(LivingDestroyBlockEvent event) {
        if (ProtectionGuards.isProtected(event.getEntity().level(), event.getPos())) event.setCanceled(true);
    }

    /**
     * Trampling inside a region is cancelled unless the trampler is a player with canModifyBlocks,
     * so mobs can never trample protected farmland.
     */
    @SubscribeEvent
    public void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ProtectionRegion region = ProtectionGuards.regionAt(level, event.getPos());
        if (region == null) return;
        ProtectionManager manager = manager();
        if (event.getEntity() instanceof ServerPlayer player && manager != null && manager.canModifyBlocks(player, region)) return;
        event.setCanceled(true);
    }

    /**
     * Entity kinds guarded as property: armour stands, hanging entities and container entities.
     */
    private boolean isProtectedDecoration(Entity entity) {
        return entity instanceof ArmorStand || entity instanceof HangingEntity || entity instanceof ContainerEntity;
    }

    /**
     * Guards melee hits by the region at the victim's position. Player victims are protected only
     * while allowPvp is off and the hitter lacks canWork. Other victims are protected if they are
     * decorations or non-hostile living entities, and hostile mobs may always be hit.
     */
    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        Entity victim = event.getTarget();
        ProtectionRegion region = manager.regionAt(dim(attacker.level()), victim.blockPosition());
        if (region == null) {
            return;
        }
        if (victim instanceof Player) {
            if (!region.flags.allowPvp && !manager.canWork(attacker, region)) {
                event.setCanceled(true);
                PlayerLanguages.send(attacker, "msg.pvp_disabled", region.displayName());
            }
            return;
        }
        // && binds tighter than ||, so this reads (decoration or non-hostile living) and no
        // canWork.
        if ((isProtectedDecoration(victim) || victim instanceof LivingEntity && !isHostile(victim)) && !manager.canWork(attacker, region)) {
            event.setCanceled(true);
            PlayerLanguages.send(attacker, "msg.cannot_hurt", region.displayName());
        }
    }

    /**
     * Checks run in order, using the region at the victim's position. A spawn stone without
     * allowDamage cancels all damage to any living entity from any source. A non-player victim is
     * shielded only when it is non-hostile and a player without canWork hurt it. A player victim
     * is first shielded from other players according to allowPvp and canWork, with self-damage
     * excluded. Then, in regions that are not spawn stones, that player is shielded from hostile
     * sources unless allowHostilePlayerDamage is set.
     */
    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.level() instanceof ServerLevel level)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        ProtectionRegion region = manager.regionAt(dim(level), target.blockPosition());
        if (region == null) return;
        if (region.isSpawnStone() && !region.flags.allowDamage) {
            event.setCanceled(true);
            return;
        }
        if (!(target instanceof Player)) {
            if (!isHostile(target) && event.getSource().getEntity() instanceof ServerPlayer outsider && !manager.canWork(outsider, region)) {
                event.setCanceled(true);
            }
            return;
        }
        Entity sourceEntity = event.getSource().getEntity();
        Entity directEntity = event.getSource().getDirectEntity();
        if (sourceEntity instanceof ServerPlayer playerAttacker && sourceEntity != target && !region.flags.allowPvp && !manager.canWork(playerAttacker, region)) {
            event.setCanceled(true);
            return;
        }
        // Both the causing and the direct entity are tested, so a skeleton's arrow counts through
        // the skeleton. isHostile returns false for null sources such as falls or lava.
        if (!region.isSpawnStone() && !region.flags.allowHostilePlayerDamage && (isHostile(sourceEntity) || isHostile(directEntity))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        ProtectionRegion region = manager.regionAt(dim(level), entity.blockPosition());
        // Applies to every living entity standing in a spawn-stone region, not only players.
        if (region != null && region.isSpawnStone() && !region.flags.allowFallDamage) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onHostileSpawn(FinalizeSpawnEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Mob mob)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        ProtectionRegion region = manager.regionAt(dim(level), mob.blockPosition());
        // Applies to spawn stones as well as ordinary regions; non-hostile mobs always spawn.
        if (region != null && !region.flags.allowHostileSpawn && isHostile(mob)) event.setSpawnCancelled(true);
    }

    /**
     * Work happens only every fifth tick. handlePlayerRegionTick runs at that rate whether or not
     * the player stands in a region. Spawn-stone buffs last 80 ticks and are reapplied once fewer
     * than 40 remain, so they never lapse between checks and fade a few seconds after the player
     * leaves.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 5 != 0) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        manager.handlePlayerRegionTick(player, PlayerLanguages.of(player));
        ProtectionRegion region = manager.regionAt(dim(player.level()), player.blockPosition());
        if (region != null) {
            if (region.isSpawnStone()) {
                if (region.flags.persistentRegeneration) {
                    MobEffectInstance current = player.getEffect(MobEffects.REGENERATION);
                    // The arguments mark the effect as ambient, with no particles but with an
                    // icon.
                    if (current == null || current.getDuration() < 40) player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 0, true, false, true));
                }
                if (region.spawnSpeedLevel > 0) {
                    // For example, spawnSpeedLevel 1 gives amplifier 0 (Speed I) and level 3 gives
                    // amplifier 2; a mismatched amplifier is replaced at once.
                    int amplifier = Math.max(0, region.spawnSpeedLevel - 1);
                    MobEffectInstance current = player.getEffect(MobEffects.SPEED);
                    if (current == null || current.getDuration() < 40 || current.getAmplifier() != amplifier) player.addEffect(new MobEffectInstance(MobEffects.SPEED, 80, amplifier, true, false, true));
                }
                // tickCount is already a multiple of 5 here, so this heals 1 health once every 20
                // ticks.
                if (region.flags.softHealing && player.tickCount % 20 == 0 && player.getHealth() < player.getMaxHealth()) player.heal(1.0F);
            }
        }
    }
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        ProtectionManager manager = manager();
        if (event.getEntity() instanceof ServerPlayer player && manager != null) {
            manager.touchOwnerActivity(player);
        }
    }

    /**
     * Records activity before dropping the player's per-player state, then backs up every region
     * the player owns under the "logout" tag.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ProtectionManager manager = manager();
        if (event.getEntity() instanceof ServerPlayer player && manager != null) {
            manager.touchOwnerActivity(player);
            manager.forgetPlayer(player.getUUID());
            manager.backupOwnedRegions(player, "logout");
        }
    }

    /**
     * The explosion is never cancelled. Protected blocks are removed from its block list, and
     * non-hostile entities standing in a region are removed from its entity list, so hostile mobs
     * and unprotected blocks are still hit.
     */
    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ProtectionManager manager = manager();
        if (manager == null) return;
        String dimension = dim(level);
        event.getAffectedBlocks().removeIf(pos -> manager.regionAt(dimension, pos) != null);
        event.getAffectedEntities().removeIf(entity -> !isHostile(entity) && manager.regionAt(dimension, entity.blockPosition()) != null);
    }

    /**
     * Counts an entity as hostile if it implements Enemy or is a Mob of the MONSTER category; null
     * gives false.
     */
    private boolean isHostile(Entity entity) { return entity instanceof Enemy || entity instanceof Mob mob && mob.getType().getCategory() == MobCategory.MONSTER; }

}
