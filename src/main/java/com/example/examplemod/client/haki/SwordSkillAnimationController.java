/*
 * Keeps client-side sword-skill animation state per player in a weak map, with every map access
 * synchronized on the map. At the end of each client tick it reads the local charge snapshot and
 * moves the local player's state into phase 1 while charging. It sends phase 0 when the charge
 * stops, unless a cast or impact took over. triggerCast (phase 2) and triggerImpact (phase 3) are
 * called from outside; applyRemote applies server updates for other players. Static fields track
 * the type charged last tick, a type suppressed after casting and the last reported progress
 * quarter. A world change or a missing player resets all of this.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.client.hud.SwordSkillChargeState;
import com.example.examplemod.haki.SwordSkillAnimationTypes;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketSwordSkillAnimationRequest;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Tracks sword-skill animation state per player on the client. Local charge/cast changes
 * are sent to the server, and remote players' states are applied from server updates.
 */
@SideOnly(Side.CLIENT)
public final class SwordSkillAnimationController {
    /**
     * The single instance registered on the FML event bus; it carries the tick handler.
     */
    private static final SwordSkillAnimationController INSTANCE = new SwordSkillAnimationController();
    /**
     * Weak keys let player objects be collected without an explicit removal.
     */
    private static final Map<EntityPlayer, AnimationState> STATES =
            new WeakHashMap<EntityPlayer, AnimationState>();
    /**
     * Makes register() idempotent so the tick handler is added once.
     */
    private static boolean registered;
    /**
     * Compared by identity each tick; a different world object clears every state.
     */
    private static Object lastWorld;
    /**
     * Holds the type charged on the previous tick; while non-zero, a phase 0 request may be due
     * once the charge stops.
     */
    private static int observedChargeType;
    /**
     * Holds the type just cast; its still-active charge is ignored until that charge ends.
     */
    private static int suppressedChargeType;
    /**
     * Holds the last progress quarter that was reported; -1 means none yet.
     */
    private static int lastChargeBucket = -1;

    private SwordSkillAnimationController() {}

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer local = mc == null ? null : mc.field_71439_g;
        // With no local player or world, every state and tracking field resets.
        if (local == null || local.field_70170_p == null) {
            clearAll();
            return;
        }
        if (lastWorld != local.field_70170_p) {
            clearAll();
            lastWorld = local.field_70170_p;
        }

        SwordSkillChargeState.Snapshot charge = SwordSkillChargeState.snapshot();
        if (charge != null && charge.isActive()) {
            int type = SwordSkillAnimationTypes.sanitizeType(charge.type);
            // A suppressed type does nothing here, so holding the key after a cast does not
            // restart the charge animation.
            if (suppressedChargeType != type) {
                float progress = chargeProgress(charge);
                AnimationState state = stateFor(local, true);
                // For the same charge in progress, only power updates. A request goes out when the
                // quarter changes and is 2 or more, i.e. at 50%, 75% and 100%; 0.6 gives quarter
                // 2.
                if (state.phase == 1 && state.type == type) {
                    state.power = progress;
                    int bucket = progressBucket(progress);
                    if (bucket != lastChargeBucket && bucket >= 2) {
                        sendRequest(1, type, progress, false);
                        lastChargeBucket = bucket;
                    }
                } else {
                    // Any other phase or type starts a fresh charge state and always reports it.
                    begin(state, local, 1, type, progress, false);
                    sendRequest(1, type, progress, false);
                    lastChargeBucket = progressBucket(progress);
                }
                observedChargeType = type;
            }
        } else {
            // When a charge stops, phase 0 is sent unless the state is already casting or
            // impacting, so a release that became a cast is not cancelled.
            if (observedChargeType != 0) {
                AnimationState state = stateFor(local, false);
                if (state == null || (state.phase != 2 && state.phase != 3)) {
                    sendRequest(0, observedChargeType, 0F, false);
                    if (state != null) {
                        state.phase = 0;
                    }
                }
            }
            observedChargeType = 0;
            suppressedChargeType = 0;
            lastChargeBucket = -1;
        }

