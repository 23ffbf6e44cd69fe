/* Stand-in for the game (Minecraft): the spawn category of an entity type. */
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, MISC }
