/*
 * Routes text measuring and drawing from CustomNPC GUI code (recognised by `noppes.npcs`
 * class-name prefixes) to `HexFontRenderer` bridge methods when the text carries tag syntax. When
 * the hook does not take over, it returns a sentinel (-1, `Integer.MIN_VALUE` or false) so the
 * caller uses its own path. Whether a call may take over depends on three things: a per-thread
 * frame depth set by `beginCustomGuiFrame`/`endCustomGuiFrame`, the class name of the current
 * screen, and class names on the calling stack. Foreign objects are read by field and method name
 * through reflection, with a shared field cache. Text areas drawn in segments keep per-area
 * carry/pending tag state, which `resetTextAreaDrawState` clears.
 */
package com.example.examplemod.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.StatCollector;

import org.lwjgl.opengl.GL11;

/**
 * Static hooks only; the private constructor keeps it from being instantiated.
 */
public final class CustomNpcHyperTextHooks {

    /**
     * Per text area, slot 0 holds the opening tags still open after earlier segments and slot 1
     * holds a tag fragment cut off at the end of the previous segment; weak keys let entries go
     * once an area is no longer referenced.
     */
    private static final Map<Object, String[]> TEXT_AREA_STATES = new WeakHashMap<Object, String[]>();
    /**
     * Set after the first successful chat alert, so its log line prints then and not on later
     * calls.
     */
    private static boolean loggedChatAlertBridge;
    /**
     * Set after the first list drawn by the scroll fast path, so its log line prints once rather
     * than every frame.
     */
    private static boolean loggedNativeScrollBridge;
    /**
     * Nesting depth of begin/end frame calls for the current thread; absent means no frame is
     * active.
     */
    private static final ThreadLocal<Integer> CUSTOM_GUI_FRAME_DEPTH = new ThreadLocal<Integer>();
    /**
     * Field lookups keyed by the queried class, then by field name; weak class keys let unloaded
     * classes drop out.
     */
    private static final Map<Class<?>, Map<String, Field>> REFLECT_FIELD_CACHE =
            new WeakHashMap<Class<?>, Map<String, Field>>();
    /**
     * Group 1 is one whole tag in angle brackets or guillemets, opening or closing, whose name is
     * `#` or a run of letters, followed by a word boundary or one of `: # whitespace > /`; for
     * example it finds both `<wave>` and `«/wave»`.
     */
    private static final Pattern HEX_TAG_SCAN = Pattern.compile(
            "(?i)(<\\s*/?\\s*(?:#|[a-z]+)(?:\\b|(?=[:#\\s>/]))[^>]*>|"
                    + "[\u00ab]\\s*/?\\s*(?:#|[a-z]+)(?:\\b|(?=[:#\\s\u00bb/]))[^\u00bb]*[\u00bb])");
    // What a tag cut at a segment's end can start with: a bare bracket, a colour, a name still
    // being written, or a name (group 1) whose arguments have begun.
    private static final Pattern DANGLING_TAG_START = Pattern.compile(
            "(?is)[<\u00ab]\\s*/?\\s*(?:#.*|[a-z]*|([a-z]+)[:#\\s/].*)");

    private CustomNpcHyperTextHooks() {}

    /**
     * Starts a frame that forces `hasHex`/`width` onto the custom-GUI bridge on this thread; each
     * call must be matched by `endCustomGuiFrame`, or later unrelated drawing on the thread stays
     * forced.
     */
    public static void beginCustomGuiFrame() {
        Integer depth = CUSTOM_GUI_FRAME_DEPTH.get();
        // A missing value counts as depth 0, so the first begin stores 1.
        CUSTOM_GUI_FRAME_DEPTH.set(depth == null ? Integer.valueOf(1) : Integer.valueOf(depth.intValue() + 1));
    }

    /**
     * Ends one frame; at depth 1 (or an unmatched end) the thread-local entry is removed rather
     * than stored as 0, so 2 becomes 1 and 1 leaves no entry.
     */
    public static void endCustomGuiFrame() {
        Integer depth = CUSTOM_GUI_FRAME_DEPTH.get();
        if (depth != null && depth.intValue() > 1) {
            CUSTOM_GUI_FRAME_DEPTH.set(Integer.valueOf(depth.intValue() - 1));
        } else {
            CUSTOM_GUI_FRAME_DEPTH.remove();
        }
    }

    private static boolean isCustomGuiFrameActive() {
        Integer depth = CUSTOM_GUI_FRAME_DEPTH.get();
        return depth != null && depth.intValue() > 0;
    }

    /**
     * Checks run in a fixed order: an active frame wins even inside script screens; otherwise
     * script-like contexts reject, heavy editors accept on syntax alone (needed because
     * `shouldAllowCustomNpcHyperTextPath` rejects editors), and everything else must pass the
     * allow check.
     */
    public static boolean hasHex(String text) {
        if (isCustomGuiFrameActive()) return HexFontRenderer.hasCustomNpcBridgeSyntax(text);
        if (isCustomNpcScriptLikeScreenOrPath()) return false;
        if (isCustomNpcHeavyEditorScreenOrPath()) return HexFontRenderer.hasCustomNpcBridgeSyntax(text);
        if (!shouldAllowCustomNpcHyperTextPath()) return false;
        return HexFontRenderer.hasCustomNpcBridgeSyntax(text);
    }

    /**
     * Returns -1 when the caller should measure natively; otherwise picks the GUI, editor or plain
     * bridge width in the same priority order as `hasHex`.
     */
    public static int width(String text) {
        if (!hasHex(text)) {
            return -1;
        }
        if (isCustomGuiFrameActive()) return HexFontRenderer.bridgeGetCustomNpcGuiStringWidth(text);
        if (isCustomNpcHeavyEditorScreenOrPath()) return HexFontRenderer.bridgeGetCustomNpcEditorStringWidth(text);
        return HexFontRenderer.bridgeGetStringWidth(text);
    }

