/*
 * Keeps per-player image upload counts in saved data on the overworld and decides whether another
 * upload is allowed. A caller checks refuse before storing an image and calls record only after
 * the upload succeeds, because refuse never changes the counts. The counts survive restarts
 * through save and load. The daily count follows the server's local calendar day from
 * LocalDate.now().
 */
package solvitor.image;

import solvitor.TypographyConfig;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-player upload limits, persisted on the overworld. */
public class UploadLimits extends SavedData {
    /**
     * Key of this data in the overworld's data storage; changing it would lose the counts already
     * saved.
     */
    private static final String NAME = "glaidens_typography_uploads";

    /** uuid → {total images uploaded, epoch day of the daily count, images today} */
    private final Map<UUID, int[]> counts = new HashMap<>();

    /**
     * Returns the one instance for this server. It comes from load if the data was saved before,
     * and from the empty constructor otherwise.
     */
    private static UploadLimits get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(UploadLimits::new, UploadLimits::load, null), NAME);
    }

    /** Whether this player must be refused another image of this many bytes — tells them why, if so. */
    public static boolean refuse(ServerPlayer sp, int bytes) {
        // The checks run in a fixed order (disabled, size, total, daily), and only the first
        // failing one sends its message.
        if (!TypographyConfig.ALLOW_IMAGES.get()) {
            sp.displayClientMessage(Component.translatable("message.glaidens_typography.etching.disabled"), true);
            return true;
        }
        int kb = TypographyConfig.MAX_IMAGE_KB.get();
        // kb * 1024L is a long, so a large configured limit cannot overflow int, and a kb of zero
        // or less turns the size check off. The message rounds the size up: 1500 bytes against kb
        // 1 shows 2 KB.
        if (kb > 0 && bytes > kb * 1024L) {
            sp.displayClientMessage(Component.translatable("message.glaidens_typography.etching.too_big",
                    (bytes + 1023) / 1024, kb), true);
            return true;
        }
        int[] c = get(sp.server).counts.get(sp.getUUID());
        // A stored day that differs from today's epoch day marks the daily count as stale, so
        // today is read as 0 without writing anything back.
        int total = c == null ? 0 : c[0], today = c == null || c[1] != (int) LocalDate.now().toEpochDay() ? 0 : c[2];
        int maxTotal = TypographyConfig.MAX_IMAGES_PER_PLAYER.get(), maxDay = TypographyConfig.MAX_IMAGES_PER_DAY.get();
        // A configured limit of zero or less disables that check, for the total here and for the
        // daily count below.
        if (maxTotal > 0 && total >= maxTotal) {
            sp.displayClientMessage(Component.translatable("message.glaidens_typography.etching.limit_total", maxTotal), true);
            return true;
        }
        if (maxDay > 0 && today >= maxDay) {
            sp.displayClientMessage(Component.translatable("message.glaidens_typography.etching.limit_day", maxDay), true);
            return true;
        }
        return false;
    }

    /** Count one more successful upload against the player's limits. */
    public static void record(ServerPlayer sp) {
        UploadLimits d = get(sp.server);
        int day = (int) LocalDate.now().toEpochDay();
        // A new entry starts as zeros, so its day 0 differs from today and the next line resets it
        // like any stale day.
        int[] c = d.counts.computeIfAbsent(sp.getUUID(), u -> new int[3]);
        if (c[1] != day) { c[1] = day; c[2] = 0; }
        c[0]++;
        c[2]++;
        // Marks the data as changed so the new counts are written on the next world save.
        d.setDirty();
    }

    static UploadLimits load(CompoundTag tag, HolderLookup.Provider lookup) {
        UploadLimits d = new UploadLimits();
        // Each element holds one player under the keys that save writes; if a UUID repeats, the
        // last entry wins.
        ListTag list = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag p = list.getCompound(i);
            d.counts.put(p.getUUID("id"), new int[]{p.getInt("total"), p.getInt("day"), p.getInt("today")});
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (var e : counts.entrySet()) {
            CompoundTag p = new CompoundTag();
            p.putUUID("id", e.getKey());
            p.putInt("total", e.getValue()[0]);
            p.putInt("day", e.getValue()[1]);
            p.putInt("today", e.getValue()[2]);
            list.add(p);
        }
        tag.put("players", list);
        return tag;
    }
}
