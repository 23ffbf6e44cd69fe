/*
 * Names the region rules and management actions that can be toggled or performed, from block,
 * damage and spawn rules to naming, home, visibility, membership and restore operations.
 */
package com.mitavex.protectionstones.protection;

public enum ProtectionToggle {
    BLOCK_BREAK,
    BLOCK_PLACE,
    CHEST_ACCESS,
    HOSTILE_SPAWN,
    PVP,
    DAMAGE,
    FALL_DAMAGE,
    HOSTILE_PLAYER_DAMAGE,
    PERSISTENT_REGEN,
    SOFT_HEALING,
    SHOW_RANGE,
    REFRESH,
    SET_NAME,
    CLEAR_NAME,
    SET_RANGE,
    SET_SPEED_LEVEL,
    SET_ENTER_GREETING,
    SET_EXIT_GREETING,
    SET_HOME,
    CLEAR_HOME,
    HIDE_STONE,
    UNHIDE_STONE,
    ADD_MEMBER,
    REMOVE_MEMBER,
    SET_OWNER,
    RESTORE_LATEST
}
