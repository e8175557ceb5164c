/*
 * Checks that CustomNPCs text carrying colour and effect tags is drawn coloured with the tags
 * stripped, measured without them, and wrapped with open tags carried over, while script editors
 * and non-CustomNPCs screens keep it raw. Each test starts with boot, which swaps the client font
 * for one that records every draw into the shared drawn list as text@rrggbb, opens an empty dialog
 * so a CustomNPCs screen is current, and then clears the list. Assertions therefore see only the
 * draws the test itself makes.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.client.CustomNpcHyperTextHooks;
import com.example.examplemod.client.HexFontRenderer;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.IChatComponent;
import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.custom.components.CustomGuiLabel;
import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.client.gui.script.GuiScript;
import noppes.npcs.client.gui.util.GuiCustomScroll;
import noppes.npcs.client.gui.util.GuiNpcTextArea;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

public class HyperTextTest {
    /** Each string drawn with the client's font, as "text@rrggbb". */
    private static final List<String> drawn = new ArrayList<String>();

    private static Host boot() throws Exception {
        Host host = Host.boot();
        host.mc.field_71466_p = new FontRenderer(null, null, null, false) {
            public int func_78276_b(String text, int x, int y, int color) {
                // Alpha is masked off and the rest is padded to six digits, so 0xFFE0E0E0 is
                // recorded as e0e0e0.
                drawn.add(text + "@" + String.format("%06x", color & 0xFFFFFF));
                return super.func_78276_b(text, x, y, color);
            }
        };
        host.mc.func_147108_a(new GuiDialogInteract(""));
        // Drops whatever was recorded while booting and opening the dialog.
        drawn.clear();
        return host;
    }

    @Test
    public void dialogDrawsTaggedTextColouredWithoutTagsAndNpcSayReachesChat() throws Exception {
        Host host = boot();
        // Expected split: untagged runs keep the default e0e0e0, the hex-tagged Hi is ff0000, and
        // the rainbow run colours each character on its own, a as ff0000 and b as 00ffff.
        host.mc.func_147108_a(new GuiDialogInteract("Say <#ff0000>Hi</#> \u00abrbw\u00bbab\u00ab/rbw\u00bb"));
        host.mc.renderFrame(0, 0);
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList(
                "Say @e0e0e0", "Hi@ff0000", " @e0e0e0", "a@ff0000", "b@00ffff")));
        // The frame record holds the visible text with every tag removed.
        assertTrue(String.join("", FontRenderer.drawnThisFrame()).contains("Say Hi ab"));

        EntityCustomNpc npc = new EntityCustomNpc(host.world);
        host.world.func_72838_d(npc);
        // True only when the line carries hex tags; the chat line appears after a tick and still
        // holds the raw tags.
        assertTrue(CustomNpcHyperTextHooks.addNpcSayChatIfHex(host.player, npc, "<#ff0000>Hi</#>"));
        assertFalse(CustomNpcHyperTextHooks.addNpcSayChatIfHex(host.player, npc, "plain"));
        host.tick(1);
        List<String> chat = host.mc.field_71456_v.func_73827_b().lines();
        assertEquals("Noppes: <#ff0000>Hi</#>", chat.get(chat.size() - 1));
    }

    @Test
    public void tagsAreDetectedAndScriptEditorsStayRaw() throws Exception {
        Host host = boot();
        // Recognised: hex tags in either case, «grad» with two colours, the <g:#..:#..> form, a
        // lone closing tag and an effect tag. Rejected: plain text, ordinary <b> markup, non-hex
        // digits, loose angle brackets and an unclosed hex tag.
        for (String t : new String[] {"<#FF0000>x", "\u00abgrad #ff0000 #0000ff\u00bbx", "<g:#ff0000:#00ff00>x", "x</rbw>", "<wave>x"}) {
            assertTrue(t, HexFontRenderer.hasCustomNpcBridgeSyntax(t));
        }
        for (String t : new String[] {"plain", "<b>bold</b>", "<#zz0000>x", "a < b > c", "<#ff0000"}) {
            assertFalse(t, HexFontRenderer.hasCustomNpcBridgeSyntax(t));
        }
        assertTrue(CustomNpcHyperTextHooks.hasHex("<#ff0000>x"));
        host.mc.func_147108_a(null);
        assertFalse("outside CustomNPCs", CustomNpcHyperTextHooks.hasHex("<#ff0000>x"));

        // Under the script editor the area draws its code raw in the default colour; under a
        // dialog the same text draws as red code, giving the two recorded entries in that order.
        host.mc.func_147108_a(new GuiScript());
        new GuiNpcTextArea("<#ff0000>code</#>").func_146194_f();
        host.mc.func_147108_a(new GuiDialogInteract(""));
        new GuiNpcTextArea("<#ff0000>code</#>").func_146194_f();
        assertEquals(Arrays.asList("<#ff0000>code</#>@e0e0e0", "code@ff0000"), drawn);
    }

    @Test
    public void widthsSkipTagsAndPlainTextIsLeftToCustomNpcs() throws Exception {
        boot();
        // Only the visible Hi yo is measured; the tags add no width.
        assertEquals(30, CustomNpcHyperTextHooks.width("<#ff0000>Hi</#> \u00abwave\u00bbyo\u00ab/wave\u00bb"));
        // -1 and Integer.MIN_VALUE both mean the text has no tags and is left to CustomNPCs' own
        // handling.
        assertEquals(-1, CustomNpcHyperTextHooks.width("plain"));
        assertEquals(Integer.MIN_VALUE, CustomNpcHyperTextHooks.drawString("plain", 0, 0, 0, false));
        // A gradient from 000000 to 0000ff over three characters puts b halfway at 000080; the
        // returned 28 lies 18 past the start x of 10.
        assertEquals(28, CustomNpcHyperTextHooks.drawString("<grad #000000 #0000ff>abc</grad>", 10, 0, 0xFFFFFF, false));
        assertEquals(Arrays.asList("a@000000", "b@000080", "c@0000ff"), drawn);

        drawn.clear();
        GuiCustomScroll scroll = new GuiCustomScroll();
        scroll.xSize = 50;
        scroll.ySize = 60;
        // The 50-wide scroll cuts the tagged entry to abcde, and the hook draws the plain entry
        // too, in white.
        scroll.list.addAll(Arrays.asList("<#ff0000>abcdefgh</#>", "xyz"));
        assertTrue(CustomNpcHyperTextHooks.drawGuiCustomScrollItems(scroll));
        assertEquals(Arrays.asList("abcde@ff0000", "xyz@ffffff"), drawn);
    }

    @Test
    public void textAreaCarriesOpenTagsAcrossSegmentsAndJoinsASplitTag() throws Exception {
        boot();
        // Newlines split the area into segments: the open red tag colours both He and llo, the tag
        // broken as <#00ff and 00> is joined back into 00ff00, and that colour carries on to z.
        new GuiNpcTextArea("<#ff0000>He\nllo</#> x <#00ff\n00>y\nz").func_146194_f();
        assertEquals(Arrays.asList("He@ff0000", "llo@ff0000", " x @e0e0e0", "y@00ff00", "z@00ff00"), drawn);
    }

    @Test
    public void wrappingCarriesOpenTagsOntoTheNextLine() throws Exception {
        boot();
        TextBlockClient block = new TextBlockClient();
        // At width 60 the red run wraps, and the second line reopens <#ff0000> so it renders red
        // on its own; ee follows the closing tag and gets no prefix.
        assertTrue(CustomNpcHyperTextHooks.fillTextBlockIfHex(block, "<#ff0000>aaaa bbbb cccc</#> dd\nee", 60, true, null));
        List<String> lines = new ArrayList<String>();
        for (Object line : block.lines) lines.add(((IChatComponent) line).func_150260_c());
        assertEquals(Arrays.asList("<#ff0000>aaaa bbbb", "<#ff0000>cccc</#> dd", "ee"), lines);

        CustomGuiLabel label = new CustomGuiLabel();
        label.width = 60;
        label.height = 14;
        // The 14-high label keeps only two wrapped lines, both in the carried green; the rest of
        // the text is not drawn.
        assertEquals(54, CustomNpcHyperTextHooks.drawCustomGuiLabelString(label,
                "<#00ff00>aaaa bbbb cccc dddd eeee", 0, 0, 0xFFFFFF, false, -1, -1));
        assertEquals(Arrays.asList("aaaa bbbb@00ff00", "cccc dddd@00ff00"), drawn);
    }
}
