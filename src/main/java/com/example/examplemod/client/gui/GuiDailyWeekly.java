/*
 * Draws a fixed 344x344 points-and-quests panel, scaled down to fit the window, from a
 * DailyWeeklySnapshot built from NBT, and turns clicks and keys into chat commands. Rendering
 * pushes a translate-and-scale matrix so every draw helper works in design coordinates, and mouse
 * positions are mapped into the same space by designMouseX/designMouseY. The draw and click code
 * each compute the same button rectangles, so moving a button means changing both. After a command
 * is sent, the tick countdown in refreshTicks asks DailyWeeklyClientHooks for a fresh snapshot,
 * which arrives through refreshData. Gradient markup is used only when the active font renderer is
 * the hex renderer; otherwise the section-sign fallback strings are drawn.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.DailyWeeklyClientHooks;
import com.example.examplemod.dailyweekly.DailyWeeklySnapshot;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class GuiDailyWeekly extends GuiScreen {
    /**
     * Bound once per frame and stretched over the whole design square by drawFullTexture.
     */
    private static final ResourceLocation BACKGROUND = new ResourceLocation("hexcolortext", "textures/gui/dailyweekly/raging2.png");
    /**
     * Side of the square design space; scale maps it to at most this many screen units and never
     * enlarges it.
     */
    private static final int DESIGN_SIZE = 344;

    // Design coordinates are in the 344x344 image coordinate space.
    private static final int BUTTON_X = 221;
    private static final int BUTTON_Y = 72;
    private static final int BUTTON_W = 106;
    private static final int BUTTON_H = 23;
    /**
     * Vertical distance between button tops: 23 high plus a 3 unit gap, so the eighth button spans
     * 254 to 277, above the utility rows at 284.
     */
    private static final int BUTTON_STEP = 26;
    /**
     * Must match the eight labels in drawButtons, because clicks are tested for exactly this many
     * slots.
     */
    private static final int BUTTON_COUNT = 8;
    /**
     * Extra downward nudge per button index, added after centering; indices beyond the array get
     * 0.
     */
    private static final float[] BUTTON_LABEL_Y_OFFSETS = new float[] {0f, 0f, 0f, 1.1f, 2.2f, 2.7f, 3.0f, 2.7f};

    private static final int UTILITY_X = 20;
    private static final int UTILITY_W = 92;
    private static final int UTILITY_GAP = 5;
    private static final int UTILITY_ROW_H = 15;
    private static final int UTILITY_ROW_GAP = 3;
    /**
     * Top of the utility rows for operators; non-operators get a single row pushed 8 units lower.
     */
    private static final int UTILITY_TOP_Y = 284;

    /**
     * Replaced wholesale on each refresh; every draw method reads from the current instance.
     */
    private DailyWeeklySnapshot snapshot;
    /**
     * 0 shows the overview, 1 the daily panel, 2 the weekly panel; any other value renders as the
     * overview and makes the series claim target "all".
     */
    private int view;
    /**
     * Screen units per design unit, set when the layout is computed; it stays 0 until then, which
     * the mouse mapping treats as off-panel.
     */
    private float scale;
    private int guiLeft;
    private int guiTop;
    /**
     * Ticks left before an automatic snapshot request; 0 means none is pending.
     */
    private int refreshTicks;
    /**
     * May contain section-sign codes, which are stripped before it is drawn in the status line.
     */
    private String localStatus = "";
    /**
     * Rebuilt every frame: cleared at the start of rendering and set by whichever hovered control
     * is checked last, then read in the same frame for the status line.
     */
    private List<String> hoverLines;

    /**
     * The requested view is taken as-is here, unlike refreshData, which only accepts 1 or 2.
     */
    public GuiDailyWeekly(NBTTagCompound data) {
        this.snapshot = DailyWeeklySnapshot.fromNbt(data);
        this.view = snapshot.requestedView;
    }

    public void refreshData(NBTTagCompound data) {
        DailyWeeklySnapshot next = DailyWeeklySnapshot.fromNbt(data);
        this.snapshot = next;
        // A refresh asking for view 0 or an unknown value keeps the player's current view instead
        // of jumping back to the overview.
        if (next.requestedView == 1 || next.requestedView == 2) this.view = next.requestedView;
        // Cancels any pending countdown, since fresh data has already arrived.
        this.refreshTicks = 0;
        this.localStatus = "Snapshot refreshed.";
    }

    @Override
    public void func_73866_w_() {
        float maxW = Math.max(1f, this.field_146294_l - 8f);
        float maxH = Math.max(1f, this.field_146295_m - 8f);
        // Leaves a 4 unit margin on each side; for example 300 by 500 gives maxW 292, so scale is
        // min(1, 292/344, 492/344) ≈ 0.849.
        scale = Math.min(1f, Math.min(maxW / DESIGN_SIZE, maxH / DESIGN_SIZE));
        // With that scale the panel covers 292 units, so guiLeft becomes (300 - 292) / 2 = 4.
        int rendered = Math.round(DESIGN_SIZE * scale);
        guiLeft = (this.field_146294_l - rendered) / 2;
        guiTop = (this.field_146295_m - rendered) / 2;
        // All buttons are drawn and hit-tested by hand, so the inherited button list is kept
        // empty.
        this.field_146292_n.clear();
    }

    @Override
    public boolean func_73868_f() { return false; }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        // Counts down only when a command armed it; reaching 0 re-requests the snapshot for the
        // view showing at that moment.
        if (refreshTicks > 0) {
            refreshTicks--;
            if (refreshTicks == 0) DailyWeeklyClientHooks.requestOpen(this.view);
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();
        // Cleared before any control is drawn so a stale hover from the previous frame cannot
        // reach the status line.
        hoverLines = null;

        // Converted once so hover tests use the same design coordinates as the drawing below.
        int dx = designMouseX(mouseX);
        int dy = designMouseY(mouseY);

        GL11.glPushMatrix();
        GL11.glTranslatef(guiLeft, guiTop, 0f);
        GL11.glScalef(scale, scale, 1f);
        // Resets the GL color so the background is not tinted by a color left by earlier drawing.
        resetColor();
        this.field_146297_k.func_110434_K().func_110577_a(BACKGROUND);
        drawFullTexture();

        drawHeader();
        drawMainPanel();
        // Must run before drawStatusPanel, which reads the button hover text stored here.
        drawButtons(dx, dy);
        drawStatusPanel(dx, dy);
        GL11.glPopMatrix();
    }

    /**
     * Three centered lines at design x 196: a title, the points total with the streak, and the
     * daily and weekly keys, with a null key shown as empty.
     */
    private void drawHeader() {
        String title = rich("<grad #fff4ff #ff72dc #65f7ff #fff4ff styles=l scroll=0.08>POINTS & QUESTS</grad>",
                "§f§lPOINTS & QUESTS");
        drawCenteredScaled(title, 196f, 18f, 1.16f, 0xFFFFFFFF);

        String points = rich("<grad #ffffff #65f7ff styles=l>" + format(snapshot.points) + "</grad>",
                "§f§l" + format(snapshot.points));
        String subtitle = points + " §fpts §8| §a§lStreak §f§l" + snapshot.streak;
        drawCenteredScaled(subtitle, 196f, 36f, 1.02f, 0xFFFFFFFF);

        String keys = "§f" + safe(snapshot.dailyKey) + " §8/ §f" + safe(snapshot.weeklyKey);
        drawCenteredPlain(keys, 196, 51, 0xFFF4FAFF);
    }

    /**
     * Chooses the left panel from view; values other than 1 and 2 fall through to the overview.
     */
    private void drawMainPanel() {
        if (view == 1) drawPeriodPanel(true);
        else if (view == 2) drawPeriodPanel(false);
        else drawOverview();
    }

    private void drawOverview() {
        int x = 30;
        int y = 84;
        drawScaledString(rich("<grad #FFF8FB #FFE45C #65F7FF #FFF8FB styles=l>OVERVIEW</grad>", "§f§lOVERVIEW"),
                x, y, 1.16f, 0xFFFFFFFF);
        // Rows are 14 units apart: Points 103, Today 117, Cap 131, Streak 145, last login 159,
        // then the daily summary at 178 and the weekly one at 227.
        y += 19;

        drawOverviewRow(x, y, "Points", format(snapshot.points), 0xFF0CA0FF);
        y += 14;
        drawOverviewRow(x, y, "Today", format(snapshot.todayEarned) + " / " + format(snapshot.todayCap), 0xFF18C944);
        y += 14;
        drawOverviewRow(x, y, "Cap", snapshot.capBase + " + " + snapshot.capDaily + " + " + snapshot.capWeekly, 0xFF4162E0);
        y += 14;
        drawOverviewRow(x, y, "Streak", String.valueOf(snapshot.streak), 0xFF18C944);
        y += 14;
        drawReadableStrip(x, y - 2, 179, 12, 0x34FFF7D8);
        drawScaledStringContrast("Last login: " + dash(snapshot.lastLogin), x + 4, y, 0.96f, 0xFFF8FBFF, 0xFF0A3E9C);
        y += 19;

        // Each summary uses three lines (y, y+15, y+29), so the 49 unit step leaves room before
        // the weekly block.
        drawPeriodSummary(x, y, true);
        y += 49;
        drawPeriodSummary(x, y, false);
    }

    /**
     * A faint strip behind each row keeps text readable on the textured background; labels sit at
     * x+3 and values line up at x+62.
     */
    private void drawOverviewRow(int x, int y, String label, String value, int valueColor) {
        drawReadableStrip(x, y - 2, 179, 12, 0x34FFF7D8);
        drawScaledStringContrast(label + ":", x + 3, y, 1.02f, 0xFFF8FBFF, 0xFF0A3E9C);
        drawScaledStringContrast(value, x + 62, y, 1.04f, valueColor, 0x884A3200);
    }

    /**
     * Picks the daily or weekly fields and shows a pill status plus series and reroll lines.
     */
    private void drawPeriodSummary(int x, int y, boolean daily) {
        boolean claimed = daily ? snapshot.dailyClaimed : snapshot.weeklyClaimed;
        boolean known = daily ? snapshot.dailyReadyKnown : snapshot.weeklyReadyKnown;
        boolean ready = daily ? snapshot.dailyReady : snapshot.weeklyReady;
        String status;
        int pillColor;
        // Claimed wins over everything; an unknown ready state shows "Script check" even if the
        // ready flag is set, so an unclaimed, unknown, ready period reads "Script check".
        if (claimed) {
            status = "Claimed";
            pillColor = 0xD31B6D3B;
        } else if (!known) {
            status = "Script check";
            pillColor = 0xD3284778;
        } else if (ready) {
            status = "Ready";
            pillColor = 0xD31B6D3B;
        } else {
            status = "Not finished";
            pillColor = 0xD39A2C23;
        }

        drawScaledString(rich(daily ? "<grad #FFE45C #FF9A2F styles=l>DAILY</grad>" : "<grad #65F7FF #3B8DFF styles=l>WEEKLY</grad>",
                daily ? "§6§lDAILY" : "§b§lWEEKLY"), x, y, 1.10f, 0xFFFFFFFF);
        // Placed 58 units right of the label and 2 units higher so the 13 unit pill is level with
        // the text.
        drawStatusPill(x + 58, y - 2, 82, 13, status, pillColor);
        y += 15;
        int series = daily ? snapshot.dailySeriesCount : snapshot.weeklySeriesCount;
        int used = daily ? snapshot.dailyRerollsUsed : snapshot.weeklyRerollsUsed;
        int max = daily ? snapshot.dailyRerollsMax : snapshot.weeklyRerollsMax;
        drawReadableStrip(x, y - 2, 179, 12, 0x2AFFF7D8);
        drawScaledStringContrast("Series:", x + 3, y, 1.0f, 0xFFF8FBFF, 0xFF0A3E9C);
        drawScaledStringContrast(series + " quests", x + 62, y, 1.02f, 0xFF24408E, 0x88FFF0C2);
        y += 14;
        drawReadableStrip(x, y - 2, 179, 12, 0x2AFFF7D8);
        drawScaledStringContrast("Rerolls:", x + 3, y, 1.0f, 0xFFF8FBFF, 0xFF0A3E9C);
        drawScaledStringContrast(used + " / " + max, x + 62, y, 1.02f, 0xFF24408E, 0x88FFF0C2);
    }

    /**
     * Layers a dark chamfered base, a one unit border, then the status fill inset by one unit,
     * with the label centered at scale 0.78.
     */
    private void drawStatusPill(int x, int y, int w, int h, String text, int fill) {
        drawChamferedFill(x, y, w, h, 0xD512274C);
        drawChamferedBorder(x, y, w, h, 0xFFF5D66D);
        drawChamferedFill(x + 1, y + 1, w - 2, h - 2, fill);
        drawCenteredScaledSolid(text, x + w / 2f, y + 3, 0.78f, 0xFFFFFFFF);
    }

    private void drawReadableStrip(int x, int y, int w, int h, int color) {
        func_73734_a(x, y, x + w, y + h, color);
    }

    /**
     * Lists objectives for one period; the reward and reroll lines use fixed y values 237 and 249
     * whatever the row count.
     */
    private void drawPeriodPanel(boolean daily) {
        int x = 28;
        int y = 83;
        drawScaledString(rich(daily ? "<grad #FFE45C #FF9A2F styles=l>DAILY OBJECTIVES</grad>"
                : "<grad #65F7FF #3B8DFF styles=l>WEEKLY OBJECTIVES</grad>",
                daily ? "§6§lDAILY OBJECTIVES" : "§b§lWEEKLY OBJECTIVES"), x, y, 1.08f, 0xFFFFFFFF);
        y += 16;
        String periodKey = daily ? snapshot.dailyKey : snapshot.weeklyKey;
        drawScaledStringContrast("Rotation: " + dash(periodKey), x, y, 0.98f, 0xFFF8FBFF, 0xFF0A3E9C);
        y += 16;

        List<DailyWeeklySnapshot.ObjectiveRow> rows = daily ? snapshot.dailyRows : snapshot.weeklyRows;
        // At most five rows are shown; each takes 26 units, a name line plus a detail line.
        int shown = Math.min(5, rows.size());
        for (int i = 0; i < shown; i++) {
            DailyWeeklySnapshot.ObjectiveRow row = rows.get(i);
            String marker = row.done ? "[OK] " : "[ ] ";
            String name = fit(marker + safe(row.name), 166);
            drawScaledStringContrast(name, x, y, 1.0f, row.done ? 0xFF18C944 : 0xFFF8FBFF, row.done ? 0x884A3200 : 0xFF0A3E9C);
            y += 11;
            // A non-empty detail string wins; otherwise progress is shown, so progress -3 and
            // target 10 reads "0 / 10".
            String detail = row.detail != null && row.detail.length() > 0 ? row.detail : progress(row.progress, row.target);
            drawScaledStringContrast("  " + fit(detail, 164), x, y, 0.94f, 0xFFEAF3FF, 0xFF355B9E);
            y += 15;
        }
        // Empty row lists show a two-line note in place of objectives.
        if (shown == 0) {
            drawScaledStringContrast("No native objective rows were found.", x, y, 0.98f, 0xFFF8FBFF, 0xFF0A3E9C);
            y += 14;
            drawScaledStringContrast("The existing script still owns the live rotation.", x, y, 0.90f, 0xFFEAF3FF, 0xFF355B9E);
        }

        boolean claimed = daily ? snapshot.dailyClaimed : snapshot.weeklyClaimed;
        int used = daily ? snapshot.dailyRerollsUsed : snapshot.weeklyRerollsUsed;
        int max = daily ? snapshot.dailyRerollsMax : snapshot.weeklyRerollsMax;
        drawScaledStringContrast(claimed ? "Reward already claimed." : "Reward not claimed yet.", x, 237f, 0.98f,
                claimed ? 0xFF18C944 : 0xFFF5E07A, claimed ? 0x884A3200 : 0xAA8A5200);
        drawScaledStringContrast("Rerolls: " + used + " / " + max, x, 249f, 0.98f, 0xFFF8FBFF, 0xFF0A3E9C);
    }

    /**
     * Draws the eight right-hand buttons at y = 72 + i*26; only the first three can appear
     * selected, as they match view 0, 1 and 2.
     */
    private void drawButtons(int mouseX, int mouseY) {
        String[] labels = new String[] {"Overview", "Daily", "Weekly", "Claim Daily", "Claim Weekly", "Reroll Daily", "Reroll Weekly", "Close"};
        for (int i = 0; i < labels.length; i++) {
            int y = BUTTON_Y + i * BUTTON_STEP;
            boolean hover = insideChamfered(mouseX, mouseY, BUTTON_X, y, BUTTON_W, BUTTON_H);
            boolean selected = (i == 0 && view == 0)
                    || (i == 1 && view == 1)
                    || (i == 2 && view == 2);
            // A later hovered utility control in drawStatusPanel overwrites this value.
            if (hover) hoverLines = buttonTooltip(i);
            String label = styledButtonLabel(i, labels[i], hover, selected);
            drawCenteredButtonLabel(label, labels[i], i, BUTTON_X, y, BUTTON_W, BUTTON_H, 0.96f);
        }
    }

    /**
     * Centers using the width of the plain label in bold, because the rendered text may hold
     * gradient markup whose raw width does not match what is seen.
     */
    private void drawCenteredButtonLabel(String renderedText, String plainText, int index, int x, int y, int w, int h, float textScale) {
        float visibleWidth = this.field_146289_q.func_78256_a("§l" + plainText) * textScale;
        float visibleHeight = this.field_146289_q.field_78288_b * textScale;
        float drawX = Math.round(x + (w - visibleWidth) / 2f);
        // For a 23 high button the 0.5 and the per-index offset shift the text down before
        // rounding; index 6 for example adds 3.0.
        float drawY = Math.round(y + (h - visibleHeight) / 2f + 0.5f + buttonLabelYOffset(index));
        drawScaledString(renderedText, drawX, drawY, textScale, 0xFFFFFFFF);
    }

    /**
     * Guards the table lookup so any index outside 0..7 gets no offset.
     */
    private float buttonLabelYOffset(int index) {
        return (index >= 0 && index < BUTTON_LABEL_Y_OFFSETS.length) ? BUTTON_LABEL_Y_OFFSETS[index] : 0f;
    }

    /**
     * Draws the Claim Series and PTS Shop row, plus a sync row for operators, then one status line
     * chosen from hover text, local status or a default hint.
     */
    private void drawStatusPanel(int mouseX, int mouseY) {
        int leftX = UTILITY_X;
        int rightX = UTILITY_X + UTILITY_W + UTILITY_GAP;
        // Same rule as the click handler: 284 for operators, 292 otherwise.
        int firstY = snapshot.operator ? UTILITY_TOP_Y : UTILITY_TOP_Y + 8;
        boolean seriesHover = insideUtilityButton(mouseX, mouseY, leftX, firstY, UTILITY_W, UTILITY_ROW_H);
        boolean shopHover = insideUtilityButton(mouseX, mouseY, rightX, firstY, UTILITY_W, UTILITY_ROW_H);
        drawUtilityButton(leftX, firstY, UTILITY_W, UTILITY_ROW_H, seriesHover, true, "Claim Series");
        drawUtilityButton(rightX, firstY, UTILITY_W, UTILITY_ROW_H, shopHover, false, "PTS Shop");
        if (seriesHover) hoverLines = seriesTooltip();
        else if (shopHover) hoverLines = shopTooltip();

        if (snapshot.operator) {
            // Second row at 284 + 15 + 3 = 302.
            int secondY = firstY + UTILITY_ROW_H + UTILITY_ROW_GAP;
            boolean dailyHover = insideUtilityButton(mouseX, mouseY, leftX, secondY, UTILITY_W, UTILITY_ROW_H);
            boolean weeklyHover = insideUtilityButton(mouseX, mouseY, rightX, secondY, UTILITY_W, UTILITY_ROW_H);
            drawUtilityButton(leftX, secondY, UTILITY_W, UTILITY_ROW_H, dailyHover, true, "Sync Daily");
            drawUtilityButton(rightX, secondY, UTILITY_W, UTILITY_ROW_H, weeklyHover, false, "Sync Weekly");
            if (dailyHover) hoverLines = adminTooltip(true);
            else if (weeklyHover) hoverLines = adminTooltip(false);
        }

        // Priority is the first hover line, then the local status, then a hint that depends on
        // operator rights; formatting codes are removed before drawing.
        String line;
        if (hoverLines != null && !hoverLines.isEmpty()) line = stripFormatting(hoverLines.get(0));
        else if (localStatus.length() > 0) line = stripFormatting(localStatus);
        else if (snapshot.operator) line = "Series/Shop above • OP sync below";
        else line = "Series follows the selected view • Shop opens script GUI";
        // The line is cut to 180 units with an ellipsis and drawn small at design y 323.
        drawCenteredScaledSolid(fit(line, 180), 116f, 323f, 0.62f, 0xFFFFFFFF);
    }

    /**
     * Stacks four chamfered layers (base, border, two insets of 2 and 3 units) whose colors switch
     * on hover; warm picks the left-column palette.
     */
    private void drawUtilityButton(int x, int y, int w, int h, boolean hover, boolean warm, String plain) {
        int outer = hover ? 0xFF8DF7FF : 0xFF173C80;
        int middle = hover ? 0xFF42D9FF : 0xFF2478D8;
        int inner = hover ? (warm ? 0xFF245BC0 : 0xFF1D62C8) : (warm ? 0xFF153F96 : 0xFF123A8B);
        drawChamferedFill(x, y, w, h, 0xE40A1539);
        drawChamferedBorder(x, y, w, h, outer);
        drawChamferedFill(x + 2, y + 2, w - 4, h - 4, middle);
        drawChamferedFill(x + 3, y + 3, w - 6, h - 6, inner);
        String richLabel = warm
                ? "<grad #ffe45c #ff9a2f #ff72dc styles=l>" + plain + "</grad>"
                : "<grad #65f7ff #7dffb2 #b46bff styles=l>" + plain + "</grad>";
        drawCenteredScaled(rich(richLabel, (warm ? "§6§l" : "§b§l") + plain), x + w / 2, y + 4.5f, 0.78f, 0xFFFFFFFF);
    }

    /**
     * Builds a gradient tag for the button and a section-sign fallback; for indices 3 to 6
     * selected is never true, so only hover changes their gradient.
     */
    private String styledButtonLabel(int index, String plain, boolean hover, boolean selected) {
        String colors;
        String fallback;
        if (index == 0) {
            colors = selected || hover ? "#ffffff #ff72dc #b46bff #ffffff" : "#ff8ce6 #b46bff";
            fallback = (selected || hover) ? "§f§l" + plain : "§d§l" + plain;
        } else if (index == 1 || index == 3 || index == 5) {
            if (index == 1) colors = selected || hover ? "#ffffff #ffe45c #ff9a2f" : "#ffe45c #ff9a2f";
            else if (index == 3) colors = hover ? "#ffffff #ffe45c #7dffb2" : "#ffe45c #7dffb2";
            else colors = hover ? "#ffffff #ffe45c #ff72dc" : "#ffe45c #ff72dc";
            fallback = (selected || hover) ? "§f§l" + plain : "§6§l" + plain;
        } else if (index == 2 || index == 4 || index == 6) {
            if (index == 2) colors = selected || hover ? "#ffffff #65f7ff #3b8dff" : "#65f7ff #3b8dff";
            else if (index == 4) colors = hover ? "#ffffff #65f7ff #7dffb2" : "#65f7ff #7dffb2";
            else colors = hover ? "#ffffff #65f7ff #b46bff" : "#65f7ff #b46bff";
            fallback = (selected || hover) ? "§f§l" + plain : "§b§l" + plain;
        } else {
            colors = hover ? "#ffffff #dce7ff #ffffff" : "#ffffff #b8cfff";
            fallback = "§f§l" + plain;
        }
        return rich("<grad " + colors + " styles=l>" + plain + "</grad>", fallback);
    }

    /**
     * Returns a one-line list whose text matches the command that handleButton sends for the same
     * index.
     */
    private List<String> buttonTooltip(int index) {
        List<String> lines = new ArrayList<String>();
        if (index == 0) lines.add("§7Show points, streak and claim summaries.");
        else if (index == 1) lines.add("§7Show Daily objectives and progress.");
        else if (index == 2) lines.add("§7Show Weekly objectives and progress.");
        else if (index == 3) lines.add("§7Existing script action: §f!claim daily");
        else if (index == 4) lines.add("§7Existing script action: §f!claim weekly");
        else if (index == 5) lines.add("§7Existing script action: §f!qroll daily");
        else if (index == 6) lines.add("§7Existing script action: §f!qroll weekly");
        else lines.add("§7Close this screen.");
        return lines;
    }

    private List<String> adminTooltip(boolean daily) {
        List<String> lines = new ArrayList<String>();
        lines.add(daily ? "§6OP: §7force-complete the current Daily scope." : "§bOP: §7force-complete the current Weekly scope.");
        return lines;
    }

    /**
     * Text follows seriesClaimCommand: daily for view 1, weekly for view 2, all otherwise.
     */
    private List<String> seriesTooltip() {
        List<String> lines = new ArrayList<String>();
        if (view == 1) lines.add("§6Claim ready Daily series tiers.");
        else if (view == 2) lines.add("§bClaim ready Weekly series tiers.");
        else lines.add("§dClaim all ready Daily and Weekly series tiers.");
        return lines;
    }

    private List<String> shopTooltip() {
        List<String> lines = new ArrayList<String>();
        lines.add("§bOpen the existing script-side Points Shop.");
        return lines;
    }

    /**
     * Left clicks are tested against the same rectangles the renderer uses, first the eight
     * buttons, then the utility rows; the first hit handles the click and returns.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        if (mouseButton == 0) {
            int dx = designMouseX(mouseX);
            int dy = designMouseY(mouseY);
            // Uses the strict chamfered test, so clicks in a button's cut corners fall through to
            // the utility checks and then to the superclass.
            for (int i = 0; i < BUTTON_COUNT; i++) {
                int y = BUTTON_Y + i * BUTTON_STEP;
                if (insideChamfered(dx, dy, BUTTON_X, y, BUTTON_W, BUTTON_H)) {
                    playButtonSound();
                    handleButton(i);
                    return;
                }
            }
            // Positions repeat those in drawStatusPanel and must be changed together with it.
            int leftX = UTILITY_X;
            int rightX = UTILITY_X + UTILITY_W + UTILITY_GAP;
            int firstY = snapshot.operator ? UTILITY_TOP_Y : UTILITY_TOP_Y + 8;
            if (insideUtilityButton(dx, dy, leftX, firstY, UTILITY_W, UTILITY_ROW_H)) {
                playButtonSound();
                sendScriptCommand(seriesClaimCommand());
                return;
            }
            if (insideUtilityButton(dx, dy, rightX, firstY, UTILITY_W, UTILITY_ROW_H)) {
                playButtonSound();
                sendScriptCommand("!ptsshop");
                return;
            }
            // Operator sync buttons are hit-tested only when the snapshot grants operator rights,
            // matching when they are drawn.
            if (snapshot.operator) {
                int secondY = firstY + UTILITY_ROW_H + UTILITY_ROW_GAP;
                if (insideUtilityButton(dx, dy, leftX, secondY, UTILITY_W, UTILITY_ROW_H)) {
                    playButtonSound();
                    sendScriptCommand("!dqsync daily force");
                    return;
                }
                if (insideUtilityButton(dx, dy, rightX, secondY, UTILITY_W, UTILITY_ROW_H)) {
                    playButtonSound();
                    sendScriptCommand("!dqsync weekly force");
                    return;
                }
            }
        }
        // Unhandled clicks go to the superclass; any exception it throws is discarded.
        try { super.func_73864_a(mouseX, mouseY, mouseButton); }
        catch (Throwable ignored) {}
    }

    /**
     * Plays a sound from another resource domain and, only if that call throws, the standard
     * button sound; every failure is ignored.
     */
    private void playButtonSound() {
        if (this.field_146297_k == null || this.field_146297_k.func_147118_V() == null) return;
        try {
            this.field_146297_k.func_147118_V().func_147682_a(PositionedSoundRecord
                    .func_147674_a(new ResourceLocation("jinryuudragonbc", "DBC5.instant_transmission"), 1.0F));
        } catch (Throwable ignored) {
            try {
                this.field_146297_k.func_147118_V().func_147682_a(PositionedSoundRecord
                        .func_147674_a(new ResourceLocation("minecraft", "gui.button.press"), 1.0F));
            } catch (Throwable ignoredAgain) {}
        }
    }

    /**
     * Indices 0 to 2 only switch the view locally; 3 to 6 send chat commands; 7 passes null to
     * func_147108_a, as Escape does.
     */
    private void handleButton(int index) {
        if (index == 0) { view = 0; localStatus = "Overview selected."; }
        else if (index == 1) { view = 1; localStatus = "Daily view selected."; }
        else if (index == 2) { view = 2; localStatus = "Weekly view selected."; }
        else if (index == 3) sendScriptCommand("!claim daily");
        else if (index == 4) sendScriptCommand("!claim weekly");
        else if (index == 5) sendScriptCommand("!qroll daily");
        else if (index == 6) sendScriptCommand("!qroll weekly");
        else if (index == 7) this.field_146297_k.func_147108_a(null);
    }

    /**
     * Maps the current view to the series claim scope, with overview or any unknown view claiming
     * all.
     */
    private String seriesClaimCommand() {
        if (view == 1) return "!series claim daily";
        if (view == 2) return "!series claim weekly";
        return "!series claim all";
    }

    /**
     * Does nothing when field_146297_k or its field_71439_g is null, leaving the status unchanged.
     */
    private void sendScriptCommand(String command) {
        if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;
        try {
            this.field_146297_k.field_71439_g.func_71165_d(command);
            localStatus = "Sent §f" + command + "§7; waiting for the script result...";
            // Arms a 35 tick countdown so the tick handler asks for a new snapshot once the
            // command has had time to run.
            refreshTicks = 35;
        } catch (Throwable t) {
            // A failed send shows the exception text and leaves any pending countdown as it was.
            localStatus = "Could not send " + command + ": " + t;
        }
    }

    /**
     * Escape or the key from the field_151445_Q binding passes null to func_147108_a; R requests a
     * snapshot at once; D and W switch to daily or weekly, with no key for the overview.
     */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE || keyCode == this.field_146297_k.field_71474_y.field_151445_Q.func_151463_i()) this.field_146297_k.func_147108_a(null);
        else if (keyCode == Keyboard.KEY_R) { localStatus = "Refreshing snapshot..."; DailyWeeklyClientHooks.requestOpen(view); }
        else if (keyCode == Keyboard.KEY_D) view = 1;
        else if (keyCode == Keyboard.KEY_W) view = 2;
        else try { super.func_73869_a(typedChar, keyCode); } catch (Throwable ignored) {}
    }

    /**
     * Undoes the panel transform; with scale 0.849 and guiLeft 4, mouse x 200 maps to round(196 /
     * 0.849) = 231. Before the layout is computed scale is 0 and -1 is returned.
     */
    private int designMouseX(int mouseX) { return scale <= 0f ? -1 : Math.round((mouseX - guiLeft) / scale); }
    private int designMouseY(int mouseY) { return scale <= 0f ? -1 : Math.round((mouseY - guiTop) / scale); }

    /**
     * Rectangle test that rejects square corner cutouts; for a 106 by 23 button the corner is
     * min(5, 26, 5) = 5 units.
     */
    private static boolean insideChamfered(int x, int y, int left, int top, int width, int height) {
        if (x < left || x >= left + width || y < top || y >= top + height) return false;
        int localX = x - left;
        int localY = y - top;
        int corner = Math.min(5, Math.min(width / 4, height / 4));
        if (localY < corner && (localX < corner || localX >= width - corner)) return false;
        if (localY >= height - corner && (localX < corner || localX >= width - corner)) return false;
        return true;
    }

    /**
     * Plain rectangle grown by one unit on every side, so utility buttons accept clicks just
     * outside their drawn edge.
     */
    private static boolean insideUtilityButton(int x, int y, int left, int top, int width, int height) {
        return x >= left - 1 && x < left + width + 1 && y >= top - 1 && y < top + height + 1;
    }

    /**
     * Scales text about its own top-left point, then restores the matrix and GL color so later
     * draws are unaffected.
     */
    private void drawScaledString(String text, float x, float y, float textScale, int color) {
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0f);
        GL11.glScalef(textScale, textScale, 1f);
        this.field_146289_q.func_78276_b(text, 0, 0, color);
        GL11.glPopMatrix();
        resetColor();
    }

    private void drawScaledStringSolid(String text, float x, float y, float textScale, int color) {
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0f);
        GL11.glScalef(textScale, textScale, 1f);
        this.field_146289_q.func_78276_b(text, 0, 0, color);
        // Drawing the same text twice at one point blends any partly transparent pixels over
        // themselves, giving denser text.
        this.field_146289_q.func_78276_b(text, 0, 0, color);
        GL11.glPopMatrix();
        resetColor();
    }

    /**
     * Centers by measuring the raw string, including any formatting codes, and scaling that width.
     */
    private void drawCenteredScaledSolid(String text, float centerX, float y, float textScale, int color) {
        float width = this.field_146289_q.func_78256_a(text) * textScale;
        drawScaledStringSolid(text, centerX - width / 2f, y, textScale, color);
    }

    /**
     * The back color is drawn one scaled unit down and right, then the front color over it, giving
     * an offset shadow in any color.
     */
    private void drawScaledStringContrast(String text, float x, float y, float textScale, int frontColor, int backColor) {
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0f);
        GL11.glScalef(textScale, textScale, 1f);
        this.field_146289_q.func_78276_b(text, 1, 1, backColor);
        this.field_146289_q.func_78276_b(text, 0, 0, frontColor);
        GL11.glPopMatrix();
        resetColor();
    }

    /**
     * Removes each section sign followed by one color or style code; null becomes an empty string.
     */
    private static String stripFormatting(String text) {
        return text == null ? "" : text.replaceAll("§[0-9A-FK-ORa-fk-or]", "");
    }

    private void drawScaledStringPlain(String text, float x, float y, float textScale, int color) {
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0f);
        GL11.glScalef(textScale, textScale, 1f);
        this.field_146289_q.func_78276_b(text, 0, 0, color);
        GL11.glPopMatrix();
        resetColor();
    }

    /**
     * Width is measured on the text as passed, so gradient markup counts toward centering.
     */
    private void drawCenteredScaled(String text, float centerX, float y, float textScale, int color) {
        float width = this.field_146289_q.func_78256_a(text) * textScale;
        drawScaledString(text, centerX - width / 2f, y, textScale, color);
    }

    /**
     * Unscaled variant using integer halving, so odd widths shift half a unit left.
     */
    private void drawCenteredPlain(String text, int centerX, int y, int color) {
        int w = this.field_146289_q.func_78256_a(text);
        this.field_146289_q.func_78276_b(text, centerX - w / 2, y, color);
        resetColor();
    }

    /**
     * Draws a horizontal band inset by cut, a vertical band inset by cut, and a block inset by 2,
     * so the corners look clipped; cut is at most 4 and shrinks for small boxes.
     */
    private void drawChamferedFill(int x, int y, int w, int h, int color) {
        int cut = Math.min(4, Math.min(w / 4, h / 4));
        func_73734_a(x + cut, y, x + w - cut, y + h, color);
        func_73734_a(x, y + cut, x + w, y + h - cut, color);
        func_73734_a(x + 2, y + 2, x + w - 2, y + h - 2, color);
    }

    /**
     * Four edge lines inset by cut, plus four short strokes at 2 units in, which join the edges
     * across each clipped corner.
     */
    private void drawChamferedBorder(int x, int y, int w, int h, int color) {
        int cut = Math.min(4, Math.min(w / 4, h / 4));
        func_73734_a(x + cut, y, x + w - cut, y + 1, color);
        func_73734_a(x + cut, y + h - 1, x + w - cut, y + h, color);
        func_73734_a(x, y + cut, x + 1, y + h - cut, color);
        func_73734_a(x + w - 1, y + cut, x + w, y + h - cut, color);
        func_73734_a(x + 2, y + 2, x + cut, y + 3, color);
        func_73734_a(x + w - cut, y + 2, x + w - 2, y + 3, color);
        func_73734_a(x + 2, y + h - 3, x + cut, y + h - 2, color);
        func_73734_a(x + w - cut, y + h - 3, x + w - 2, y + h - 2, color);
    }

    private List<String> wrapStatus(String status, int width) {
        List<String> out = new ArrayList<String>();
        List raw = this.field_146289_q.func_78271_c("§7" + safe(status), width);
        for (int i = 0; i < raw.size(); i++) out.add(String.valueOf(raw.get(i)));
        return out;
    }

    private void drawPanelLines(List<String> lines, int x, int y, int maxLines) {
        if (lines == null) return;
        for (int i = 0; i < lines.size() && i < maxLines; i++) {
            this.drawScaledString(lines.get(i), x, y, 0.96f, 0xFFFFFFFF);
            y += 10;
        }
    }

    /**
     * Picks the gradient markup only when the hex renderer is active, since other renderers would
     * print the tags as text.
     */
    private String rich(String hyperText, String fallback) {
        return hasHexRenderer() ? hyperText : fallback;
    }

    /**
     * Walks the renderer's class chain comparing names, so subclasses of the hex renderer also
     * count; this runs on every call.
     */
    private boolean hasHexRenderer() {
        if (this.field_146289_q == null) return false;
        Class type = this.field_146289_q.getClass();
        while (type != null) {
            if ("com.example.examplemod.client.HexFontRenderer".equals(type.getName())) return true;
            type = type.getSuperclass();
        }
        return false;
    }

    /**
     * Returns text unchanged when it fits; otherwise it drops one trailing character at a time
     * until text plus "..." fits, ending with just "..." if nothing else does.
     */
    private String fit(String text, int width) {
        if (this.field_146289_q.func_78256_a(text) <= width) return text;
        String ellipsis = "...";
        String value = text;
        while (value.length() > 0 && this.field_146289_q.func_78256_a(value + ellipsis) > width) {
            value = value.substring(0, value.length() - 1);
        }
        return value + ellipsis;
    }

    private static String progress(int value, int target) {
        return Math.max(0, value) + " / " + Math.max(0, target);
    }

    /**
     * Clamps negatives to 0 and groups digits with US separators, so 1234567 becomes "1,234,567".
     */
    private static String format(int value) { return String.format(Locale.US, "%,d", Math.max(0, value)); }

    private static String safe(String value) { return value == null ? "" : value; }

    /**
     * Null and empty both show as "-".
     */
    private static String dash(String value) { return value == null || value.length() == 0 ? "-" : value; }

    private static void resetColor() { GL11.glColor4f(1f, 1f, 1f, 1f); }

    /**
     * Emits one textured quad covering 0..344 in design space with texture coordinates 0..1, so
     * the current matrix scales the whole image to the rendered size.
     */
    private void drawFullTexture() {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(0.0, DESIGN_SIZE, this.field_73735_i, 0.0, 1.0);
        t.func_78374_a(DESIGN_SIZE, DESIGN_SIZE, this.field_73735_i, 1.0, 1.0);
        t.func_78374_a(DESIGN_SIZE, 0.0, this.field_73735_i, 1.0, 0.0);
        t.func_78374_a(0.0, 0.0, this.field_73735_i, 0.0, 0.0);
        t.func_78381_a();
    }
}