        cleanup(local.field_70173_aa);
    }

    /**
     * Starts the cast phase locally and tells the server.
     */
    public static void triggerCast(int skillType) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer local = mc == null ? null : mc.field_71439_g;
        if (local == null) {
            return;
        }
        int type = SwordSkillAnimationTypes.sanitizeType(skillType);
        SwordSkillChargeState.Snapshot charge = SwordSkillChargeState.snapshot();
        // Power is the charge progress when the snapshot's type matches the sanitized type,
        // otherwise 1.0, with a floor of 0.35: 10 of 40 ticks gives 0.25, which is raised to 0.35.
        float power = charge != null && charge.type == type ? chargeProgress(charge) : 1.0F;
        if (power < 0.35F) {
            power = 0.35F;
        }
        AnimationState state = stateFor(local, true);
        begin(state, local, 2, type, power, false);
        // Ignore the still-active charge of this type until it ends.
        suppressedChargeType = type;
        observedChargeType = type;
        sendRequest(2, type, power, false);
    }

    /**
     * Moves an existing state into impact phase locally; no packet is sent.
     */
    public static void triggerImpact(int style, int strength, boolean finisher) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer local = mc == null ? null : mc.field_71439_g;
        if (local == null) {
            return;
        }
        AnimationState state = stateFor(local, false);
        if (state == null) {
            return;
        }
        int age = local.field_70173_aa - state.startTick;
        int maxFollow = SwordSkillAnimationTypes.castDuration(state.type, state.finisher) + 12;
        // Non-finisher impacts are accepted while casting or within castDuration + 12 ticks of
        // startTick; later ones are dropped.
        if (!finisher && state.phase != 2 && age > maxFollow) {
            return;
        }
        state.phase = 3;
        state.startTick = local.field_70173_aa;
        state.duration = SwordSkillAnimationTypes.impactDuration(state.type, finisher);
        // Power only rises; strength 10 maps to the 0.25 floor and 150 to 1.0.
        state.power = Math.max(state.power, clamp(strength / 100.0F, 0.25F, 1.0F));
        // Once set, the finisher flag stays set for this state.
        state.finisher = state.finisher || finisher;
        state.style = style;
    }

    public static void applyRemote(int entityId, int phase, int type, int powerPercent, boolean finisher) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) {
            return;
        }
        Entity target = mc.field_71441_e.func_73045_a(entityId);
        if (!(target instanceof EntityPlayer)) {
            return;
        }
        EntityPlayer player = (EntityPlayer) target;
        // A finisher update is still applied to the local player.
        if (mc.field_71439_g == player && !finisher) {
            // The local player's own animation is driven locally.
            return;
        }
        int safePhase = SwordSkillAnimationTypes.sanitizePhase(phase);
        // Phase 0 never creates a state; it only idles one that already exists.
        AnimationState state = stateFor(player, safePhase != 0);
        if (safePhase == 0) {
            if (state != null) {
                state.phase = 0;
            }
            return;
        }
        begin(state, player, safePhase, SwordSkillAnimationTypes.sanitizeType(type),
                clamp(powerPercent / 100.0F, 0.0F, 1.0F), finisher);
    }

    /**
     * A package-level read for other classes here; it locks the map like every other access.
     */
    static AnimationState getState(EntityPlayer player) {
        if (player == null) {
            return null;
        }
        synchronized (STATES) {
            return STATES.get(player);
        }
    }

    /**
     * Removes the entry only if the map still holds this exact object, so a state replaced since
     * the caller read it survives.
     */
    static void removeState(EntityPlayer player, AnimationState expected) {
        if (player == null || expected == null) {
            return;
        }
        synchronized (STATES) {
            if (STATES.get(player) == expected) {
                STATES.remove(player);
            }
        }
    }

    /**
     * Returns the stored state, or when create is true stores and returns a new default one;
     * otherwise it may return null.
     */
    private static AnimationState stateFor(EntityPlayer player, boolean create) {
        synchronized (STATES) {
            AnimationState state = STATES.get(player);
            if (state == null && create) {
                state = new AnimationState();
                STATES.put(player, state);
            }
            return state;
        }
    }

    /**
     * Overwrites every field except blend and lastRenderTime, stamping startTick from the player's
     * own tick counter. Cast and impact durations come from SwordSkillAnimationTypes; any other
     * phase gets Integer.MAX_VALUE and never expires by duration.
     */
    private static void begin(AnimationState state, EntityPlayer player, int phase,
                              int type, float power, boolean finisher) {
        if (state == null || player == null) {
            return;
        }
        state.phase = SwordSkillAnimationTypes.sanitizePhase(phase);
        state.type = SwordSkillAnimationTypes.sanitizeType(type);
        state.style = SwordSkillAnimationTypes.styleForType(state.type);
        state.power = clamp(power, 0F, 1F);
        state.finisher = finisher;
        state.startTick = player.field_70173_aa;
        state.duration = phase == 2
                ? SwordSkillAnimationTypes.castDuration(state.type, finisher)
                : phase == 3
                ? SwordSkillAnimationTypes.impactDuration(state.type, finisher)
                : Integer.MAX_VALUE;
    }

    private static float chargeProgress(SwordSkillChargeState.Snapshot state) {
        if (state == null) {
            return 0.0F;
        }
        // Math.max(1, …) avoids dividing by zero; 30 of 40 ticks gives 0.75.
        return clamp(state.ticks / (float) Math.max(1, state.fullTicks), 0F, 1F);
    }

    private static int progressBucket(float progress) {
        // Maps progress to a quarter from 0 to 4: 0.6 gives 2 and 1.0 gives 4.
        return Math.min(4, Math.max(0, (int) (progress * 4.0F)));
    }

    /**
     * Power is sent as a rounded percent, so 0.666 becomes 67; nothing is sent without a channel,
     * and send failures are swallowed.
     */
    private static void sendRequest(int phase, int type, float power, boolean finisher) {
        try {
            if (HexFracNet.CHANNEL == null) {
                return;
            }
            HexFracNet.CHANNEL.sendToServer(new PacketSwordSkillAnimationRequest(
                    phase, type, Math.round(clamp(power, 0F, 1F) * 100F), finisher));
        } catch (Throwable ignored) {
        }
    }

    private static void cleanup(int nowTick) {
        synchronized (STATES) {
            Iterator<Map.Entry<EntityPlayer, AnimationState>> iterator = STATES.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<EntityPlayer, AnimationState> entry = iterator.next();
                EntityPlayer player = entry.getKey();
                AnimationState state = entry.getValue();
                // Entries whose player is dead or has no world are dropped first.
                if (player == null || state == null || player.field_70128_L || player.field_70170_p == null) {
                    iterator.remove();
                    continue;
                }
                // A cast or impact is dropped 12 ticks after its duration ends, once blend has
                // fallen to 0.002 or below.
                if ((state.phase == 2 || state.phase == 3)
                        && player.field_70173_aa - state.startTick > state.duration + 12
                        && state.blend <= 0.002F) {
                    iterator.remove();
                    continue;
                }
                // Remote charges that were never released time out.
                if (state.phase == 1
                        && player != Minecraft.func_71410_x().field_71439_g
                        && player.field_70173_aa - state.startTick > 240) {
                    // A remote charge older than 240 ticks is set to idle but kept, so a later
                    // pass removes it once blend is low.
                    state.phase = 0;
                    continue;
                }
                if (state.phase == 0 && state.blend <= 0.002F) {
                    iterator.remove();
                }
            }
        }
    }

    private static void clearAll() {
        synchronized (STATES) {
            STATES.clear();
        }
        // Resetting lastWorld makes the next tick record the current world again.
        lastWorld = null;
        observedChargeType = 0;
        suppressedChargeType = 0;
        lastChargeBucket = -1;
    }

    private static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * A mutable per-player record, defaulting to phase 0, type 0 and duration 1.
     */
    static final class AnimationState {
        int phase = 0;
        int type = 0;
        int style;
        int startTick;
        int duration = 1;
        float power;
        boolean finisher;
        float blend;
        float lastRenderTime;
    }
}
