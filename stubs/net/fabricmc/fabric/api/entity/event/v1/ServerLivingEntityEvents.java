/*
 * Unlike Fabric API, there is no ALLOW_DAMAGE, AFTER_DEATH or MOB_CONVERSION event.
 */
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

/** Stand-in for Fabric API's ServerLivingEntityEvents, written for this project. A death goes ahead only if every listener allows it. */
public final class ServerLivingEntityEvents {
    public static final Event<AfterDamage> AFTER_DAMAGE = new Event<>(listeners -> (entity, source, baseDamage, damageTaken, blocked) ->
            listeners.forEach(listener -> listener.afterDamage(entity, source, baseDamage, damageTaken, blocked)));
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(listeners -> (entity, source, amount) ->
            listeners.stream().allMatch(listener -> listener.allowDeath(entity, source, amount)));

    private ServerLivingEntityEvents() {
    }

    public interface AfterDamage {
        void afterDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    public interface AllowDeath {
        boolean allowDeath(class_1309 entity, class_1282 source, float damageAmount);
    }
}
