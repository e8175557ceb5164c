/*
 * Keeps a static, client-side list of particles. spawn and spawnLine resolve an id through the
 * catalog and add particles with a random offset and velocity. The end-of-tick handler ages, moves
 * and slows them, and drops them when their life runs out or the world changes. The
 * render-world-last handler draws each one as a camera-facing quad cut from the atlas, in a
 * normal-blend pass and then an additive pass. Neither handler gets events until register has been
 * called.
 */
package com.example.examplemod.client.fxrender;

import com.example.examplemod.api.HexModernParticleCatalog;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Client-side modern particles (the API's packets, swimming, haki visuals and hit FX): each one
 * drifts from where it was spawned, slows down, plays its frames and fades over its life, and is
 * drawn as a camera-facing quad from the particle atlas after the world. The atlas holds the
 * catalog's texture ids in order, ATLAS_CELLS to a row.
 */
@SideOnly(Side.CLIENT)
public final class HexModernParticleRenderer {
    private static final ResourceLocation ATLAS = new ResourceLocation("hexcolortext", "textures/particle/modern_particles.png");
    /**
     * Cells per atlas row and column: texture index i sits at column i % 8, row i / 8. For
     * example, index 10 is column 2, row 1, so u runs 0.25 to 0.375 and v runs 0.125 to 0.25.
     */
    private static final int ATLAS_CELLS = 8;
    private static final HexModernParticleRenderer INSTANCE = new HexModernParticleRenderer();
    private static final List<Particle> PARTICLES = new ArrayList<Particle>();
    /**
     * Atlas cell indices per resolved id, filled on first use by cells and never cleared.
     */
    private static final Map<String, int[]> CELLS = new HashMap<String, int[]>();
    private static final Random RAND = new Random();
    private static boolean registered;
    /**
     * The world seen at the last tick; any change, including to null, empties the list so
     * particles don't carry over into another world.
     */
    private static Object lastWorld;

    private HexModernParticleRenderer() {}

    public static void register() {
        // The guard stops a second call from registering the handlers again, which would tick and
        // draw every particle twice.
        if (registered) return;
        registered = true;
        // The FML bus carries the tick event, and the Forge bus carries the render event.
        FMLCommonHandler.instance().bus().register(INSTANCE);
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    public static void spawn(String id, double x, double y, double z, int count, float spread, float speed, float size, float alpha, int rgb, int life, boolean additive) {
        String modern = modernId(id);
        // Each particle gets its own offset of up to ±spread on every axis; a count of 0 or less
        // spawns nothing.
        for (int i = 0; i < count; i++) {
            add(modern, x + jitter(spread), y + jitter(spread), z + jitter(spread), speed, size, alpha, rgb, life, additive);
        }
    }

    public static void spawnLine(String id, double x1, double y1, double z1, double x2, double y2, double z2, int points, float spread, float speed, float size, float alpha, int rgb, int life, boolean additive) {
        String modern = modernId(id);
        // At least two points, so n - 1 is never zero and both ends are placed. With points 5, t
        // runs 0, 0.25, 0.5, 0.75, 1.
        int n = Math.max(2, points);
        for (int i = 0; i < n; i++) {
            double t = i / (double) (n - 1);
            add(modern, x1 + (x2 - x1) * t + jitter(spread), y1 + (y2 - y1) * t + jitter(spread),
                    z1 + (z2 - z1) * t + jitter(spread), speed, size, alpha, rgb, life, additive);
        }
    }

    /** Live particles of a particle id (any name it resolves from), or of all ids for "" or null. */
    public static int liveCount(String id) {
        // Particles store the resolved id, so the query is resolved the same way before comparing;
        // a null or empty id counts them all.
        String modern = id == null || id.length() == 0 ? null : modernId(id);
        int n = 0;
        for (Particle p : PARTICLES) {
            if (modern == null || modern.equals(p.id)) n++;
        }
        return n;
    }

    private static String modernId(String id) {
        String modern = HexModernParticleCatalog.resolve(id);
        // An empty resolved id falls back to "glow".
        return modern.length() == 0 ? "glow" : modern;
    }

    private static double jitter(float spread) {
        // Uniform in [-spread, spread).
        return (RAND.nextDouble() * 2.0D - 1.0D) * spread;
    }

    private static void add(String id, double x, double y, double z, float speed, float size, float alpha, int rgb, int life, boolean additive) {
        Particle p = new Particle();
        p.id = id;
        p.cells = cells(id);
        // Setting prev equal to the current position keeps the first frame's interpolation from
        // jumping.
        p.x = p.prevX = x;
        p.y = p.prevY = y;
        p.z = p.prevZ = z;
        // Each velocity component is uniform in ±speed blocks per tick.
        p.vx = (RAND.nextDouble() * 2.0D - 1.0D) * speed;
        p.vy = (RAND.nextDouble() * 2.0D - 1.0D) * speed;
        p.vz = (RAND.nextDouble() * 2.0D - 1.0D) * speed;
        p.size = size;
        p.alpha = alpha;
        p.rgb = rgb;
        // A life of at least 1 keeps the render's progress division away from zero.
        p.life = Math.max(1, life);
        p.additive = additive;
        PARTICLES.add(p);
    }

    /** The atlas cells of a particle's frames. */
    private static int[] cells(String id) {
        int[] cells = CELLS.get(id);
        if (cells == null) {
            List<String> textures = Arrays.asList(HexModernParticleCatalog.textureIds());
            String[] frames = HexModernParticleCatalog.particleFrameTextureIds(id);
            cells = new int[frames.length];
            // A frame's position in the catalog's texture list is its atlas cell index.
            for (int i = 0; i < frames.length; i++) cells[i] = textures.indexOf(frames[i]);
            CELLS.put(id, cells);
        }
        return cells;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        Object world = mc == null ? null : mc.field_71441_e;
        if (world != lastWorld) {
            PARTICLES.clear();
            lastWorld = world;
        }
        for (Iterator<Particle> it = PARTICLES.iterator(); it.hasNext(); ) {
            Particle p = it.next();
            // Age is raised before the check, so a life of 1 removes the particle on its first
            // tick.
            if (++p.age >= p.life) {
                it.remove();
                continue;
            }
            p.prevX = p.x;
            p.prevY = p.y;
            p.prevZ = p.z;
            p.x += p.vx;
            p.y += p.vy;
            p.z += p.vz;
            // Velocity is damped by 10% each tick; after 10 ticks it is about 0.35 of the start
            // value (0.9^10 ≈ 0.349).
            p.vx *= 0.9D;
            p.vy *= 0.9D;
            p.vz *= 0.9D;
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        Entity view = mc == null ? null : mc.field_71451_h;
        if (view == null || PARTICLES.isEmpty()) return;
        float pt = event.partialTicks;
        // The camera position is interpolated the same way as the particles, and vertices are
        // written relative to it.
        double camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * pt;
        double camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * pt;
        double camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * pt;
        double yaw = Math.toRadians(view.field_70177_z);
        double pitch = Math.toRadians(view.field_70125_A);
        // The camera's right and up directions span the quads.
        double rx = Math.cos(yaw), rz = Math.sin(yaw);
        // The up vector tilts with pitch; at pitch 0 it is (0, 1, 0), and together with right it
        // spans each quad.
        double ux = -Math.sin(yaw) * Math.sin(pitch), uy = Math.cos(pitch), uz = Math.cos(yaw) * Math.sin(pitch);

        mc.func_110434_K().func_110577_a(ATLAS);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        // Depth writes are off so overlapping translucent quads don't cut each other out.
        GL11.glDepthMask(false);
        Tessellator tess = Tessellator.field_78398_a;
        // Each pass is its own tessellator draw, because the blend function is set per draw. Pass
        // 0 holds normal particles and pass 1 additive ones.
        for (int pass = 0; pass < 2; pass++) {
            boolean additive = pass == 1;
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
            tess.func_78382_b();
            for (Particle p : PARTICLES) {
                if (p.additive != additive) continue;
                // Progress is life fraction, capped at 1. For example, life 20, age 5 and pt 0.5
                // give 0.275.
                float progress = Math.min(1.0F, (p.age + pt) / p.life);
                // The frame follows progress: with 4 frames, 0.275 picks frame 1, and the min
                // keeps progress 1 on the last frame.
                int cell = p.cells[Math.min(p.cells.length - 1, (int) (progress * p.cells.length))];
                double u0 = (cell % ATLAS_CELLS) / (double) ATLAS_CELLS, v0 = (cell / ATLAS_CELLS) / (double) ATLAS_CELLS;
                double u1 = u0 + 1.0D / ATLAS_CELLS, v1 = v0 + 1.0D / ATLAS_CELLS;
                double x = p.prevX + (p.x - p.prevX) * pt - camX;
                double y = p.prevY + (p.y - p.prevY) * pt - camY;
                double z = p.prevZ + (p.z - p.prevZ) * pt - camZ;
                double h = p.size * 0.5D;
                // Alpha fades linearly from the spawn alpha to zero over the particle's life.
                tess.func_78369_a((p.rgb >> 16 & 255) / 255.0F, (p.rgb >> 8 & 255) / 255.0F, (p.rgb & 255) / 255.0F,
                        p.alpha * (1.0F - progress));
                // The corners are the centre ± (right ± up) · h, so the quad is size wide and size
                // high and faces the camera.
                tess.func_78374_a(x - (rx + ux) * h, y - uy * h, z - (rz + uz) * h, u1, v1);
                tess.func_78374_a(x - (rx - ux) * h, y + uy * h, z - (rz - uz) * h, u1, v0);
                tess.func_78374_a(x + (rx + ux) * h, y + uy * h, z + (rz + uz) * h, u0, v0);
                tess.func_78374_a(x + (rx - ux) * h, y - uy * h, z + (rz - uz) * h, u0, v1);
            }
            tess.func_78381_a();
        }
        // Puts the blend function, depth mask, blend and lighting back for the rendering that
        // follows.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_LIGHTING);
    }

    /**
     * A mutable particle record. The prev fields hold the position at the start of the tick, and
     * render interpolates from them.
     */
    private static final class Particle {
        String id;
        int[] cells;
        double x, y, z, prevX, prevY, prevZ, vx, vy, vz;
        float size, alpha;
        int rgb, life, age;
        boolean additive;
    }
}
