/*
 * Parses hex colour and effect tags out of text and draws or measures only the text between them.
 * tokens splits a string into plain runs and tag arrays. openings pairs each opening tag with its
 * close by visible-character index. colours turns those spans into a per-character RGB array,
 * which draw renders in same-colour runs. Width, trimming and wrapping work on the visible text so
 * tags never add width, while trim and wrap copy tag text raw so their output still parses. tokens
 * builds fresh tag arrays on every call, and openings writes indexes into them.
 */
package com.example.examplemod.client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;

/**
 * Hex-tag text: {@code <#RRGGBB>..</#>}, {@code <grad #RRGGBB #RRGGBB>..</grad>} (or
 * {@code <g:#RRGGBB:#RRGGBB>}), {@code <rbw>..</rbw>} and the effect tags, also written with
 * « ». Tags take no width, colour tags colour what they enclose, and the visible text goes
 * through a font renderer: the client's for the bridge, this one for nameplates.
 */
public class HexFontRenderer extends FontRenderer {
    /**
     * Groups 1–3 match the angle-bracket form and 4–6 the guillemet form: the closing slash, the
     * name ('#' plus word characters, or letters), then any arguments up to the closing bracket.
     */
    private static final Pattern TAG = Pattern.compile("<\\s*(/?)\\s*(#\\w*|[a-zA-Z]+)([^<>]*)>"
            + "|\u00ab\\s*(/?)\\s*(#\\w*|[a-zA-Z]+)([^\u00ab\u00bb]*)\u00bb");
    /**
     * Only these names, after aliasing, become tags. Any other match stays in the text as plain
     * characters.
     */
    private static final List<String> NAMES = Arrays.asList(("# grad rbw pulse wave loop shake zoom rain scroll"
            + " jitter wobble shootingstar gstar sparkle flicker glitch outline shadow glow snow rabbit easter"
            + " chromasplit afterimage scanline hologram posterize banded runereveal rune eclipse constellation"
            + " inkbleed shatter mirage heartbeat").split(" "));

    public HexFontRenderer(GameSettings settings, ResourceLocation font, TextureManager textures, boolean unicode) {
        super(settings, font, textures, unicode);
    }

    /**
     * True once any recognized tag is present. Plain text, or text with only unknown tags, gives
     * false.
     */
    public static boolean hasCustomNpcBridgeSyntax(String text) {
        for (Object token : tokens(text)) {
            if (token instanceof Object[]) return true;
        }
        return false;
    }

    public static boolean isCustomNpcScriptGuiBypassActive() {
        return CustomNpcScriptGuiFontGuard.active;
    }

    public static int bridgeGetStringWidth(String text) {
        return width(client(), text);
    }

    public static int bridgeGetCustomNpcGuiStringWidth(String text) {
        return width(client(), text);
    }

    public static int bridgeGetCustomNpcEditorStringWidth(String text) {
        return width(client(), text);
    }

    public static int bridgeDrawString(String text, int x, int y, int color, boolean shadow) {
        return draw(client(), text, x, y, color, shadow);
    }

    public static int bridgeDrawCustomNpcGuiString(String text, int x, int y, int color, boolean shadow) {
        return draw(client(), text, x, y, color, shadow);
    }

    public static int bridgeDrawCustomNpcEditorString(String text, int x, int y, int color, boolean shadow) {
        return draw(client(), text, x, y, color, shadow);
    }

    /** The text cut to the width of its visible characters, keeping the tags before the cut. */
    public static String bridgeTrimCustomNpcNativeListStringToWidth(String text, int width) {
        FontRenderer font = client();
        StringBuilder out = new StringBuilder();
        String visible = "";
        for (Object token : tokens(text)) {
            if (token instanceof Object[]) {
                out.append(((Object[]) token)[0]);
                continue;
            }
            // Fits the visible text so far plus this plain run. A shorter result means the cut
            // falls inside this run. For example, if only "Hel" of "<#ff0000>Hello</#>" fits, the
            // result is "<#ff0000>Hel" and the closing tag is dropped.
            String fit = font.func_78269_a(visible + token, width);
            if (fit.length() < visible.length() + ((String) token).length()) {
                // Math.min guards a fit that is shorter than the text already accepted, which then
                // adds nothing from this run.
                return out.append(fit.substring(Math.min(fit.length(), visible.length()))).toString();
            }
            visible += token;
            out.append(token);
        }
        return out.toString();
    }

    public static List bridgeListCustomNpcGuiStringToWidth(String text, int width) {
        return wrap(client(), text, width);
    }

    public static List bridgeListFormattedStringToWidth(String text, int width) {
        return wrap(client(), text, width);
    }

    public static List bridgeListNpcSayStringToWidth(String text, int width) {
        return wrap(client(), text, width);
    }

    /**
     * The nameplate paths measure and draw with this renderer instance, not the client's.
     */
    public int customNpcNameplateStringWidthFast(String text) {
        return width(this, text);
    }

