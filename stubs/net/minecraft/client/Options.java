// Stand-in for Minecraft 1.21.1's Options (host stub, not the game's code).
package net.minecraft.client;

/** The few options the mod reads. */
public class Options {
    /**
     * Fixed; the game's has setCameraType.
     */
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public CameraType getCameraType() {
        return cameraType;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
