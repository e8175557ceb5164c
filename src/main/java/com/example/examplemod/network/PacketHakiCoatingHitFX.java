/*
 * Server-side sender and client-side receiver for a hit effect. send turns an attack into an
 * impact point, a unit direction from attacker to target and a strength, and broadcasts those with
 * mode and two flags to clients near the target. A per-world, per-tick budget kept in BUDGETS caps
 * how many of these packets one tick can produce. On the client, the handler passes the decoded
 * values to HakiCoatingHitFX.trigger, found by reflection, on the client thread.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class PacketHakiCoatingHitFX implements IMessage {
    /**
     * Keyed weakly by World so an entry can go away once its world is no longer referenced
     * elsewhere; WeakHashMap is not synchronized, and it is only touched inside the synchronized
     * claimBudget.
     */
    private static final Map<World, HitBudget> BUDGETS = new WeakHashMap<World, HitBudget>();

    private double x, y, z;
    private float dirX, dirY, dirZ;
    private byte mode;
    private byte strength;
    private boolean hardening;
    private boolean sweep;

    public PacketHakiCoatingHitFX() {}

    private PacketHakiCoatingHitFX(double x, double y, double z,
                                   double dirX, double dirY, double dirZ,
                                   int mode, boolean hardening,
                                   int strength, boolean sweep) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.dirX = (float) dirX;
        this.dirY = (float) dirY;
        this.dirZ = (float) dirZ;
        this.mode = (byte) clamp(mode, 1, 3);
        this.strength = (byte) clamp(strength, 1, 100);
        this.hardening = hardening;
        this.sweep = sweep;
    }

    /**
     * Reads the 39-byte layout from toBytes in the same order: three doubles, three floats, mode,
     * strength and a flags byte with hardening in bit 1 and sweep in bit 2. Mode and strength are
     * clamped again because an unsigned byte can hold 0 to 255; other flag bits are ignored.
     */
    public void fromBytes(ByteBuf buf) {
        if (buf == null) return;
        x = buf.readDouble();
        y = buf.readDouble();
        z = buf.readDouble();
        dirX = buf.readFloat();
        dirY = buf.readFloat();
        dirZ = buf.readFloat();
        mode = (byte) clamp(buf.readUnsignedByte(), 1, 3);
        strength = (byte) clamp(buf.readUnsignedByte(), 1, 100);
        int flags = buf.readUnsignedByte();
        hardening = (flags & 1) != 0;
        sweep = (flags & 2) != 0;
    }

    public void toBytes(ByteBuf buf) {
        if (buf == null) return;
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(dirX);
        buf.writeFloat(dirY);
        buf.writeFloat(dirZ);
        buf.writeByte(mode & 0xff);
        buf.writeByte(strength & 0xff);
        int flags = (hardening ? 1 : 0) | (sweep ? 2 : 0);
        buf.writeByte(flags);
    }

    public static boolean send(World world, EntityPlayer attacker, EntityLivingBase target,
                               int mode, boolean hardening, float damage, boolean sweep) {
        // false means nothing could be sent: the world is not a WorldServer, field_72995_K is set,
        // no channel is published, or there is no target.
        if (!(world instanceof WorldServer) || world.field_72995_K || HexFracNet.CHANNEL == null || target == null) return false;
        // An exhausted budget still returns true, so callers cannot tell a throttled effect from a
        // sent one.
        if (!claimBudget(world, sweep)) return true;

        // The direction runs from 0.58 of the attacker's field_70131_O above its field_70163_u to
        // 0.52 of the target's, and is scaled to length 1. With no attacker, or a length at or
        // below 0.00001, it keeps its computed value, such as all zeros.
        double dx = attacker == null ? 0.0D : target.field_70165_t - attacker.field_70165_t;
        double dy = attacker == null ? 0.0D
                : target.field_70163_u + target.field_70131_O * 0.52D - (attacker.field_70163_u + attacker.field_70131_O * 0.58D);
        double dz = attacker == null ? 0.0D : target.field_70161_v - attacker.field_70161_v;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 0.00001D) {
            dx /= len;
            dy /= len;
            dz /= len;
        }

        int strength = strengthFromDamage(damage, sweep);
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.62D;
        double z = target.field_70161_v;
        PacketHakiCoatingHitFX packet = new PacketHakiCoatingHitFX(x, y, z, dx, dy, dz, mode, hardening, strength, sweep);
        // Reaches clients within 52 of the impact point, with world.field_73011_w.field_76574_g as
        // the TargetPoint dimension.
        HexFracNet.CHANNEL.sendToAllAround(packet, new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, x, y, z, 52.0D));
        return true;
    }

    /**
     * Computes 20 + round(18 * log10(max(1, damage) + 1)), adds 8 for a sweep and clamps the
     * result to 20..100; NaN or infinite damage counts as 1. Damage 1 gives 20 + round(5.42) = 25,
     * damage 9 gives 38, and damage 99 gives 56, or 64 with a sweep.
     */
    private static int strengthFromDamage(float damage, boolean sweep) {
        double safe = Float.isNaN(damage) || Float.isInfinite(damage) ? 1.0D : Math.max(1.0D, damage);
        int value = 20 + (int) Math.round(Math.log10(safe + 1.0D) * 18.0D);
        if (sweep) value += 8;
        return clamp(value, 20, 100);
    }

    /**
     * Counts claims per world while func_82737_E keeps the same value: up to 10 normal and 8 sweep
     * claims, tracked separately, and any new value resets both. The eleventh normal hit in one
     * tick returns false, while sweeps in that tick are still allowed.
     */
    private static synchronized boolean claimBudget(World world, boolean sweep) {
        if (world == null) return false;
        long now = world.func_82737_E();
        HitBudget budget = BUDGETS.get(world);
        if (budget == null) {
            budget = new HitBudget();
            BUDGETS.put(world, budget);
        }
        if (budget.tick != now) {
            budget.tick = now;
            budget.normal = 0;
            budget.sweep = 0;
        }
        if (sweep) {
            if (budget.sweep >= 8) return false;
            budget.sweep++;
        } else {
            if (budget.normal >= 10) return false;
            budget.normal++;
        }
        return true;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static final class HitBudget {
        /**
         * Starts at Long.MIN_VALUE so the first claim sees a different tick and resets the
         * counters.
         */
        long tick = Long.MIN_VALUE;
        int normal;
        int sweep;
    }

    public static final class Handler implements IMessageHandler<PacketHakiCoatingHitFX, IMessage> {
        public IMessage onMessage(final PacketHakiCoatingHitFX msg, MessageContext ctx) {
            try {
                if (ctx == null || ctx.side == null || !ctx.side.isClient() || msg == null) return null;
                final Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    public void run() {
                        try {
                            Class<?> fx = Class.forName("com.example.examplemod.client.fxrender.HakiCoatingHitFX");
                            fx.getMethod("trigger", double.class, double.class, double.class,
                                    double.class, double.class, double.class,
                                    int.class, boolean.class, int.class, boolean.class)
                                    .invoke(null, msg.x, msg.y, msg.z, Double.valueOf(msg.dirX), Double.valueOf(msg.dirY),
                                            Double.valueOf(msg.dirZ), Integer.valueOf(msg.mode & 0xff),
                                            Boolean.valueOf(msg.hardening), Integer.valueOf(msg.strength & 0xff),
                                            Boolean.valueOf(msg.sweep));
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Haki coating hit FX packet failed: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Haki coating hit FX scheduling failed: " + t);
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a, then addScheduledTask, and otherwise runs the task inline on the
         * network thread; unlike PacketDailyWeeklyOpen, failures here are logged by onMessage.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
            } catch (Throwable inner) {
                try {
                    mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                } catch (Throwable ignored) {
                    task.run();
                }
            }
        }
    }
}
