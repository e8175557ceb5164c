/*
 * Spawns a one-shot burst of client-side particles at a hit point, in one of three visual styles.
 * trigger clamps the mode and size, normalizes the direction and turns the size into a radius
 * factor, then hands off to one style method. Each style makes its own HexModernParticleRenderer
 * calls and reuses shared geometry helpers: a cut line across the hit, a ring around the direction
 * axis, and fanned lightning lines. All of the helpers take their sideways axis from
 * perpendicular, and no state is kept between calls.
 */
package com.example.examplemod.client.fxrender;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class HakiCoatingHitFX {

    /**
     * Full turn in radians, split evenly among ring points and lightning branches.
     */
    private static final double TAU = Math.PI * 2.0D;

    private HakiCoatingHitFX() {}

    /**
     * Out-of-range inputs are clamped rather than rejected: hitMode 0 becomes 1 (armament) and 7
     * becomes 3 (conqueror), while sizePercent 0 becomes 1, so the size factor is never zero.
     */
    public static void trigger(double x, double y, double z,
                               double dirX, double dirY, double dirZ,
                               int hitMode, boolean armamentHardened,
                               int sizePercent, boolean sweep) {
        int mode = clamp(hitMode, 1, 3);
        int size = clamp(sizePercent, 1, 100);
        double len = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        // A near-zero direction would divide by almost nothing and give NaN positions, so +X is
        // used instead.
        if (len < 1.0E-5D) {
            dirX = 1.0D;
            dirY = 0.0D;
            dirZ = 0.0D;
        } else {
            dirX /= len;
            dirY /= len;
            dirZ /= len;
        }
        // Maps the clamped size to 0.01..1.0; for example, 50 gives 0.5.
        float norm = size / 100.0F;
        if (mode == 1) {
            spawnArmament(x, y, z, dirX, dirY, dirZ, armamentHardened, norm, sweep);
        } else if (mode == 2) {
            spawnRyuo(x, y, z, dirX, dirY, dirZ, norm, sweep);
        } else {
            spawnConqueror(x, y, z, dirX, dirY, dirZ, norm, sweep);
        }
    }

    private static void spawnArmament(double x, double y, double z,
                                      double dx, double dy, double dz,
                                      boolean hardened, float norm, boolean sweep) {
        // Radius spans about 0.28 to 0.52; with norm 0.5 it is 0.28 + 0.12 = 0.40.
        float radius = 0.28F + norm * 0.24F;
        // The hardened look lives longer, and the dust plume below adds 4 more ticks on top of
        // this.
        int life = hardened ? 14 : 11;
        int shadow = hardened ? 0x17131F : 0x30283F;
        int core = hardened ? 0xE6E2FF : 0x7A66A6;
        HexModernParticleRenderer.spawn(
                hardened ? "enchanted_hit" : "spark",
                x, y, z,
                hardened ? 5 : 3,
                0.18F, 0.045F, radius, hardened ? 0.62F : 0.44F, core, life, true
        );
        // The dust sits 0.05 below the hit, with about two thirds of the spark radius.
        HexModernParticleRenderer.spawn(
                "dust_plume",
                x, y - 0.05D, z,
                hardened ? 3 : 2,
                0.15F, 0.025F, radius * 0.68F, 0.28F, shadow, life + 4, false
        );
        // A sweep stretches the cut from 0.62 to 0.95 on each side of the centre.
        spawnDirectionalCut(x, y, z, dx, dy, dz, sweep ? 0.95D : 0.62D,
                hardened ? 5 : 4, core, radius * 0.48F, life);
        if (hardened) {
            HexModernParticleRenderer.spawn(
                    "flash", x, y, z, 1, 0.0F, 0.0F, radius * 1.35F, 0.36F, 0xFFFFFF, 7, true
            );
        }
    }

    private static void spawnRyuo(double x, double y, double z,
                                  double dx, double dy, double dz,
                                  float norm, boolean sweep) {
        // Radius spans about 0.44 to 0.82, larger than the armament style at the same size.
        float radius = 0.44F + norm * 0.38F;
        int life = 13;
        HexModernParticleRenderer.spawn(
                "sonic_boom", x, y, z, 1, 0.0F, 0.0F, radius * 1.16F, 0.54F, 0xB8FFF0, life, true
        );
        HexModernParticleRenderer.spawn(
                "gust", x, y, z, sweep ? 3 : 2, 0.15F, 0.022F, radius * 0.76F, 0.42F, 0xE8FFFF,
                life + 3, true
        );
        HexModernParticleRenderer.spawn(
                "electric_spark", x, y, z, 4, 0.24F, 0.05F, radius * 0.3F, 0.58F, 0x8C64FF,
                life + 1, true
        );
        // A sweep widens the ring from radius 0.58 to 0.82 and raises its points from 9 to 12.
        spawnPressureRing(x, y, z, dx, dy, dz, sweep ? 0.82D : 0.58D, sweep ? 12 : 9,
                0xB8FFF0, radius * 0.22F, life + 2);
        spawnDirectionalCut(x, y, z, dx, dy, dz, sweep ? 1.15D : 0.78D, sweep ? 7 : 5,
                0x8C64FF, radius * 0.34F, life);
    }

    private static void spawnConqueror(double x, double y, double z,
                                       double dx, double dy, double dz,
                                       float norm, boolean sweep) {
        // The largest style: radius is about 0.54 to 1.02, so at full size the flash scale is 1.02
        // * 1.45 ≈ 1.48.
        float radius = 0.54F + norm * 0.48F;
        int life = 14;
        HexModernParticleRenderer.spawn(
                "flash", x, y, z, 1, 0.0F, 0.0F, radius * 1.45F, 0.66F, 0xFFF5FA, 8, true
        );
        HexModernParticleRenderer.spawn(
                "sonic_boom", x, y, z, 1, 0.0F, 0.0F, radius * 1.22F, 0.48F, 0x26000C, life, true
        );
        HexModernParticleRenderer.spawn(
                "sculk_charge_pop", x, y, z, sweep ? 6 : 4, 0.28F, 0.05F, radius * 0.56F, 0.66F,
                0xFF245F, life + 2, true
        );
        HexModernParticleRenderer.spawn(
                "electric_spark", x, y, z, sweep ? 9 : 6, 0.34F, 0.075F, radius * 0.28F, 0.72F,
                0x8A20FF, life + 1, true
        );
        spawnPressureRing(x, y, z, dx, dy, dz, sweep ? 1.04D : 0.72D, sweep ? 14 : 10,
                0xFF315E, radius * 0.21F, life + 2);
        spawnDirectionalCut(x, y, z, dx, dy, dz, sweep ? 1.36D : 0.90D, sweep ? 9 : 7,
                0xFFF5FA, radius * 0.30F, life);
        spawnLightningBranches(x, y, z, dx, dy, dz, sweep ? 4 : 3, radius, life);
    }

    private static void spawnDirectionalCut(double x, double y, double z,
                                            double dx, double dy, double dz,
                                            double halfLength, int points,
                                            int color, float size, int life) {
        // The cut runs along the horizontal perpendicular, so it lies crosswise to the hit
        // direction, or along X when the direction is vertical.
        double[] side = perpendicular(dx, dy, dz);
        double x1 = x - side[0] * halfLength;
        double y1 = y - side[1] * halfLength;
        double z1 = z - side[2] * halfLength;
        double x2 = x + side[0] * halfLength;
        double y2 = y + side[1] * halfLength;
        double z2 = z + side[2] * halfLength;
        HexModernParticleRenderer.spawnLine(
                "trail", x1, y1, z1, x2, y2, z2, points, 0.018F, 0.012F, size, 0.58F, color,
                life, true
        );
    }

    private static void spawnPressureRing(double x, double y, double z,
                                          double dx, double dy, double dz,
                                          double radius, int points,
                                          int color, float size, int life) {
        double[] side = perpendicular(dx, dy, dz);
        double ax = side[0];
        double ay = side[1];
        double az = side[2];
        // Second ring axis b = d × a, which is perpendicular to both the direction and the first
        // axis, so a and b span the plane the ring lies in.
        double bx = dy * az - dz * ay;
        double by = dz * ax - dx * az;
        double bz = dx * ay - dy * ax;
        double bl = Math.sqrt(bx * bx + by * by + bz * bz);
        // Guards a near-zero cross product before dividing, falling back to +Y.
        if (bl < 1.0E-5D) {
            bx = 0.0D;
            by = 1.0D;
            bz = 0.0D;
        } else {
            bx /= bl;
            by /= bl;
            bz /= bl;
        }
        // Points are spaced evenly, so 9 points sit 40 degrees apart, starting on the a axis at
        // angle 0.
        for (int i = 0; i < points; i++) {
            double angle = TAU * i / (double) points;
            double rx = x + (ax * Math.cos(angle) + bx * Math.sin(angle)) * radius;
            double ry = y + (ay * Math.cos(angle) + by * Math.sin(angle)) * radius;
            double rz = z + (az * Math.cos(angle) + bz * Math.sin(angle)) * radius;
            HexModernParticleRenderer.spawn(
                    "trail", rx, ry, rz, 1, 0.010F, 0.008F, size, 0.46F, color, life, true
            );
        }
    }

    private static void spawnLightningBranches(double x, double y, double z,
                                               double dx, double dy, double dz,
                                               int branchCount, float radius, int life) {
        double[] side = perpendicular(dx, dy, dz);
        for (int i = 0; i < branchCount; i++) {
            // The phase offset depends on x and z, so the fan pattern changes between hit spots
            // but repeats at the same spot; for example, x=10, z=0 rotates it by 1.7 radians.
            double angle = TAU * i / (double) branchCount + (x * 0.17D + z * 0.31D);
            double sideAmount = Math.cos(angle) * 0.72D;
            double upAmount = Math.sin(angle) * 0.58D;
            // Branch tips are pushed 0.18 forward along the hit direction, and the vertical swing
            // is added to y only, whatever the direction.
            double bx = x + side[0] * sideAmount + dx * 0.18D;
            double by = y + side[1] * sideAmount + upAmount + dy * 0.18D;
            double bz = z + side[2] * sideAmount + dz * 0.18D;
            // Three points per branch, with colour alternating by index parity: even branches are
            // red, odd ones violet.
            HexModernParticleRenderer.spawnLine(
                    "electric_spark", x, y, z, bx, by, bz, 3, 0.025F, 0.024F,
                    radius * 0.22F, 0.72F, (i & 1) == 0 ? 0xFF245F : 0x8A20FF,
                    life, true
            );
        }
    }

    // Horizontal unit vector perpendicular to the direction; falls back to +X for vertical directions.
    private static double[] perpendicular(double dx, double dy, double dz) {
        // (-dz, 0, dx) has a zero dot product with the direction; for example, (1,0,0) gives
        // (0,0,1).
        double ax = -dz;
        double ay = 0.0D;
        double az = dx;
        double len = Math.sqrt(ax * ax + az * az);
        if (len < 1.0E-5D) {
            ax = 1.0D;
            ay = 0.0D;
            az = 0.0D;
        } else {
            ax /= len;
            az /= len;
        }
        return new double[] {ax, ay, az};
    }

    private static int clamp(int value, int min, int max) {
        // Assumes min ≤ max; values below min return min and values above max return max.
        return value < min ? min : (value > max ? max : value);
    }
}