    public int customNpcNameplateDrawStringFast(String text, int x, int y, int color, boolean shadow) {
        return draw(this, text, x, y, color, shadow);
    }

    private static FontRenderer client() {
        return Minecraft.func_71410_x().field_71466_p;
    }

    /** The text split into plain text (Strings) and our tags ({raw, name with "/" when closing, args, start, end}). */
    private static List<Object> tokens(String text) {
        List<Object> out = new ArrayList<Object>();
        String s = text == null ? "" : text;
        Matcher m = TAG.matcher(s);
        int at = 0;
        while (m.find()) {
            // When group 2 matched, the angle form is in use with base 1; otherwise the guillemet
            // form with base 4. Either way g, g+1 and g+2 are the slash, name and arguments.
            int g = m.group(2) != null ? 1 : 4;
            String name = m.group(g + 1).toLowerCase();
            String args = m.group(g + 2);
            if (name.startsWith("#")) {
                // An opening colour tag needs exactly six hex digits, as in <#ff8800>. Anything
                // else is skipped, and because at is not advanced it stays as visible text. A
                // closing </#> passes without digits.
                if (m.group(g).length() == 0 && !name.matches("#[0-9a-f]{6}")) continue;
                args = name.substring(1);
                name = "#";
            }
            // Aliases map g to grad, pl to pulse, and rb or rainbow to rbw, so both spellings open
            // and close the same tag.
            name = "g".equals(name) ? "grad" : "pl".equals(name) ? "pulse"
                    : "rb".equals(name) || "rainbow".equals(name) ? "rbw" : name;
            if (!NAMES.contains(name)) continue;
            if (m.start() > at) out.add(s.substring(at, m.start()));
            // Slots 3 and 4 stay null here; openings fills them with visible start and end
            // indexes.
            out.add(new Object[] {m.group(), m.group(g) + name, args, null, null});
            at = m.end();
        }
        if (at < s.length()) out.add(s.substring(at));
        return out;
    }

    /** The opening tags with the visible index where each starts ([3]) and, once closed, ends ([4]). */
    private static List<Object[]> openings(List<Object> tokens) {
        List<Object[]> all = new ArrayList<Object[]>();
        List<Object[]> open = new ArrayList<Object[]>();
        int at = 0;
        for (Object token : tokens) {
            if (token instanceof String) {
                at += ((String) token).length();
                continue;
            }
            Object[] tag = (Object[]) token;
            String name = (String) tag[1];
            if (!name.startsWith("/")) {
                tag[3] = at;
                all.add(tag);
                open.add(tag);
                continue;
            }
            // A closing tag ends the most recent still-open tag of the same name. A closing tag
            // with no match is ignored, and an unclosed opening keeps slot 4 null.
            for (int i = open.size() - 1; i >= 0; i--) {
                if (open.get(i)[1].equals(name.substring(1))) {
                    open.remove(i)[4] = at;
                    break;
                }
            }
        }
        return all;
    }

    private static String visible(List<Object> tokens) {
        StringBuilder out = new StringBuilder();
        for (Object token : tokens) {
            if (token instanceof String) out.append(token);
        }
        return out.toString();
    }

    private static int width(FontRenderer font, String text) {
        return font.func_78256_a(visible(tokens(text)));
    }

    /** Draws the visible text in runs of one colour; formatting codes met so far lead each run. */
    private static int draw(FontRenderer font, String text, int x, int y, int color, boolean shadow) {
        List<Object> tokens = tokens(text);
        String visible = visible(tokens);
        int[] rgb = colours(tokens, visible);
        int end = x;
        // j scans forward to the end of the run of equal colour, then i jumps there.
        for (int i = 0, j; i < rgb.length; i = j) {
            for (j = i + 1; j < rgb.length && rgb[j] == rgb[i]; j++) {
            }
            // Each run is a separate draw call, so every formatting code seen earlier is replayed
            // in front of the run to keep it in effect. x then advances by the measured width of
            // that whole string.
            String run = codes(visible.substring(0, i)) + visible.substring(i, j);
            // -1 means no tag colour applies, so the caller's colour is used. Otherwise the
            // caller's alpha is kept and the RGB is replaced: color 0xFFFFFFFF with 0xff0000 gives
            // 0xFFFF0000.
            int argb = rgb[i] < 0 ? color : (color & 0xFF000000) | rgb[i];
            end = shadow ? font.func_78261_a(run, x, y, argb) : font.func_78276_b(run, x, y, argb);
            x += font.func_78256_a(run);
        }
        // The last draw call's result is returned, or the starting x when there is no visible
        // text.
        return end;
    }

