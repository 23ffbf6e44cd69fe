/*
 * Carries one protection region's full view state from one side of the connection to the other as
 * a single immutable record. `write` serializes every component into a `FriendlyByteBuf`, and
 * `read` rebuilds the record by reading the same components back in exactly the same order. The
 * wire format carries no field tags, so both methods must change together. Adding, removing or
 * reordering a component on one side only shifts every later read onto the wrong bytes.
 */
package com.mitavex.protectionstones.network;

import com.mitavex.protectionstones.protection.ProtectionStoneType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProtectionViewPayload(
        String languageCode,
        String regionId,
        String ownerName,
        String propertyName,
        String customName,
        String dimension,
        int x,
        int y,
        int z,
        ProtectionStoneType stoneType,
        int protectionSize,
        int spawnSpeedLevel,
        boolean spawnStone,
        boolean rangeEditable,
        boolean allowBlockBreak,
        boolean allowBlockPlace,
        boolean allowChestAccess,
        boolean allowHostileSpawn,
        boolean allowPvp,
        boolean allowDamage,
        boolean allowFallDamage,
        boolean allowHostilePlayerDamage,
        boolean persistentRegeneration,
        boolean softHealing,
        String enterGreeting,
        String exitGreeting,
        List<String> memberNames,
        long expiresInMillis,
        String homeCoordinates,
        boolean customHomeSet,
        boolean hiddenStone,
        boolean canManage,
        boolean canAdmin,
        String backupUsage,
        String latestBackupDate,
        boolean latestBackupFull
) implements CustomPacketPayload {
    public static final Type<ProtectionViewPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("protectionstones_mitavex", "protection_view"));
    public static final StreamCodec<FriendlyByteBuf, ProtectionViewPayload> STREAM_CODEC = CustomPacketPayload.codec(ProtectionViewPayload::write, ProtectionViewPayload::read);

    @Override
    public Type<ProtectionViewPayload> type() {
        return TYPE;
    }

    /**
     * Coordinates and the expiry use fixed-width `writeInt`/`writeLong`, while the size and speed
     * level use `writeVarInt`. A VarInt takes one byte for values 0–127 but five bytes for any
     * negative value.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeUtf(languageCode);
        buffer.writeUtf(regionId);
        buffer.writeUtf(ownerName);
        buffer.writeUtf(propertyName);
        buffer.writeUtf(customName);
        buffer.writeUtf(dimension);
        buffer.writeInt(x);
        buffer.writeInt(y);
        buffer.writeInt(z);
        // `writeEnum` sends only the constant's ordinal as a VarInt. Reordering or inserting
        // constants in `ProtectionStoneType` therefore changes which stone type the other side
        // decodes, unless both sides are built from the same enum.
        buffer.writeEnum(stoneType);
        buffer.writeVarInt(protectionSize);
        buffer.writeVarInt(spawnSpeedLevel);
        buffer.writeBoolean(spawnStone);
        buffer.writeBoolean(rangeEditable);
        buffer.writeBoolean(allowBlockBreak);
        buffer.writeBoolean(allowBlockPlace);
        buffer.writeBoolean(allowChestAccess);
        buffer.writeBoolean(allowHostileSpawn);
        buffer.writeBoolean(allowPvp);
        buffer.writeBoolean(allowDamage);
        buffer.writeBoolean(allowFallDamage);
        buffer.writeBoolean(allowHostilePlayerDamage);
        buffer.writeBoolean(persistentRegeneration);
        buffer.writeBoolean(softHealing);
        buffer.writeUtf(enterGreeting);
        buffer.writeUtf(exitGreeting);
        // The member list is length-prefixed: a VarInt count followed by that many strings. For
        // example, an empty list writes a single zero byte and nothing else.
        buffer.writeVarInt(memberNames.size());
        for (String memberName : memberNames) {
            buffer.writeUtf(memberName);
        }
        buffer.writeLong(expiresInMillis);
        buffer.writeUtf(homeCoordinates);
        buffer.writeBoolean(customHomeSet);
        buffer.writeBoolean(hiddenStone);
        buffer.writeBoolean(canManage);
        buffer.writeBoolean(canAdmin);
        buffer.writeUtf(backupUsage);
        buffer.writeUtf(latestBackupDate);
        buffer.writeBoolean(latestBackupFull);
    }

    /**
     * Each `readUtf()` call uses the buffer's default maximum string length. Any string longer
     * than that limit makes the read fail even if `write` accepted it.
     */
    public static ProtectionViewPayload read(FriendlyByteBuf buffer) {
        String languageCode = buffer.readUtf();
        String regionId = buffer.readUtf();
        String ownerName = buffer.readUtf();
        String propertyName = buffer.readUtf();
        String customName = buffer.readUtf();
        String dimension = buffer.readUtf();
        int x = buffer.readInt();
        int y = buffer.readInt();
        int z = buffer.readInt();
        ProtectionStoneType stoneType = buffer.readEnum(ProtectionStoneType.class);
        int protectionSize = buffer.readVarInt();
        int spawnSpeedLevel = buffer.readVarInt();
        boolean spawnStone = buffer.readBoolean();
        boolean rangeEditable = buffer.readBoolean();
        boolean allowBlockBreak = buffer.readBoolean();
        boolean allowBlockPlace = buffer.readBoolean();
        boolean allowChestAccess = buffer.readBoolean();
        boolean allowHostileSpawn = buffer.readBoolean();
        boolean allowPvp = buffer.readBoolean();
        boolean allowDamage = buffer.readBoolean();
        boolean allowFallDamage = buffer.readBoolean();
        boolean allowHostilePlayerDamage = buffer.readBoolean();
        boolean persistentRegeneration = buffer.readBoolean();
        boolean softHealing = buffer.readBoolean();
        String enterGreeting = buffer.readUtf();
        String exitGreeting = buffer.readUtf();
        // Everything after this count depends on it being exact, because `read` consumes exactly
        // `memberCount` strings before reading the expiry long.
        int memberCount = buffer.readVarInt();
        // The initial capacity is capped so a large count cannot force a huge up-front allocation.
        // For example, a count of 3 reserves 3 slots, while a count of 10000 reserves 256 and the
        // list grows as entries arrive. A negative count makes the `ArrayList` constructor throw
        // `IllegalArgumentException`.
        List<String> memberNames = new ArrayList<>(Math.min(memberCount, 256));
        for (int index = 0; index < memberCount; index++) {
            memberNames.add(buffer.readUtf());
        }
        long expiresInMillis = buffer.readLong();
        String homeCoordinates = buffer.readUtf();
        boolean customHomeSet = buffer.readBoolean();
        boolean hiddenStone = buffer.readBoolean();
        boolean canManage = buffer.readBoolean();
        boolean canAdmin = buffer.readBoolean();
        String backupUsage = buffer.readUtf();
        String latestBackupDate = buffer.readUtf();
        boolean latestBackupFull = buffer.readBoolean();
        // The record stores this `ArrayList` as given, so the decoded payload's member list stays
        // mutable.
        return new ProtectionViewPayload(
                languageCode,
                regionId,
                ownerName,
                propertyName,
                customName,
                dimension,
                x,
                y,
                z,
                stoneType,
                protectionSize,
                spawnSpeedLevel,
                spawnStone,
                rangeEditable,
                allowBlockBreak,
                allowBlockPlace,
                allowChestAccess,
                allowHostileSpawn,
                allowPvp,
                allowDamage,
                allowFallDamage,
                allowHostilePlayerDamage,
                persistentRegeneration,
                softHealing,
                enterGreeting,
                exitGreeting,
                memberNames,
                expiresInMillis,
                homeCoordinates,
                customHomeSet,
                hiddenStone,
                canManage,
                canAdmin,
                backupUsage,
                latestBackupDate,
                latestBackupFull
        );
    }
}
