// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;

/** Mod-bus event: how each tooltip image class is drawn (used by ClientTooltipComponent.create). */
public class RegisterClientTooltipComponentFactoriesEvent extends Event {
    /**
     * The factory table is static here, so registrations outlive the event instance and no call in
     * this class ever clears it.
     */
    private static final Map<Class<?>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type,
                                                      Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (FACTORIES.putIfAbsent(type, c -> factory.apply((T) c)) != null)
            throw new IllegalStateException("Factory already registered for " + type);
    }

    /** Host: the drawn form of a tooltip image, from the factory for its class. */
    public static ClientTooltipComponent create(TooltipComponent data) {
        Function<TooltipComponent, ClientTooltipComponent> f = FACTORIES.get(data.getClass());
        if (f == null) throw new IllegalArgumentException("Unknown TooltipComponent " + data.getClass());
        return f.apply(data);
    }
}