    /** Each visible character's colour from the innermost colour tag around it, -1 where none is. */
    private static int[] colours(List<Object> tokens, String visible) {
        int[] rgb = new int[visible.length()];
        Arrays.fill(rgb, -1);
        // Openings come in text order, so a tag opened later overwrites the colours of any tag
        // around it.
        for (Object[] tag : openings(tokens)) {
            int from = (Integer) tag[3];
            int to = tag[4] == null ? rgb.length : (Integer) tag[4];
            List<Integer> stops = new ArrayList<Integer>();
            // Arguments are split on spaces, colons, commas and '#', and each six-hex part becomes
            // a stop. So "<grad #ff0000 #0000ff>" and "<g:#ff0000:#0000ff>" give the same two
            // stops, and a "#" tag gives its single colour.
            for (String part : ((String) tag[2]).split("[\\s:,#]+")) {
                if (part.matches("[0-9a-fA-F]{6}")) stops.add(Integer.valueOf(part, 16));
            }
            for (int i = from; i < to; i++) {
                if ("rbw".equals(tag[1])) {
                    // Hue goes from 0 at the span's first character toward 1 at its end, at full
                    // saturation and brightness.
                    rgb[i] = Color.HSBtoRGB((i - from) / (float) (to - from), 1.0F, 1.0F) & 0xFFFFFF;
                } else if (("#".equals(tag[1]) || "grad".equals(tag[1])) && !stops.isEmpty()) {
                    // t runs from 0 on the first character to 1 on the last, and a one-character
                    // span takes the first stop. Effect tags other than rbw, # and grad leave
                    // colours untouched.
                    rgb[i] = blend(stops, to - from > 1 ? (i - from) / (float) (to - from - 1) : 0.0F);
                }
            }
        }
        // A § and its code character share one colour, taken from the character before, or else
        // the one after the pair. This keeps a run boundary from splitting the pair across two
        // draw calls.
        for (int i = 0; i + 1 < rgb.length; i++) {
            if (visible.charAt(i) != '\u00a7') continue;
            rgb[i] = rgb[i + 1] = i > 0 ? rgb[i - 1] : i + 2 < rgb.length ? rgb[i + 2] : -1;
            i++;
        }
        return rgb;
    }

    private static int blend(List<Integer> stops, float t) {
        if (stops.size() == 1) return stops.get(0);
        // p places t across the stops. For stops ff0000 and 0000ff at t 0.5: p is 0.5 and k is 0,
        // red gives round(127.5) = 128 and blue gives 128, so the result is 0x800080.
        float p = t * (stops.size() - 1);
        // The clamp keeps t = 1 on the last segment with fraction 1, which yields the final stop
        // exactly.
        int k = Math.min((int) p, stops.size() - 2);
        int a = stops.get(k);
        int b = stops.get(k + 1);
        int out = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int ca = (a >> shift) & 255;
            int cb = (b >> shift) & 255;
            out |= Math.round(ca + (cb - ca) * (p - k)) << shift;
        }
        return out;
    }

    /** The formatting codes in text, in order. */
    private static String codes(String text) {
        StringBuilder out = new StringBuilder();
        // Each § found takes itself plus the next character, and the search resumes after the
        // pair. A trailing lone § is skipped.
        for (int i = text.indexOf('\u00a7'); i >= 0 && i + 1 < text.length(); i = text.indexOf('\u00a7', i + 2)) {
            out.append(text, i, i + 2);
        }
        return out.toString();
    }

    /** Word-wraps by visible width, starting each line with the codes and tags still open. */
    private static List<String> wrap(FontRenderer font, String text, int width) {
        List<String> lines = new ArrayList<String>();
        String line = "";
        // Splitting with -1 keeps empty and trailing paragraphs, so each one still produces a
        // line.
        for (String paragraph : (text == null ? "" : text).split("\n", -1)) {
            // Each paragraph after the first opens with the codes and unclosed tags of the
            // previous paragraph's last line.
            line = carry(line);
            boolean started = false;
            for (String word : words(paragraph)) {
                // The first word of a paragraph never wraps, so a word wider than the limit stays
                // whole on its own line. Widths count only visible text.
                if (started && width(font, line + " " + word) > width) {
                    lines.add(line);
                    // The new line starts with whatever codes and open tags the finished line
                    // leaves in effect.
                    line = carry(line) + word;
                } else {
                    line = started ? line + " " + word : line + word;
                }
                started = true;
            }
            lines.add(line);
        }
        return lines;
    }

    /** The words between spaces, a tag's own spaces not splitting it. */
    private static List<String> words(String paragraph) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        for (Object token : tokens(paragraph)) {
            if (token instanceof Object[]) {
                word.append(((Object[]) token)[0]);
                continue;
            }
            // Splitting with -1 makes repeated spaces produce empty words. Tags were appended
            // whole above, so spaces inside a tag never split it.
            String[] parts = ((String) token).split(" ", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
                word.append(parts[i]);
            }
        }
        words.add(word.toString());
        return words;
    }

    private static String carry(String line) {
        List<Object> tokens = tokens(line);
        StringBuilder out = new StringBuilder(codes(visible(tokens)));
        for (Object[] tag : openings(tokens)) {
            // Every § code pair in the line is replayed first, then each tag still open is
            // reopened raw in the order it was opened.
            if (tag[4] == null) out.append(tag[0]);
        }
        return out.toString();
    }
}
