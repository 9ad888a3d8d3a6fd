// Stand-in for Minecraft 1.21.1's SyncedDataHolder (host stub, not the game's code).
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);

    void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
