// Stand-in for Minecraft 1.21.1's CameraType (host stub, not the game's code).
package net.minecraft.client;

public enum CameraType {
    /**
     * No third-person types, unlike the game's.
     */
    FIRST_PERSON(true);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }
}
