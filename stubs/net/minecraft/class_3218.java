package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerWorld (class_3218), written for this project: the overworld, a stone
 * floor at y=63 around spawn and air elsewhere, its entities, and scheduled block ticks. Sounds and
 * particles are accepted and dropped.
 */
public final class class_3218 extends class_1937 {
    private static final int FLOOR_Y = 63;
    private static final int FLOOR_RADIUS = 64;
    private static final int TOP_Y = 320;
    private final MinecraftServer server;
    private final Map<class_2338, class_2248> blocks = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final Map<class_2338, Long> scheduledTicks = new HashMap<>();
    private final class_2784 border = new class_2784();
    private long time;

    public class_3218(MinecraftServer server) {
        super(new class_5321(new class_2960("minecraft", "overworld")));
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_2680 method_8320(class_2338 position) {
        return block(position).method_9564();
    }

    /** Water placed here is always a still source. */
    public class_3610 method_8316(class_2338 position) {
        return block(position) == class_2246.WATER ? class_3610.WATER : class_3610.EMPTY;
    }

    public boolean method_8501(class_2338 position, class_2680 state) {
        blocks.put(position, state.block());
        return true;
    }

    public void method_64310(class_2338 position, class_2248 block, int delay) {
        scheduledTicks.put(position, time + delay);
    }

    /** Nothing but air above the block. */
    public boolean method_8311(class_2338 position) {
        for (class_2338 above = position.method_10084(); above.method_10264() < TOP_Y; above = above.method_10084()) {
            if (block(above) != class_2246.AIR) {
                return false;
            }
        }
        return true;
    }

    public class_2784 method_8621() {
        return border;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> box.intersects(entity.method_5829())).filter(predicate).toList();
    }

    public void method_8396(class_1657 except, class_2338 position, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_65096(class_2400 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    /** Host side: the block at a position, the entities, and one tick of the world. */
    public class_2248 block(class_2338 position) {
        boolean floor = position.method_10264() == FLOOR_Y && Math.abs(position.method_10263()) <= FLOOR_RADIUS
                && Math.abs(position.method_10260()) <= FLOOR_RADIUS;
        return blocks.getOrDefault(position, floor ? class_2246.STONE : class_2246.AIR);
    }

    public List<class_1297> entities() {
        return entities;
    }

    /** Effects run down, and frosted ice whose tick has come melts back to water. */
    public void tick() {
        time++;
        for (class_1297 entity : entities) {
            if (entity instanceof class_1309 living) {
                living.tickEffects();
            }
        }
        scheduledTicks.entrySet().removeIf(entry -> {
            if (entry.getValue() > time) {
                return false;
            }
            if (block(entry.getKey()) == class_2246.field_10110) {
                blocks.put(entry.getKey(), class_2246.WATER);
            }
            return true;
        });
    }
}
