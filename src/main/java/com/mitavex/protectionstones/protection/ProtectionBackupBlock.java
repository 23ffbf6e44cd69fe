/*
 * Holds one backed-up block: its position plus its block state and block-entity data as SNBT text.
 */
package com.mitavex.protectionstones.protection;

public class ProtectionBackupBlock {
    public int x;
    public int y;
    public int z;
    public String stateSnbt;
    public String blockEntitySnbt;
}