    /**
     * Bit 1 prefixes `§l` and bit 2 then prefixes `§o`, so flags 3 measure `"§o§l" + text`; the
     * flags only change the measured string, not the checks.
     */
    public static int width(String text, int styleFlags) {
        if (!hasHex(text)) {
            return -1;
        }
        String s = text == null ? "" : text;
        if ((styleFlags & 1) != 0) {
            s = "\u00A7l" + s;
        }
        if ((styleFlags & 2) != 0) {
            s = "\u00A7o" + s;
        }
        if (isCustomGuiFrameActive()) return HexFontRenderer.bridgeGetCustomNpcGuiStringWidth(s);
        if (isCustomNpcHeavyEditorScreenOrPath()) return HexFontRenderer.bridgeGetCustomNpcEditorStringWidth(s);
        return HexFontRenderer.bridgeGetStringWidth(s);
    }

    /**
     * `Integer.MIN_VALUE` tells the caller to draw natively; any other value is whatever the
     * chosen bridge draw returns.
     */
    public static int drawString(String text, int x, int y, int color, boolean shadow) {
        if (!hasHex(text)) {
            return Integer.MIN_VALUE;
        }
        if (isCustomGuiFrameActive()) return HexFontRenderer.bridgeDrawCustomNpcGuiString(text, x, y, color, shadow);
        if (isCustomNpcHeavyEditorScreenOrPath()) return HexFontRenderer.bridgeDrawCustomNpcEditorString(text, x, y, color, shadow);
        return HexFontRenderer.bridgeDrawString(text, x, y, color, shadow);
    }

