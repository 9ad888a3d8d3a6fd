/*
 * Declares the mod's sound events through a NeoForge deferred register under the
 * glaidens_typography namespace. Each static holder is created when the class loads by calling
 * register, which only queues a supplier on SOUNDS. The SoundEvent itself is built later, when the
 * register runs. SOUNDS has to be attached to the mod event bus for any of these holders to
 * resolve.
 */
package solvitor.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registered sound events for the typewriter, type case, press, etching,
 * pen and stamp.
 */
public class ModSounds {

    /**
     * Field initialisers run in textual order, so SOUNDS is assigned before the holders below call
     * register. Moving it beneath them would make register dereference a null SOUNDS during class
     * initialisation.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "glaidens_typography");

    public static final DeferredHolder<SoundEvent, SoundEvent> TYPEWRITER_KEY = register("typewriter.key");
    public static final DeferredHolder<SoundEvent, SoundEvent> TYPEWRITER_SPACE = register("typewriter.space");
    public static final DeferredHolder<SoundEvent, SoundEvent> TYPEWRITER_BELL = register("typewriter.bell");
    public static final DeferredHolder<SoundEvent, SoundEvent> TYPEWRITER_RETURN = register("typewriter.return");
    public static final DeferredHolder<SoundEvent, SoundEvent> TYPEWRITER_PAPER = register("typewriter.paper");

    public static final DeferredHolder<SoundEvent, SoundEvent> TYPE_SET = register("case.type_set");
    public static final DeferredHolder<SoundEvent, SoundEvent> PRESS_PULL = register("press.pull");
    public static final DeferredHolder<SoundEvent, SoundEvent> PRESS_INK = register("press.ink");
    public static final DeferredHolder<SoundEvent, SoundEvent> ETCH = register("etching.etch");
    public static final DeferredHolder<SoundEvent, SoundEvent> PEN = register("pen.scratch");
    public static final DeferredHolder<SoundEvent, SoundEvent> PEN_WRITE = register("pen.write");
    public static final DeferredHolder<SoundEvent, SoundEvent> STAMP = register("stamp.thump");
    public static final DeferredHolder<SoundEvent, SoundEvent> PLATE_IN = register("etching.plate_in");
    public static final DeferredHolder<SoundEvent, SoundEvent> PLATE_OUT = register("etching.plate_out");

    /**
     * The name is used twice, as the registry path and as the sound id, so "typewriter.key"
     * becomes glaidens_typography:typewriter.key, which the mod's sounds.json must define. A
     * variable-range event has no fixed hearing distance; its range follows the volume it is
     * played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("glaidens_typography", name)));
    }
}
