// Stand-in for LWJGL 2's Keyboard: key codes, key states and the last key event, which the
// host sets.
package org.lwjgl.input;

import java.lang.reflect.Field;

public final class Keyboard {
    public static final int KEY_ESCAPE = 1, KEY_TAB = 15, KEY_Q = 16, KEY_W = 17, KEY_E = 18, KEY_R = 19,
            KEY_T = 20, KEY_Y = 21, KEY_U = 22, KEY_I = 23, KEY_O = 24, KEY_P = 25, KEY_RETURN = 28,
            KEY_LCONTROL = 29, KEY_A = 30, KEY_S = 31, KEY_D = 32, KEY_F = 33, KEY_G = 34, KEY_H = 35,
            KEY_J = 36, KEY_K = 37, KEY_L = 38, KEY_LSHIFT = 42, KEY_Z = 44, KEY_X = 45, KEY_C = 46,
            KEY_V = 47, KEY_B = 48, KEY_N = 49, KEY_M = 50, KEY_SPACE = 57;

    private static final boolean[] DOWN = new boolean[256];
    private static int eventKey;
    private static char eventCharacter;
    private static boolean eventState;

    private Keyboard() {}

    public static boolean isKeyDown(int key) {
        return key >= 0 && key < DOWN.length && DOWN[key];
    }

    public static int getEventKey() { return eventKey; }

    public static char getEventCharacter() { return eventCharacter; }

    public static boolean getEventKeyState() { return eventState; }

    /** The code of a key by its name ("W", "SPACE"), 0 when unknown. */
    public static int getKeyIndex(String name) {
        try {
            Field f = Keyboard.class.getField("KEY_" + name.toUpperCase());
            return f.getInt(null);
        } catch (Exception unknown) {
            return 0;
        }
    }

    /** The host's input: a key goes down or up. */
    public static void setKey(int key, char character, boolean down) {
        DOWN[key] = down;
        eventKey = key;
        eventCharacter = character;
        eventState = down;
    }
}
