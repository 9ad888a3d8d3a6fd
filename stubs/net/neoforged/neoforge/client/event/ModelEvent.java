// Stand-in for NeoForge's ModelEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    /** Mod-bus event: standalone models to bake (then ModelManager.getModel finds them). */
    public static class RegisterAdditional extends ModelEvent {
        public void register(ModelResourceLocation model) {
            ModelManager.registerAdditional(model);
        }
    }
}
