/*
 * A block that carries a fixed ProtectionStoneType and opens the management menu of the region
 * anchored at its position. Use with an item and use without one both go to a single server-side
 * handler. That handler looks the region up by dimension and position, then either tells the
 * player the data is missing, names the region that protects it when the player may not manage it,
 * or sends the menu through PSNetwork.
 */
package com.mitavex.protectionstones.block;

import com.mitavex.protectionstones.ProtectionStonesMod;
import com.mitavex.protectionstones.lang.PlayerLanguages;
import com.mitavex.protectionstones.network.PSNetwork;
import com.mitavex.protectionstones.protection.ProtectionManager;
import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The protection stone block itself. Each instance carries its stone type;
 * right-clicking opens the management menu of the region anchored here.
 */
public class ProtectionStoneBlock extends Block {
    /**
     * Callers pass base properties and get them back with shared defaults: destroy time 4,
     * explosion resistance 6, diamond map colour and amethyst sounds.
     */
    public static BlockBehaviour.Properties withDefaults(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.DIAMOND).strength(4.0F, 6.0F).sound(SoundType.AMETHYST);
    }

    private final ProtectionStoneType stoneType;

    public ProtectionStoneBlock(ProtectionStoneType stoneType, BlockBehaviour.Properties props) {
        super(props);
        this.stoneType = stoneType;
    }

    public ProtectionStoneType stoneType() {
        return stoneType;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack heldItem, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hitResult) {
        // The held item is ignored, so clicking with any item acts the same as clicking with an
        // empty hand.
        return handleUse(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        return handleUse(level, pos, player);
    }

    private InteractionResult handleUse(Level level, BlockPos pos, Player player) {
        // The client reports success at once so the hand swings, and all real work happens on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        final ProtectionManager manager = ProtectionStonesMod.protection();
        // Falls back to the normal empty-hand path when the player is not a ServerPlayer or no
        // manager is running, for example while the server is stopping.
        if (!(player instanceof ServerPlayer serverPlayer) || manager == null) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        // The anchor key is the dimension identifier string plus the position, so equal
        // coordinates in different dimensions are separate anchors.
        final ProtectionRegion region = manager.regionByAnchor(level.dimension().identifier().toString(), pos);
        if (region == null) {
            // Anchor block without region data — tell the player instead
            // of opening nothing at all.
            PlayerLanguages.send(serverPlayer, "msg.stone_data_missing");
            // CONSUME ends the interaction in every server branch, so no further item or block use
            // happens.
            return InteractionResult.CONSUME;
        }
        if (!manager.canManage(serverPlayer, region)) {
            PlayerLanguages.send(serverPlayer, "msg.protected_by", region.displayName());
            return InteractionResult.CONSUME;
        }

        PSNetwork.openMenu(serverPlayer, region);
        return InteractionResult.CONSUME;
    }
}
