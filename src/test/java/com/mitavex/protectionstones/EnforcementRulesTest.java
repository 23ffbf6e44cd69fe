/*
 * The rules inside a region: who passes, which flag opens which rule, and the guards against
 * mobs, pistons, explosions and projectiles.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import com.mitavex.protectionstones.protection.ProtectionToggle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EnforcementRulesTest extends ModTestBase {
    /**
     * Before each test, alice owns a STONE_16 stone at (10,64,10) and bob is an outsider to it.
     */
    private ServerPlayer alice;
    private ServerPlayer bob;
    private ProtectionRegion region;

    @BeforeEach
    void claim() {
        alice = join("alice");
        bob = join("bob");
        region = placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
    }

    /**
     * This posts the event on the game bus and reports whether a handler cancelled it.
     */
    private static <T extends Event & ICancellableEvent> boolean refused(T event) {
        return NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    /**
     * The entity is put at the centre of block (x,64,z) and added to the level, so position-based
     * region checks see it inside or outside.
     */
    private <T extends Entity> T at(T entity, int x, int z) {
        entity.setPos(x + 0.5D, 64, z + 0.5D);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The flag is flipped as alice, the owner, directly through the manager instead of through a
     * packet.
     */
    private void toggle(ProtectionToggle toggle) {
        manager().toggleFlag(alice, region.id, toggle);
    }

    @Test
    void ownerMemberAndAdminBuildWhileOthersAreRefused() {
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        level.setBlockAndUpdate(new BlockPos(12, 64, 12), Blocks.STONE.defaultBlockState());
        assertFalse(breakBlock(bob, 12, 64, 12));
        // An unnamed region is referred to by its owner's name in refusals.
        assertEquals("You cannot break blocks in alice.", last(bob));
        assertTrue(breakBlock(alice, 12, 64, 12));
        // An op can break blocks without being owner or member.
        assertTrue(breakBlock(admin, 12, 64, 12));
        assertFalse(manager().canManage(bob, region));
        cmd(alice, "ps add bob");
        assertTrue(breakBlock(bob, 12, 64, 12));
        // Membership grants building but not management.
        assertFalse(manager().canManage(bob, manager().regionById(region.id)), "a member works but does not manage");
        assertTrue(place(bob, 13, 64, 13, Blocks.STONE));
        cmd(alice, "ps remove bob");
        // Removing bob takes effect at once: the block he placed can no longer be broken by him.
        assertFalse(breakBlock(bob, 13, 64, 13));
    }

    @Test
    void eachBuildFlagOpensItsRule() {
        level.setBlockAndUpdate(new BlockPos(12, 64, 12), Blocks.STONE.defaultBlockState());
        // Each flag opens only its own rule. BLOCK_BREAK lets bob break blocks, but placing stays
        // refused until BLOCK_PLACE is also on.
        toggle(ProtectionToggle.BLOCK_BREAK);
        assertTrue(breakBlock(bob, 12, 64, 12));
        assertFalse(place(bob, 13, 64, 13, Blocks.STONE));
        toggle(ProtectionToggle.BLOCK_PLACE);
        assertTrue(place(bob, 13, 64, 13, Blocks.STONE));
    }

    @Test
    void containersAndItemUseNeedRightsOrTheirFlag() {
        BlockPos chest = new BlockPos(12, 64, 12);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        // Right-clicking the chest inside the region is refused with the container message.
        assertTrue(refused(new PlayerInteractEvent.RightClickBlock(bob, chest, Direction.UP)));
        assertEquals("Containers are locked in alice.", last(bob));
        // A chest minecart counts as a container, so interacting with it is refused as well.
        MinecartChest cart = at(new MinecartChest(level), 13, 13);
        assertTrue(refused(new PlayerInteractEvent.EntityInteract(bob, cart)));
        toggle(ProtectionToggle.CHEST_ACCESS);
        // CHEST_ACCESS opens both the chest block and the chest minecart for bob.
        assertFalse(refused(new PlayerInteractEvent.RightClickBlock(bob, chest, Direction.UP)));
        assertFalse(refused(new PlayerInteractEvent.EntityInteract(bob, cart)));
        // The flag does not cover armour stands.
        assertTrue(refused(new PlayerInteractEvent.EntityInteract(bob, at(new ArmorStand(level), 14, 14))), "armour stands stay guarded");

        // The stone at y 63 under bob and his pitch of 90 (looking straight down) give the bucket
        // a block inside the region to aim at.
        level.setBlockAndUpdate(new BlockPos(12, 63, 12), Blocks.STONE.defaultBlockState());
        bob.setPos(12.5D, 64, 12.5D);
        bob.setRot(0.0F, 90.0F);
        bob.setMainHandItem(new ItemStack(new BucketItem(true, new Item.Properties())));
        // Using a bucket inside the region is refused with its own message.
        assertTrue(refused(new PlayerInteractEvent.RightClickItem(bob)));
        assertEquals("You cannot use buckets in alice.", last(bob));
        assertFalse(refused(new PlayerInteractEvent.RightClickItem(alice)), "alice holds no bucket");
    }

    @Test
    void attacksAndPvpFollowTheRegion() {
        ArmorStand stand = at(new ArmorStand(level), 12, 12);
        // Hitting a non-hostile entity inside is refused for bob but allowed for alice, the owner.
        assertTrue(refused(new AttackEntityEvent(bob, stand)));
        assertFalse(refused(new AttackEntityEvent(alice, stand)));
        Mob zombie = at(new Mob(new EntityType("zombie", MobCategory.MONSTER), level), 12, 12);
        // Monsters may be hit by anyone, outsiders included.
        assertFalse(refused(new AttackEntityEvent(bob, zombie)), "monsters may always be hit");
        // A projectile bob fires at a cow inside the region has its impact cancelled, so the rule
        // covers ranged attacks too.
        assertTrue(refused(new ProjectileImpactEvent(new Projectile(level, bob), new EntityHitResult(at(new Mob(new EntityType("cow", MobCategory.CREATURE), level), 12, 12)))));
        alice.setPos(12.5D, 64, 12.5D);
        // PvP starts off, so bob's direct attack on alice inside her region is refused.
        assertTrue(refused(new AttackEntityEvent(bob, alice)));
        assertEquals("PvP is off in alice.", last(bob));
        // Damage whose source is bob is cancelled too, which covers player damage that does not
        // come through an attack event.
        assertTrue(refused(new LivingIncomingDamageEvent(alice, new DamageSource(bob, bob))));
        toggle(ProtectionToggle.PVP);
        // With PVP toggled on, both the attack and the damage go through.
        assertFalse(refused(new AttackEntityEvent(bob, alice)));
        assertFalse(refused(new LivingIncomingDamageEvent(alice, new DamageSource(bob, bob))));
    }

    @Test
    void hostileMobsAreKeptOutUntilAllowed() {
        alice.setPos(12.5D, 64, 12.5D);
        Mob zombie = at(new Mob(new EntityType("zombie", MobCategory.MONSTER), level), 12, 12);
        // By default, damage from a monster to a player inside the region is cancelled, and
        // HOSTILE_PLAYER_DAMAGE lifts that.
        assertTrue(refused(new LivingIncomingDamageEvent(alice, new DamageSource(zombie, zombie))));
        toggle(ProtectionToggle.HOSTILE_PLAYER_DAMAGE);
        assertFalse(refused(new LivingIncomingDamageEvent(alice, new DamageSource(zombie, zombie))));
        // Monster spawns inside are cancelled by default, while creature spawns are not.
        // HOSTILE_SPAWN then lets monsters spawn.
        assertTrue(NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(zombie, level)).isSpawnCancelled());
        Mob cow = at(new Mob(new EntityType("cow", MobCategory.CREATURE), level), 12, 12);
        assertFalse(NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(cow, level)).isSpawnCancelled());
        toggle(ProtectionToggle.HOSTILE_SPAWN);
        assertFalse(NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(zombie, level)).isSpawnCancelled());
        // Even with monster spawns allowed, mob griefing and mob block destruction inside the
        // region stay refused.
        assertFalse(NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(zombie, true)).canGrief());
        assertTrue(refused(new LivingDestroyBlockEvent(zombie, new BlockPos(12, 64, 12))));
        Mob outside = at(new Mob(new EntityType("zombie", MobCategory.MONSTER), level), 100, 100);
        // The same kind of mob at (100,100), outside the region, keeps its griefing.
        assertTrue(NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(outside, true)).canGrief());
    }

    @Test
    void worldForcesStopAtTheBorder() {
        BlockPos inside = new BlockPos(12, 64, 12);
        BlockPos outside = new BlockPos(40, 64, 40);
        List<BlockPos> blocks = new ArrayList<>(List.of(inside, outside));
        Mob cow = at(new Mob(new EntityType("cow", MobCategory.CREATURE), level), 12, 12);
        Mob zombie = at(new Mob(new EntityType("zombie", MobCategory.MONSTER), level), 12, 12);
        List<Entity> entities = new ArrayList<>(List.of(cow, zombie));
        // The detonation handler edits the lists in place. It removes blocks inside the region and
        // non-hostile entities inside, so the outside block and the zombie remain affected.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, blocks, entities));
        assertEquals(List.of(outside), blocks);
        assertEquals(List.of(zombie), entities);

        // A piston outside the region at x 2 pushing east into it is refused. The piston at x 5
        // lies inside the region, so it may push there.
        assertTrue(refused(new PistonEvent.Pre(level, new BlockPos(2, 64, 10), Direction.EAST, PistonEvent.PistonMoveType.EXTEND)));
        assertFalse(refused(new PistonEvent.Pre(level, new BlockPos(5, 64, 10), Direction.EAST, PistonEvent.PistonMoveType.EXTEND)), "within its own region");
        // A piston far from any region is untouched.
        assertFalse(refused(new PistonEvent.Pre(level, new BlockPos(40, 64, 40), Direction.EAST, PistonEvent.PistonMoveType.EXTEND)));

        // Bob trampling farmland at y 63 inside the region is refused, while alice, the owner, may
        // trample it.
        assertTrue(refused(new BlockEvent.FarmlandTrampleEvent(level, new BlockPos(12, 63, 12), bob)));
        assertFalse(refused(new BlockEvent.FarmlandTrampleEvent(level, new BlockPos(12, 63, 12), alice)));
    }
}
