/*
 * Per-region switches read by the event handlers. Every one starts false, so a new region grants
 * no public access and no spawn-stone buffs.
 */
package com.mitavex.protectionstones.protection;

public class ProtectionFlags {
    public boolean allowBlockBreak = false;
    public boolean allowBlockPlace = false;
    public boolean allowChestAccess = false;
    public boolean allowHostileSpawn = false;
    public boolean allowPvp = false;
    /**
     * Checked only for spawn-stone regions, as are allowFallDamage, persistentRegeneration and
     * softHealing.
     */
    public boolean allowDamage = false;
    public boolean allowFallDamage = false;
    public boolean allowHostilePlayerDamage = false;
    public boolean persistentRegeneration = false;
    public boolean softHealing = false;
}
