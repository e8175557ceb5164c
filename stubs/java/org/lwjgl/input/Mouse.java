// Stand-in for LWJGL 2's Mouse: button states and the last button event, which the host sets.
package org.lwjgl.input;

public final class Mouse {
    private static final boolean[] DOWN = new boolean[8];
    private static int eventButton = -1;
    private static boolean eventState;
    private static int eventX;
    private static int eventY;

    private Mouse() {}

    public static boolean isButtonDown(int button) {
        return button >= 0 && button < DOWN.length && DOWN[button];
    }

    public static int getEventButton() { return eventButton; }

    public static boolean getEventButtonState() { return eventState; }

    public static int getEventX() { return eventX; }

    public static int getEventY() { return eventY; }

    /** The host's input: a button goes down or up at a place in window pixels. */
    public static void setButton(int button, boolean down, int x, int y) {
        DOWN[button] = down;
        eventButton = button;
        eventState = down;
        eventX = x;
        eventY = y;
    }
}