    /**
     * Redraws a list widget's visible rows through the GUI bridge, reading the widget's own fields
     * reflectively; returns true only if it drew, so the caller skips its native row drawing.
     * Lists with no tag syntax in the visible window, a missing size or renderer, or any thrown
     * error return false.
     */
    public static boolean drawGuiCustomScrollItems(Object scroll) {
        if (scroll == null) return false;
        try {
            Object listObj = readFieldValue(scroll, new String[] { "list" });
            if (!(listObj instanceof List)) return false;
            List list = (List) listObj;
            if (list.isEmpty()) return false;

            int xSize = readIntField(scroll, "xSize", 0);
            int ySize = readIntField(scroll, "ySize", 0);
            int scrollY = readIntField(scroll, "scrollY", 0);
            int scrollHeight = readIntField(scroll, "scrollHeight", 0);
            if (xSize <= 0 || ySize <= 0) return false;

            // Rows are 14 pixels apart; the window starts about one row before `scrollY` and spans
            // `ySize/14 + 3` rows (at least 2), e.g. `scrollY=100`, `ySize=140`, 30 entries gives
            // rows 6 to 18.
            int first = Math.max(0, (scrollY - 16) / 14);
            int last = Math.min(list.size(), first + Math.max(2, (ySize / 14) + 3));
            boolean hasHyper = false;
            // A pre-scan of the same window decides whether to take over at all, so lists without
            // syntax cost no reflection reads beyond this point.
            for (int i = first; i < last; i++) {
                Object entry = list.get(i);
                String translated = StatCollector.func_74838_a(entry == null ? "" : String.valueOf(entry));
                if (HexFontRenderer.hasCustomNpcBridgeSyntax(translated)) {
                    hasHyper = true;
                    break;
                }
            }
            if (!hasHyper) return false;

            // The renderer is only required to exist here; drawing itself goes through the bridge,
            // with Minecraft's renderer as the fallback source.
            Object rendererObj = readFieldValue(scroll, new String[] { "fontRendererObj", "field_146289_q" });
            FontRenderer renderer = rendererObj instanceof FontRenderer ? (FontRenderer) rendererObj : null;
            if (renderer == null) {
                Minecraft mc = Minecraft.func_71410_x();
                renderer = mc == null ? null : mc.field_71466_p;
            }
            if (renderer == null) return false;

            Map colors = asMap(readFieldValue(scroll, new String[] { "colors" }));
            Set nonInteractive = asSet(readFieldValue(scroll, new String[] { "nonInteractive" }));
            Set selectedList = asSet(readFieldValue(scroll, new String[] { "selectedList" }));
            boolean multipleSelection = readBooleanField(scroll, "multipleSelection", false);
            int selected = readIntField(scroll, "selected", -1);
            int hover = readIntField(scroll, "hover", -1);
            // The margin is 0 when `scrollHeight` is below `ySize - 8`, else 10; text may use 80%
            // of `xSize + margin - 8`, floored and at least 1, e.g. `xSize=100`, margin 0 gives
            // `floor(73.6) = 73`.
            int scrollbarMargin = scrollHeight < ySize - 8 ? 0 : 10;
            int available = Math.max(1, (int) Math.floor((xSize + scrollbarMargin - 8) * 0.8F));

            // Saves enable, colour-buffer and texture state so whatever the bridge changes while
            // drawing is restored in the finally block, which also resets the colour to opaque
            // white.
            GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
            try {
                for (int i = first; i < last; i++) {
                    // `rowY = 14*i + 4 - scrollY`; rows above 4 or whose 12-pixel body would reach
                    // `ySize` are skipped, e.g. `scrollY=100` skips row 7 (y 2) and draws row 8 (y
                    // 16).
                    int rowY = 14 * i + 4 - scrollY;
                    if (rowY < 4 || rowY + 12 >= ySize) continue;

                    Object entryObj = list.get(i);
                    String entry = entryObj == null ? "" : String.valueOf(entryObj);
                    String translated = StatCollector.func_74838_a(entry);
                    String visible = HexFontRenderer.bridgeTrimCustomNpcNativeListStringToWidth(translated, available);
                    Object configured = colors == null ? null : colors.get(entry);
                    // Colours are keyed by the raw entry, not its converted text; without an entry
                    // the row is white (16777215).
                    int configuredColor = configured instanceof Number ? ((Number) configured).intValue() : 16777215;

                    // Rows in `nonInteractive` get neither selection frame nor hover colour, and
                    // an empty trimmed string is not drawn.
                    if (nonInteractive != null && nonInteractive.contains(entry)) {
                        if (visible.length() > 0) {
                            HexFontRenderer.bridgeDrawCustomNpcGuiString(visible, 4, rowY, configuredColor, false);
                        }
                        continue;
                    }

                    // Multi-selection tests set membership of the trimmed visible string; single
                    // selection compares the row index.
                    boolean selectedRow = (multipleSelection && selectedList != null && selectedList.contains(visible))
                            || (!multipleSelection && selected == i);
                    if (selectedRow) {
                        // The frame is four 1-pixel rectangles from x 2 to `right`, spanning
                        // `rowY-4` to `rowY+11`; for `xSize=100` and margin 0, `right` is 86.
                        int right = 4 + xSize - 18 + scrollbarMargin;
                        Gui.func_73734_a(2, rowY - 4, 3, rowY + 11, -1);
                        Gui.func_73734_a(right, rowY - 4, right + 1, rowY + 11, -1);
                        Gui.func_73734_a(2, rowY - 3, right + 1, rowY - 2, -1);
                        Gui.func_73734_a(2, rowY + 10, right + 1, rowY + 11, -1);
                        HexFontRenderer.bridgeDrawCustomNpcGuiString(visible, 4, rowY, configuredColor, false);
                    } else if (hover == i) {
                        // Hover turns the row 65280 only when no colour is configured for it; a
                        // configured colour wins.
                        int hoverColor = configured instanceof Number ? configuredColor : 65280;
                        HexFontRenderer.bridgeDrawCustomNpcGuiString(visible, 4, rowY, hoverColor, false);
                    } else {
                        HexFontRenderer.bridgeDrawCustomNpcGuiString(visible, 4, rowY, configuredColor, false);
                    }
                }
            } finally {
                GL11.glPopAttrib();
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            }

            if (!loggedNativeScrollBridge) {
                loggedNativeScrollBridge = true;
                System.out.println("[HexFont] Native CustomNPC list-row fast path active");
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Wrong-typed or missing values become null, which the callers above treat as "no such
     * collection".
     */
    private static Map asMap(Object value) {
        return value instanceof Map ? (Map) value : null;
    }

    private static Set asSet(Object value) {
        return value instanceof Set ? (Set) value : null;
    }

    /**
     * Anything other than a `Boolean`, including a missing field, yields the fallback.
     */
    private static boolean readBooleanField(Object target, String name, boolean fallback) {
        Object value = readFieldValue(target, new String[] { name });
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : fallback;
    }

    /**
     * Draws a label's text wrapped to its `width` field (one line when `width` is 0 or less),
     * clipped to as many lines as `height` allows, then updates hover text. It returns the widest
     * drawn line, or `Integer.MIN_VALUE` when the text has no syntax or drawing failed.
     */
    public static int drawCustomGuiLabelString(Object label, String text, int x, int y, int color, boolean shadow, int mouseX, int mouseY) {
        if (!HexFontRenderer.hasCustomNpcBridgeSyntax(text)) return Integer.MIN_VALUE;
        try {
            int argb = applyLabelAlpha(label, color);
            int width = readIntField(label, "width", 0);
            int height = readIntField(label, "height", 0);
            List lines = width > 0
                    ? HexFontRenderer.bridgeListCustomNpcGuiStringToWidth(text, width)
                    : singletonLine(text);
            if (lines == null || lines.isEmpty()) lines = singletonLine(text);

            FontRenderer renderer = Minecraft.func_71410_x().field_71466_p;
            // Line spacing is `field_78288_b` times 0.75, rounded up and at least 1, or 7 without
            // a renderer; a value of 9 gives `ceil(6.75) = 7`, so `height=20` allows `20/7 = 2`
            // lines.
            int lineHeight = renderer == null ? 7 : Math.max(1, (int) Math.ceil(renderer.field_78288_b * 0.75F));
            int maxLines = height > 0 ? Math.max(1, height / lineHeight) : lines.size();
            int drawnLines = Math.min(lines.size(), maxLines);
            int maxWidth = 0;
            for (int i = 0; i < drawnLines; i++) {
                String line = String.valueOf(lines.get(i));
                int measured = HexFontRenderer.bridgeGetCustomNpcGuiStringWidth(line);
                maxWidth = Math.max(maxWidth, measured);
                HexFontRenderer.bridgeDrawCustomNpcGuiString(line, x, y + (i * lineHeight), argb, shadow);
            }
            // The hover box uses the measured drawn size, not the label's declared
            // `width`/`height`.
            updateCustomGuiLabelHover(label, mouseX, mouseY, maxWidth, drawnLines * lineHeight);
            return maxWidth;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Same wrapping, clipping and return value as `drawCustomGuiLabelString`, but with no mouse
     * position and no hover update.
     */
    public static int drawCustomOverlayLabelString(Object label, String text, int x, int y, int color, boolean shadow) {
        if (!HexFontRenderer.hasCustomNpcBridgeSyntax(text)) return Integer.MIN_VALUE;
        try {
            int argb = applyLabelAlpha(label, color);
            int width = readIntField(label, "width", 0);
            int height = readIntField(label, "height", 0);
            List lines = width > 0
                    ? HexFontRenderer.bridgeListCustomNpcGuiStringToWidth(text, width)
                    : singletonLine(text);
            if (lines == null || lines.isEmpty()) lines = singletonLine(text);

            FontRenderer renderer = Minecraft.func_71410_x().field_71466_p;
            int lineHeight = renderer == null ? 7 : Math.max(1, (int) Math.ceil(renderer.field_78288_b * 0.75F));
            int maxLines = height > 0 ? Math.max(1, height / lineHeight) : lines.size();
            int drawnLines = Math.min(lines.size(), maxLines);
            int maxWidth = 0;
            for (int i = 0; i < drawnLines; i++) {
                String line = String.valueOf(lines.get(i));
                int measured = HexFontRenderer.bridgeGetCustomNpcGuiStringWidth(line);
                maxWidth = Math.max(maxWidth, measured);
                HexFontRenderer.bridgeDrawCustomNpcGuiString(line, x, y + (i * lineHeight), argb, shadow);
            }
            return maxWidth;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Returns a mutable one-element list, turning null into an empty string so later
     * `String.valueOf` calls never print "null".
     */
    private static List singletonLine(String text) {
        ArrayList out = new ArrayList(1);
        out.add(text == null ? "" : text);
        return out;
    }

    /**
     * Replaces the colour's top byte with the label's `alpha` field (default 1), scaled to 0-255,
     * rounded and clamped; alpha 0.5 gives `round(127.5) = 128`, so `0xFF112233` becomes
     * `0x80112233`.
     */
    private static int applyLabelAlpha(Object label, int color) {
        float alpha = readFloatField(label, "alpha", 1.0F);
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Any `Number` type is accepted and narrowed; a missing or non-numeric field gives the
     * fallback.
     */
    private static int readIntField(Object target, String name, int fallback) {
        Object value = readFieldValue(target, new String[] { name });
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /**
     * Same lookup as `readIntField` but keeps the fractional part, which `alpha` and `scale` need.
     */
    private static float readFloatField(Object target, String name, float fallback) {
        Object value = readFieldValue(target, new String[] { name });
        return value instanceof Number ? ((Number) value).floatValue() : fallback;
    }

    /**
     * If the mouse lies in the half-open box from the label's `x`/`y` extending the drawn size
     * times `scale`, copies the label's non-empty `hoverText` array into its parent's `hoverText`
     * field. For example, x 10, drawn width 40 and scale 1.5 cover mouse x 10 up to but not
     * including 70. Every failure is silently ignored.
     */
    private static void updateCustomGuiLabelHover(Object label, int mouseX, int mouseY, int drawnWidth, int drawnHeight) {
        if (label == null || drawnWidth <= 0 || drawnHeight <= 0) return;
        try {
            int x = readIntField(label, "x", 0);
            int y = readIntField(label, "y", 0);
            float scale = readFloatField(label, "scale", 1.0F);
            float width = drawnWidth * scale;
            float height = drawnHeight * scale;
            if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return;
            Object hover = readFieldValue(label, new String[] { "hoverText" });
            Object parent = readFieldValue(label, new String[] { "parent" });
            if (!(hover instanceof String[]) || parent == null || ((String[]) hover).length == 0) return;
            Field f = findField(parent.getClass(), "hoverText");
            if (f == null) return;
            f.setAccessible(true);
            f.set(parent, hover);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A `HexFontRenderer` uses its fast nameplate width; any other renderer measures normally,
     * with null text treated as empty and a null renderer giving 0.
     */
    public static int nameplateWidth(FontRenderer renderer, String text) {
        if (renderer instanceof HexFontRenderer) {
            return ((HexFontRenderer) renderer).customNpcNameplateStringWidthFast(text);
        }
        return renderer == null ? 0 : renderer.func_78256_a(text == null ? "" : text);
    }

    /**
     * Mirrors `nameplateWidth`: a null renderer draws nothing and returns `x` unchanged.
     */
    public static int nameplateDraw(FontRenderer renderer, String text, int x, int y, int color) {
        if (renderer instanceof HexFontRenderer) {
            return ((HexFontRenderer) renderer).customNpcNameplateDrawStringFast(text, x, y, color, false);
        }
        return renderer == null ? x : renderer.func_78276_b(text == null ? "" : text, x, y, color);
    }

    /**
     * Clears an area's carry and pending state; it must run before the area's segments are drawn
     * again, or tags left open in the previous pass leak into the first segment.
     */
    public static void resetTextAreaDrawState(Object area) {
        if (area == null) {
            return;
        }
        try {
            TEXT_AREA_STATES.remove(area);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws one segment of a text area that the caller draws piece by piece, keeping tags intact
     * across segment breaks; true means the segment was handled (possibly by drawing nothing). For
     * example, `<wave>Hi <sha` draws `<wave>Hi `, holds `<sha` and carries `<wave>`. The next
     * segment `ke>yo</shake>` then becomes `<shake>yo</shake>`, is drawn as
     * `<wave><shake>yo</shake>`, and leaves `<wave>` carried.
     */
    public static boolean drawTextAreaSegmentIfHex(Object area, String text, int x, int y, int color) {
        if (area == null) {
            return false;
        }
        if (!shouldAllowCustomNpcHyperTextPath()) {
            return false;
        }
        String raw = text == null ? "" : text;
        String[] state = getTextAreaState(area);
        boolean hasCarry = state[0] != null && state[0].length() > 0;
        boolean hasPending = state[1] != null && state[1].length() > 0;
        // A segment starting with the end of a split tag, such as `ke>`, has no syntax of its own
        // but still needs this path.
        boolean rawHasHex = hasHex(raw) || startsWithTagTail(raw);

        // A segment is left to native drawing only when it has no syntax and nothing is carried or
        // pending from earlier segments.
        if (!rawHasHex && !hasCarry && !hasPending) {
            return false;
        }

        String combined = raw;
        // The held fragment is rejoined before looking for a new dangling tail, so a tag split
        // across segments is whole when scanned.
        if (hasPending) {
            combined = state[1] + combined;
            state[1] = "";
        }

        String visible = combined;
        // A trailing unfinished tag is cut from what is drawn now and stored as pending for the
        // next segment.
        String pending = findDanglingTagFragment(visible);
        if (pending.length() > 0) {
            visible = visible.substring(0, visible.length() - pending.length());
            state[1] = pending;
        }

        String draw = visible;
        // Prefixing the still-open tags makes the bridge render this segment with the styles begun
        // in earlier segments.
        if (state[0] != null && state[0].length() > 0) {
            draw = state[0] + draw;
        }

        // When the whole segment was held as pending, nothing is drawn, but true stops the caller
        // from drawing the raw fragment.
        if (draw.length() == 0) {
            state[0] = updateCarryTags(state[0], visible);
            return true;
        }

        boolean hasHex = hasHex(draw) || (state[0] != null && state[0].length() > 0);
        if (!hasHex) {
            return false;
        }

        // The bridge result is not used; segments are always drawn without shadow.
        HexFontRenderer.bridgeDrawString(draw, x, y, color, false);
        // Carry is computed from the earlier carry plus only the drawn part, never the pending
        // fragment, so a half tag never enters the carry.
        state[0] = updateCarryTags(state[0], visible);
        return true;
    }

    /**
     * Rebuilds a text block's `lines` list in place from formatted text: one styled component per
     * wrapped line, and one per paragraph that wraps to nothing. Returns false without touching
     * the block when the path is disallowed, the formatted text has no syntax, or the list cannot
     * be reached.
     */
    public static boolean fillTextBlockIfHex(Object block, String text, int width, boolean vanilla, Object[] args) {
        if (block == null) {
            return false;
        }
        if (!shouldAllowCustomNpcHyperTextPath()) {
            return false;
        }
        String formatted = formatNpcText(text == null ? "" : text, args);
        if (!hasHex(formatted)) {
            return false;
        }
        try {
            List lines = getTextBlockLines(block);
            if (lines == null) {
                return false;
            }
            ChatStyle style = getTextBlockStyle(block);
            lines.clear();
            // CRLF is reduced first so it yields one break, not two; lone CRs then also become
            // newlines.
            formatted = formatted.replace("\r\n", "\n");
            formatted = formatted.replace('\r', '\n');
            // The -1 limit keeps trailing empty paragraphs, so `"a\n\nb\n"` gives a, empty, b,
            // empty, and each empty one becomes a blank line.
            String[] paragraphs = formatted.split("\n", -1);
            for (int i = 0; i < paragraphs.length; i++) {
                String paragraph = paragraphs[i];
                if (paragraph == null || paragraph.length() == 0) {
                    addTextBlockLine(lines, "", style);
                    continue;
                }
                List wrapped = HexFontRenderer.bridgeListFormattedStringToWidth(paragraph, width);
                if (wrapped == null || wrapped.isEmpty()) {
                    addTextBlockLine(lines, paragraph, style);
                    continue;
                }
                for (int j = 0; j < wrapped.size(); j++) {
                    addTextBlockLine(lines, String.valueOf(wrapped.get(j)), style);
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Sends the whole text as one chat component when it has syntax; false tells the caller to
     * post the alert itself.
     */
    public static boolean addChatAlertIfHex(EntityPlayer player, String text) {
        if (player == null || text == null || text.length() == 0) {
            return false;
        }
        if (!HexFontRenderer.hasCustomNpcBridgeSyntax(text)) {
            return false;
        }
        try {
            player.func_145747_a(new ChatComponentText(text));
            if (!loggedChatAlertBridge) {
                loggedChatAlertBridge = true;
                System.out.println("[HexChat] CustomNPC quest chat-alert compatibility active");
            }
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Builds `name: text`, checks syntax on the whole string so tags in either part count, wraps
     * it to the chat width and sends each wrapped line as its own chat message. An empty wrap
     * result returns false, letting the caller post normally.
     */
    public static boolean addNpcSayChatIfHex(EntityPlayer player, Object npc, String text) {
        if (player == null || text == null) {
            return false;
        }
        String npcName = getNpcSayDisplayName(npc);
        String full = npcName + ": " + text;
        if (!HexFontRenderer.hasCustomNpcBridgeSyntax(full)) {
            return false;
        }
        try {
            int width = getNpcSayChatWrapWidth();
            List wrapped = HexFontRenderer.bridgeListNpcSayStringToWidth(full, width);
            if (wrapped == null || wrapped.isEmpty()) {
                return false;
            }
            for (int i = 0; i < wrapped.size(); i++) {
                String line = String.valueOf(wrapped.get(i));
                player.func_145747_a(new ChatComponentText(line));
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tries the listed method names in order; a null NPC or null result gives an empty name, so
     * the message starts with `: `.
     */
    private static String getNpcSayDisplayName(Object npc) {
        if (npc == null) return "";
        Object out = invokeNoArg(npc, new String[] { "getCommandSenderName", "func_70005_c_" });
        return out == null ? "" : String.valueOf(out);
    }

    /**
     * Returns the chat width divided by the chat scale, floored, minus 4, and at least 16; width
     * 320 at scale 0.5 gives 636. A missing chat, a non-numeric width or any error gives 316, and
     * a scale of 0 or below counts as 1.
     */
    private static int getNpcSayChatWrapWidth() {
        int fallback = 320 - 4;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null) {
                return fallback;
            }
            Object ingame = readFieldValue(mc, new String[] { "ingameGUI", "field_71456_v" });
            if (ingame == null) {
                return fallback;
            }
            Object chat = invokeNoArg(ingame, new String[] { "getChatGUI", "func_73827_b" });
            if (chat == null) {
                return fallback;
            }
            Object widthObj = invokeNoArg(chat, new String[] { "getChatWidth", "func_146228_f" });
            Object scaleObj = invokeNoArg(chat, new String[] { "getChatScale", "func_146244_h" });
            if (!(widthObj instanceof Number)) {
                return fallback;
            }
            float rawWidth = ((Number) widthObj).floatValue();
            float scale = scaleObj instanceof Number ? ((Number) scaleObj).floatValue() : 1.0F;
            if (scale <= 0.0F) {
                scale = 1.0F;
            }
            int effective = (int) Math.floor(rawWidth / scale);
            return Math.max(16, effective - 4);
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    /**
     * Tries names in order and returns the first field that exists, even when its value is null; a
     * failure on one name moves on to the next, and null means none could be read.
     */
    private static Object readFieldValue(Object target, String[] names) {
        if (target == null || names == null) {
            return null;
        }
        for (int i = 0; i < names.length; i++) {
            try {
                Field field = findField(target.getClass(), names[i]);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * For each name, walks from the runtime class up through superclasses until a declared
     * no-argument method is found and invoked. A method that exists but fails stops that name and
     * the next name is tried. A null return cannot be told apart from "not found".
     */
    private static Object invokeNoArg(Object target, String[] names) {
        if (target == null || names == null) {
            return null;
        }
        for (int i = 0; i < names.length; i++) {
            Class cur = target.getClass();
            while (cur != null) {
                try {
                    Method method = cur.getDeclaredMethod(names[i]);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (NoSuchMethodException ignored) {
                    cur = cur.getSuperclass();
                } catch (Throwable ignored) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * True when the current screen's class, or any class among the first 72 stack frames from
     * index 2 (past the stack capture and this method), is a heavy editor; the cap bounds the cost
     * on every text call.
     */
    private static boolean isCustomNpcHeavyEditorScreenOrPath() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            GuiScreen screen = mc == null ? null : mc.field_71462_r;
            if (screen != null && isCustomNpcHeavyEditorClassName(screen.getClass().getName())) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int max = Math.min(stack.length, 72);
            for (int i = 2; i < max; i++) {
                if (isCustomNpcHeavyEditorClassName(stack[i].getClassName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }


    /**
     * Script-like contexts always reject; otherwise the current screen decides if it is an editor
     * (reject) or allowed dialog (accept). Failing that, the nearest listed class on the stack
     * decides, and if none matches the path is refused.
     */
    private static boolean shouldAllowCustomNpcHyperTextPath() {
        if (isCustomNpcScriptLikeScreenOrPath()) return false;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            GuiScreen screen = mc == null ? null : mc.field_71462_r;
            if (screen != null) {
                String screenName = screen.getClass().getName();
                if (isCustomNpcHeavyEditorClassName(screenName)) return false;
                if (isCustomNpcDialogAllowedClassName(screenName)) return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int max = Math.min(stack.length, 72);
            for (int i = 2; i < max; i++) {
                String className = stack[i].getClassName();
                if (isCustomNpcScriptLikeClassName(className)) return false;
                if (isCustomNpcHeavyEditorClassName(className)) return false;
                if (isCustomNpcDialogAllowedClassName(className)) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Allowed contexts are the custom, overlay and scripted GUI packages plus exact names of
     * dialog, text-block, text-area and dialog-editing classes, compared in lower case so the
     * class names' capitals do not matter.
     */
    private static boolean isCustomNpcDialogAllowedClassName(String className) {
        if (className == null) return false;
        String lc = className.toLowerCase();
        if (lc.startsWith("noppes.npcs.client.gui.custom")) return true;
        if (lc.startsWith("noppes.npcs.client.gui.customoverlay")) return true;
        if (lc.startsWith("noppes.npcs.scripted.gui")) return true;
        if (lc.equals("noppes.npcs.client.gui.player.guidialoginteract")) return true;
        if (lc.equals("noppes.npcs.client.gui.player.modern.guimoderndialoginteract")) return true;
        if (lc.equals("noppes.npcs.client.gui.player.modern.guimodernquestdialog")) return true;
        if (lc.equals("noppes.npcs.client.gui.player.guidialogimage")) return true;
        if (lc.equals("noppes.npcs.client.textblockclient")) return true;
        if (lc.equals("noppes.npcs.client.gui.util.guinpctextarea")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpcdialog")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpcdialogoption")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpcdialogoptions")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpcdialogvisual")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpctextarea")) return true;
        if (lc.equals("noppes.npcs.client.gui.select.guidialogselection")) return true;
        if (lc.equals("noppes.npcs.client.gui.advanced.guinpcdialognpcoptions")) return true;
        return false;
    }

    /**
     * Only classes under `noppes.npcs.client.gui` can count. Script-like classes and the four
     * player dialog screens are excluded first, so a name such as a dialog screen is never treated
     * as an editor by the substring checks below.
     */
    private static boolean isCustomNpcHeavyEditorClassName(String className) {
        if (className == null) return false;
        String lc = className.toLowerCase();
        if (!lc.startsWith("noppes.npcs.client.gui")) return false;
        if (isCustomNpcScriptLikeClassName(className)) return false;
        if (lc.equals("noppes.npcs.client.gui.player.guidialoginteract")) return false;
        if (lc.equals("noppes.npcs.client.gui.player.modern.guimoderndialoginteract")) return false;
        if (lc.equals("noppes.npcs.client.gui.player.modern.guimodernquestdialog")) return false;
        if (lc.equals("noppes.npcs.client.gui.player.guidialogimage")) return false;
        if (lc.indexOf(".global.gui") >= 0) return true;
        if (lc.indexOf("manage") >= 0) return true;
        if (lc.indexOf("guinpcmanage") >= 0) return true;
        if (lc.indexOf("subguinpcquest") >= 0) return true;
        if (lc.indexOf("subguinpcavailability") >= 0) return true;
        if (lc.indexOf("guiquestselection") >= 0) return true;
        if (lc.indexOf("guinpcquesttype") >= 0) return true;
        if (lc.indexOf("guiquestlog") >= 0) return true;
        return false;
    }

    /**
     * The renderer's bypass flag is checked first; otherwise any script-like class within the
     * first 72 frames from index 2 marks the whole call as script-like.
     */
    private static boolean isCustomNpcScriptLikeScreenOrPath() {
        try {
            if (HexFontRenderer.isCustomNpcScriptGuiBypassActive()) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int max = Math.min(stack.length, 72);
            for (int i = 2; i < max; i++) {
                String className = stack[i].getClassName();
                if (isCustomNpcScriptLikeClassName(className)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean isCustomNpcScriptLikeClassName(String className) {
        if (className == null) return false;
        String lc = className.toLowerCase();

        // Custom and scripted GUIs are never treated as script editors, even when
        // their class names contain a "script" substring.
        if (lc.startsWith("noppes.npcs.client.gui.custom")) return false;
        if (lc.startsWith("noppes.npcs.client.gui.customoverlay")) return false;
        if (lc.startsWith("noppes.npcs.scripted.gui")) return false;

        // Script editors and consoles keep their text raw.
        if (lc.startsWith("noppes.npcs.client.gui.script")) return true;
        if (lc.startsWith("noppes.npcs.client.gui.util.script")) return true;
        // Substring markers catch script classes that live outside the two script packages above.
        return lc.indexOf("guiscript") >= 0
                || lc.indexOf("scriptgui") >= 0
                || lc.indexOf("scriptinterface") >= 0
                || lc.indexOf("scripttextarea") >= 0
                || lc.indexOf("scriptlist") >= 0
                || lc.indexOf("scriptconsole") >= 0
                || lc.indexOf("scriptmenu") >= 0
                || lc.indexOf("scriptlanguages") >= 0;
    }


    /**
     * Creates the two-slot state on first use and normalises null slots to empty; the stored array
     * itself is returned, so writes to its slots persist for the area's next segment.
     */
    private static String[] getTextAreaState(Object area) {
        synchronized (TEXT_AREA_STATES) {
            String[] state = TEXT_AREA_STATES.get(area);
            if (state == null) {
                state = new String[] { "", "" };
                TEXT_AREA_STATES.put(area, state);
            }
            if (state[0] == null) state[0] = "";
            if (state[1] == null) state[1] = "";
            return state;
        }
    }

    /**
     * Returns the text from the last `<` or `«` to the end when no matching closer follows it and
     * it can still grow into a tag. For example `b <sha` yields `<sha`, while `a < 5` and `<foo:1`
     * yield nothing (no letter, unsupported name) and are drawn as text.
     */
    private static String findDanglingTagFragment(String s) {
        if (s == null || s.length() == 0) return "";
        int lt = Math.max(s.lastIndexOf('<'), s.lastIndexOf('\u00ab'));
        if (lt < 0) return "";
        char open = s.charAt(lt);
        char close = open == '<' ? '>' : '\u00bb';
        String tail = s.substring(lt);
        if (tail.indexOf(close) >= 0) return "";
        // A '<' that no tag can follow from ("< 5", "a < b c") is plain text, drawn now.
        Matcher start = DANGLING_TAG_START.matcher(tail);
        if (!start.matches() || (start.group(1) != null && !isSupportedTagName(start.group(1)))) return "";
        String lower = tail.toLowerCase();
        if (lower.startsWith("</") || lower.startsWith("< /") || lower.startsWith("\u00ab/") || lower.startsWith("\u00ab /")) {
            return tail;
        }
        if (lower.startsWith("<") || lower.startsWith("\u00ab")) {
            return tail;
        }
        return "";
    }

    /**
     * True when the segment opens with a closer alone or one or two letters then a closer, as left
     * by a tag split just before; `e>x` and `ke>x` qualify, `ave>x` does not.
     */
    private static boolean startsWithTagTail(String s) {
        if (s == null || s.length() == 0) return false;
        if (s.startsWith(">") || s.startsWith("\u00bb")) return true;
        if (s.length() >= 2 && Character.isLetter(s.charAt(0)) && (s.charAt(1) == '>' || s.charAt(1) == '\u00bb')) return true;
        if (s.length() >= 3 && Character.isLetter(s.charAt(0)) && Character.isLetter(s.charAt(1)) && (s.charAt(2) == '>' || s.charAt(2) == '\u00bb')) return true;
        return false;
    }

    /**
     * Replays the earlier carry and then the segment through a tag stack, where each closing tag
     * removes the latest open tag of the same name. The tags still open are joined in order: carry
     * `<wave>` plus segment `<shake>yo</shake>` gives `<wave>`.
     */
    private static String updateCarryTags(String previousCarry, String segment) {
        ArrayDeque stack = new ArrayDeque();
        if (previousCarry != null && previousCarry.length() > 0) {
            scanTagsIntoStack(previousCarry, stack);
        }
        if (segment != null && segment.length() > 0) {
            scanTagsIntoStack(segment, stack);
        }
        StringBuilder sb = new StringBuilder();
        Iterator it = stack.iterator();
        while (it.hasNext()) {
            sb.append(String.valueOf(it.next()));
        }
        return sb.toString();
    }

    /**
     * Tags whose canonical name is unsupported are ignored entirely, so they are neither carried
     * nor able to close a carried tag.
     */
    private static void scanTagsIntoStack(String s, ArrayDeque stack) {
        if (s == null || s.length() == 0) return;
        Matcher matcher = HEX_TAG_SCAN.matcher(s);
        while (matcher.find()) {
            String tag = matcher.group(1);
            String name = canonicalTagName(extractTagName(tag));
            if (name == null || !isSupportedTagName(name)) continue;
            if (isClosingTag(tag)) {
                removeLastMatchingOpen(stack, name);
            } else {
                stack.addLast(tag);
            }
        }
    }

    /**
     * Searches from the newest entry so nested same-name tags close innermost first; a closer with
     * no matching open tag is ignored.
     */
    private static void removeLastMatchingOpen(ArrayDeque stack, String name) {
        if (stack == null || stack.isEmpty() || name == null) return;
        Iterator it = stack.descendingIterator();
        while (it.hasNext()) {
            String open = String.valueOf(it.next());
            String openName = canonicalTagName(extractTagName(open));
            if (name.equals(openName)) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Only `</` or `«/` at the very start of the trimmed tag counts as a closing tag.
     */
    private static boolean isClosingTag(String tag) {
        if (tag == null) return false;
        String t = tag.trim();
        return t.startsWith("</") || t.startsWith("\u00ab/");
    }

    /**
     * Skips the opening bracket, spaces and an optional slash, then returns `#` for colour tags or
     * the lower-cased run of letters; `< /Wave >` gives `wave`, and a tag with no name gives null.
     */
    private static String extractTagName(String tag) {
        if (tag == null) return null;
        String t = tag.trim();
        if (t.length() == 0) return null;
        int i = 0;
        if (t.charAt(i) != '<' && t.charAt(i) != '\u00ab') return null;
        i++;
        while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        if (i < t.length() && t.charAt(i) == '/') {
            i++;
            while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        }
        if (i >= t.length()) return null;
        if (t.charAt(i) == '#') return "#";
        int start = i;
        while (i < t.length() && Character.isLetter(t.charAt(i))) i++;
        if (i <= start) return null;
        String name = t.substring(start, i).toLowerCase();
        // Preserve parameterized aliases as a base name only for matching with
        // bare closing tags; the token itself still carries parameters.
        if (i < t.length() && t.charAt(i) == ':') {
            if ("g".equals(name)) return "grad";
            if ("pl".equals(name)) return "pulse";
        }
        return name;
    }

    /**
     * Aliases map to one name so a tag opened under one alias closes under another, e.g. `<rb>` is
     * closed by `</rainbow>`.
     */
    private static String canonicalTagName(String name) {
        if (name == null) return null;
        String n = name.toLowerCase();
        if ("g".equals(n)) return "grad";
        if ("pl".equals(n)) return "pulse";
        if ("rb".equals(n) || "rainbow".equals(n)) return "rbw";
        return n;
    }

    /**
     * Canonicalises before comparing, so every alias accepted by `canonicalTagName` is supported
     * as well.
     */
    private static boolean isSupportedTagName(String name) {
        if (name == null) return false;
        name = canonicalTagName(name);
        return "#".equals(name)
                || "grad".equals(name)
                || "rbw".equals(name)
                || "pulse".equals(name)
                || "wave".equals(name)
                || "loop".equals(name)
                || "shake".equals(name)
                || "zoom".equals(name)
                || "rain".equals(name)
                || "scroll".equals(name)
                || "jitter".equals(name)
                || "wobble".equals(name)
                || "shootingstar".equals(name)
                || "gstar".equals(name)
                || "sparkle".equals(name)
                || "flicker".equals(name)
                || "glitch".equals(name)
                || "outline".equals(name)
                || "shadow".equals(name)
                || "glow".equals(name)
                || "snow".equals(name)
                || "rabbit".equals(name)
                || "easter".equals(name)
                || "chromasplit".equals(name)
                || "afterimage".equals(name)
                || "scanline".equals(name)
                || "hologram".equals(name)
                || "posterize".equals(name)
                || "banded".equals(name)
                || "runereveal".equals(name)
                || "rune".equals(name)
                || "eclipse".equals(name)
                || "constellation".equals(name)
                || "inkbleed".equals(name)
                || "shatter".equals(name)
                || "mirage".equals(name)
                || "heartbeat".equals(name);
    }

    /**
     * Finds a declared `formatText` method whose first parameter is a `String` and calls the first
     * one found, whose choice is not fixed since declared-method order is unspecified. With one
     * parameter only the text is passed; with two and an array, the args array is passed whole;
     * otherwise args fill positions, e.g. three parameters and args `{p}` give `{text, p, null}`.
     * Any failure or null result returns the text unchanged.
     */
    private static String formatNpcText(String text, Object[] args) {
        try {
            Class utils = Class.forName("noppes.npcs.NoppesStringUtils");
            Method[] methods = utils.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (!"formatText".equals(method.getName())) continue;
                Class[] types = method.getParameterTypes();
                if (types.length <= 0 || !String.class.equals(types[0])) continue;
                method.setAccessible(true);
                if (types.length == 1) {
                    Object out = method.invoke(null, new Object[] { text });
                    return out == null ? text : String.valueOf(out);
                }
                if (types.length == 2 && types[1].isArray()) {
                    Object out = method.invoke(null, new Object[] { text, args });
                    return out == null ? text : String.valueOf(out);
                }
                Object[] invokeArgs = new Object[types.length];
                invokeArgs[0] = text;
                for (int a = 1; a < invokeArgs.length; a++) {
                    invokeArgs[a] = args != null && args.length >= a ? args[a - 1] : null;
                }
                Object out = method.invoke(null, invokeArgs);
                return out == null ? text : String.valueOf(out);
            }
        } catch (Throwable ignored) {
        }
        return text;
    }

    /**
     * Each line is a fresh component; the block's style is applied through `func_150255_a` only
     * when one was found.
     */
    private static void addTextBlockLine(List lines, String text, ChatStyle style) {
        ChatComponentText component = new ChatComponentText(text == null ? "" : text);
        if (style != null) {
            component.func_150255_a(style);
        }
        lines.add(component);
    }

    /**
     * Returns the block's own list, which the caller clears and refills, or null when the field is
     * missing, not a `List` or unreadable.
     */
    private static List getTextBlockLines(Object block) {
        try {
            Field f = findField(block.getClass(), "lines");
            if (f == null) return null;
            f.setAccessible(true);
            Object value = f.get(block);
            if (!(value instanceof List)) return null;
            return (List) value;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Falls back to a new default style when the field is missing, of another type or unreadable,
     * so lines always get a style.
     */
    private static ChatStyle getTextBlockStyle(Object block) {
        try {
            Field f = findField(block.getClass(), "style");
            if (f == null) return new ChatStyle();
            f.setAccessible(true);
            Object value = f.get(block);
            if (value instanceof ChatStyle) return (ChatStyle) value;
        } catch (Throwable ignored) {
        }
        return new ChatStyle();
    }

    /**
     * Checks the cache under its lock, searches declared fields from the type up through
     * superclasses without holding it, then stores a hit under the lock. Misses are not cached, so
     * an absent field is searched again on every call. Entries are keyed by the queried class, so
     * a subclass and its superclass cache the same field separately.
     */
    private static Field findField(Class type, String name) {
        if (type == null || name == null) return null;
        synchronized (REFLECT_FIELD_CACHE) {
            Map<String, Field> byName = REFLECT_FIELD_CACHE.get(type);
            if (byName != null) {
                Field cached = byName.get(name);
                if (cached != null) return cached;
            }
        }
        Field found = null;
        Class cur = type;
        while (cur != null) {
            try {
                found = cur.getDeclaredField(name);
                found.setAccessible(true);
                break;
            } catch (Throwable ignored) {
                cur = cur.getSuperclass();
            }
        }
        if (found != null) {
            synchronized (REFLECT_FIELD_CACHE) {
                Map<String, Field> byName = REFLECT_FIELD_CACHE.get(type);
                if (byName == null) {
                    byName = new HashMap<String, Field>();
                    REFLECT_FIELD_CACHE.put(type, byName);
                }
                byName.put(name, found);
            }
        }
        return found;
    }
}
