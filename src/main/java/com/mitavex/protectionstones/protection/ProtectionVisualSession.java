/*
 * Mutable holder pairing a region with the UUIDs of its viewers and an expiry tick.
 */
package com.mitavex.protectionstones.protection;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ProtectionVisualSession {
    public ProtectionRegion region;
    public long expiresAtTick;
    public Set<UUID> viewers = new HashSet<>();
}
