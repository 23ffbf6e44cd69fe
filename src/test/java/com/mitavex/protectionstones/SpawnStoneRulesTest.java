/*
 * The spawn stone: which rules stay fixed on it and which options only it has, its editable size,
 * and the shield, speed and healing it gives to those standing inside.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.protection.ProtectionException;
import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import com.mitavex.protectionstones.protection.ProtectionToggle;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.*;

class SpawnStoneRulesTest extends ModTestBase {
    /**
     * Runs the action, requires it to throw ProtectionException, and returns its message in
     * "en_us", so the asserts compare English text.
     */
    private static String refusal(Executable action) {
        return assertThrows(ProtectionException.class, action).text("en_us");
    }

    @Test
    void spawnRulesStayFixedAndOnlySpawnStonesTakeSpawnOptionsAndResize() {
        ServerPlayer admin = join("admin", true, 10, 64, 10);
        ServerPlayer alice = join("alice");
        ProtectionRegion spawn = placeStone(admin, 10, 64, 10, ProtectionStoneType.SPAWN);
        ProtectionRegion farm = placeStone(alice, 200, 64, 200, ProtectionStoneType.STONE_16);
        // BLOCK_BREAK cannot be toggled on a spawn stone, and the flag stays false.
        assertEquals("This rule is fixed on spawn stones.", refusal(() -> manager().toggleFlag(admin, spawn.id, ProtectionToggle.BLOCK_BREAK)));
        assertFalse(spawn.flags.allowBlockBreak);
        // DAMAGE and the speed level are refused on an ordinary stone with the same message.
        assertEquals("This option is for spawn stones only.", refusal(() -> manager().toggleFlag(alice, farm.id, ProtectionToggle.DAMAGE)));
        assertEquals("This option is for spawn stones only.", refusal(() -> manager().setSpawnSpeedLevel(alice, farm.id, 2)));

        // setrange acts on the stone where the admin stands, 10,64,10; a 512 area would reach
        // alice's farm at 200,200, so it is refused and the size stays 128.
        assertTrue(cmd(admin, "ps setrange 512").get(0).startsWith("Too close to alice"));
        assertEquals(128, manager().regionById(spawn.id).size());
        // An odd range of 33 comes out as a size of 34.
        assertEquals("Size set to 34x34.", cmd(admin, "ps setrange 33").get(0));
        assertEquals(34, manager().regionById(spawn.id).size());
        // Standing on the farm's block makes setrange address the farm, which is refused and keeps
        // its size of 16.
        admin.setPos(200.5D, 64, 200.5D);
        assertEquals("Only spawn stones can change size.", cmd(admin, "ps setrange 32").get(0));
        assertEquals(16, manager().regionById(farm.id).size());
    }

    @Test
    void insideASpawnStoneDamageAndFallsAreOffAndSpeedIsGiven() {
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        ServerPlayer bob = join("bob", false, 12, 64, 12);
        ServerPlayer carol = join("carol", false, 13, 64, 13);
        ProtectionRegion spawn = placeStone(admin, 10, 64, 10, ProtectionStoneType.SPAWN);
        // Damage from a MONSTER-category mob to bob inside the spawn area is cancelled, and so are
        // falls.
        Mob zombie = new Mob(new EntityType("zombie", MobCategory.MONSTER), level);
        assertTrue(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(bob, new DamageSource(zombie, zombie))).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new LivingFallEvent(bob)).isCanceled());

        manager().setSpawnSpeedLevel(admin, spawn.id, 9);
        tickPlayer(bob, 5);
        // The effect's amplifier is its level minus one, so level 9 clamped to 5 reads as 4.
        assertEquals(4, bob.getEffect(MobEffects.SPEED).getAmplifier(), "level 9 is clamped to 5, Speed V");

        manager().toggleFlag(admin, spawn.id, ProtectionToggle.DAMAGE);
        // With DAMAGE toggled, damage with no source gets through, but damage from another player
        // stays cancelled.
        assertFalse(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(bob, new DamageSource(null, null))).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(bob, new DamageSource(carol, carol))).isCanceled(), "PvP stays off");
        assertTrue(NeoForge.EVENT_BUS.post(new LivingFallEvent(bob)).isCanceled(), "falls have their own flag");
        manager().toggleFlag(admin, spawn.id, ProtectionToggle.FALL_DAMAGE);
        assertFalse(NeoForge.EVENT_BUS.post(new LivingFallEvent(bob)).isCanceled());
        manager().toggleFlag(admin, spawn.id, ProtectionToggle.PERSISTENT_REGEN);
        manager().toggleFlag(admin, spawn.id, ProtectionToggle.SOFT_HEALING);
        // With both regen toggles on, health 10 becomes 11 after 20 ticks, one second.
        bob.setHealth(10.0F);
        tickPlayer(bob, 20);
        assertNotNull(bob.getEffect(MobEffects.REGENERATION));
        assertEquals(11.0F, bob.getHealth(), "one health a second");

        bob.setPos(300.5D, 64, 300.5D);
        // After 80 ticks far outside, bob's Speed effect is gone.
        tickPlayer(bob, 80);
        assertNull(bob.getEffect(MobEffects.SPEED), "the buff fades outside");
    }
}
