package dev.alnolix.wheelofgifts.data;

import java.util.Objects;

import net.minecraft.class_2338;

/**
 * One shrine block, stored by Gson in the shrine list. Two shrines on the same block of the same
 * dimension are equal, which addShrine and removeShrine rely on through contains and remove.
 */
public final class ShrineLocation {
    public String dimension;
    public int x;
    public int y;
    public int z;

    public ShrineLocation(String dimension, class_2338 position) {
        this.dimension = dimension;
        this.x = position.method_10263();
        this.y = position.method_10264();
        this.z = position.method_10260();
    }

    public class_2338 position() {
        return new class_2338(x, y, z);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ShrineLocation shrine && Objects.equals(dimension, shrine.dimension)
                && x == shrine.x && y == shrine.y && z == shrine.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimension, x, y, z);
    }
}
