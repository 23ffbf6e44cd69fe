/* Stand-in for the game (Minecraft's authlib): a player's id and name. */
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
