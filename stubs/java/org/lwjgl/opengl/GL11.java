// Stand-in for LWJGL 2's GL11: the constants the mod names; the calls draw nothing.
package org.lwjgl.opengl;

import java.nio.DoubleBuffer;

public final class GL11 {
    public static final int GL_POINTS = 0x0, GL_LINE_LOOP = 0x2, GL_LINE_STRIP = 0x3, GL_QUADS = 0x7;
    public static final int GL_CURRENT_BIT = 0x1, GL_POINT_BIT = 0x2, GL_LINE_BIT = 0x4, GL_POLYGON_BIT = 0x8,
            GL_LIGHTING_BIT = 0x40, GL_DEPTH_BUFFER_BIT = 0x100, GL_TRANSFORM_BIT = 0x1000, GL_ENABLE_BIT = 0x2000,
            GL_COLOR_BUFFER_BIT = 0x4000, GL_TEXTURE_BIT = 0x40000, GL_ALL_ATTRIB_BITS = 0xFFFFF;
    public static final int GL_ONE = 0x1, GL_SRC_COLOR = 0x300, GL_SRC_ALPHA = 0x302, GL_ONE_MINUS_SRC_ALPHA = 0x303;
    public static final int GL_EQUAL = 0x202, GL_LEQUAL = 0x203;
    public static final int GL_POINT_SMOOTH = 0xB10, GL_LINE_SMOOTH = 0xB20, GL_CULL_FACE = 0xB44, GL_LIGHTING = 0xB50,
            GL_DEPTH_TEST = 0xB71, GL_BLEND = 0xBE2, GL_TEXTURE_2D = 0xDE1, GL_CLIP_PLANE0 = 0x3000,
            GL_POLYGON_OFFSET_FILL = 0x8037;
    public static final int GL_MODELVIEW = 0x1700, GL_TEXTURE = 0x1702;

    private GL11() {}

    public static void glBegin(int mode) {}
    public static void glEnd() {}
    public static void glVertex3f(float x, float y, float z) {}
    public static void glColor3f(float r, float g, float b) {}
    public static void glColor4f(float r, float g, float b, float a) {}
    public static void glEnable(int cap) {}
    public static void glDisable(int cap) {}
    public static void glBlendFunc(int src, int dst) {}
    public static void glDepthFunc(int func) {}
    public static void glDepthMask(boolean flag) {}
    /**
     * LWJGL checks that the buffer is direct with four values left; this stub ignores the
     * argument.
     */
    public static void glClipPlane(int plane, DoubleBuffer equation) {}
    public static void glLineWidth(float width) {}
    public static void glPointSize(float size) {}
    public static void glPolygonOffset(float factor, float units) {}
    /**
     * No attribute or matrix stack is kept, so a pop without a push has no effect here.
     */
    public static void glPushAttrib(int mask) {}
    public static void glPopAttrib() {}
    public static void glPushMatrix() {}
    public static void glPopMatrix() {}
    public static void glMatrixMode(int mode) {}
    public static void glLoadIdentity() {}
    public static void glRotatef(float angle, float x, float y, float z) {}
    public static void glScalef(float x, float y, float z) {}
    public static void glTranslatef(float x, float y, float z) {}
}
