/*
 * Registers the mod's item data components. Each has a codec for saving with the item and a stream
 * codec for syncing to clients. Ink colour goes over the network as a fixed four-byte int. The
 * stamp design uses a variable-length int, which takes fewer bytes for small values.
 */
package solvitor.init;

import com.mojang.serialization.Codec;

import solvitor.item.ClicheData;
import solvitor.item.StampInk;
import solvitor.page.PageData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    /**
     * createDataComponents provides the builder-based registerComponentType used below. The
     * components exist only after this register is attached to the mod event bus.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "glaidens_typography");

    /**
     * cast() widens the stream codec's buffer type to the one networkSynchronized expects, which
     * the codecs defined on PageData and the other data classes need.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PageData>> PAGE =
            COMPONENTS.registerComponentType("page", builder -> builder
                    .persistent(PageData.CODEC)
                    .networkSynchronized(PageData.STREAM_CODEC.cast()));

    /**
     * Cliché data is saved and synced whole with the item stack through ClicheData's own codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ClicheData>> CLICHE =
            COMPONENTS.registerComponentType("cliche", builder -> builder
                    .persistent(ClicheData.CODEC)
                    .networkSynchronized(ClicheData.STREAM_CODEC.cast()));

    /** Ink colour carried by an item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> INK_COLOR =
            COMPONENTS.registerComponentType("ink_color", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    /** Design on a stamp. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> STAMP_DESIGN =
            COMPONENTS.registerComponentType("stamp_design", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Ink held by an inked stamp. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StampInk>> STAMP_INK =
            COMPONENTS.registerComponentType("stamp_ink", builder -> builder
                    .persistent(StampInk.CODEC)
                    .networkSynchronized(StampInk.STREAM_CODEC.cast()));
}
