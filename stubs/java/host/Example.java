// The example: starts the mod in the stand-in host through LaunchWrapper (so the coremod's
// transformers patch the classes they name), then reads the player's actions from standard
// input and prints what the player would see: chat received, screens opened and closed, and
// the text drawn by `render`. Verbs: chat TEXT | tick [N] | click X Y | key NAME [down|up] |
// mouse left|right down|up | attack | render | tp X Y Z | water [off] | give ITEM [COUNT [META [TAG]]] |
// op | nbt PATH VALUE | npc [edit | dialog TEXT] | script Class.method(args) | quit. Script words: player,
// npc, clientnpc, clientplayer, world, held, clientheld. Held keys: LCONTROL sprints forward, LSHIFT sneaks.
package host;

import cpw.mods.fml.common.Loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.MathHelper;
import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.scripted.entity.ScriptEntity;
import noppes.npcs.scripted.entity.ScriptPlayer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class Example {
    private final Host host;
    private EntityCustomNpc npc;
    private int chatSeen;
    private GuiScreen shown;
    private String hitBox = "0.6 x 1.8";

    private Example(Host host) {
        this.host = host;
    }

    public static void main(String[] args) throws Exception {
        if (!(Example.class.getClassLoader() instanceof LaunchClassLoader)) {
            Launch.main(new String[] {Example.class.getName()});
            return;
        }
        Example example = new Example(Host.boot());
        System.out.println("[host] ready: " + example.host.player.func_70005_c_() + " joined the world");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!example.run(line)) break;
            } catch (Exception e) {
                System.out.println("[host] " + line + " failed: " + e);
            }
            example.report();
        }
        System.exit(0);
    }

    private boolean run(String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).trim();
        if ("chat".equals(w[0])) {
            host.clientPlayer.func_71165_d(rest);
            host.tick(1);
        } else if ("tick".equals(w[0])) {
            host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
        } else if ("click".equals(w[0])) {
            mouse(0, true, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            mouse(0, false, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
        } else if ("mouse".equals(w[0])) {
            mouse("right".equals(w[1]) ? 1 : 0, "down".equals(w[2]), 0, 0);
        } else if ("key".equals(w[0])) {
            key(Keyboard.getKeyIndex(w[1]), w.length > 2 ? w[2] : "press");
        } else if ("attack".equals(w[0])) {
            attack();
        } else if ("render".equals(w[0])) {
            host.mc.renderFrame(0, 0);
            for (String text : FontRenderer.drawnThisFrame()) System.out.println("[text] " + text.replaceAll("\u00a7.", ""));
        } else if ("tp".equals(w[0])) {
            host.teleport(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
        } else if ("water".equals(w[0])) {
            EntityPlayerMP p = host.player;
            host.world.func_147449_b(MathHelper.func_76128_c(p.field_70165_t), MathHelper.func_76128_c(p.field_70163_u),
                    MathHelper.func_76128_c(p.field_70161_v), "off".equals(rest) ? Blocks.field_150350_a : Blocks.field_150355_j);
        } else if ("give".equals(w[0])) {
            give(w, line);
        } else if ("op".equals(w[0])) {
            host.server.addOp(host.player.func_70005_c_());
        } else if ("nbt".equals(w[0])) {
            NBTBase value = JsonToNBT.func_150315_a(rest.substring(w[1].length()).trim());
            nbt(host.player.getEntityData(), w[1], value);
            // The mods that own these keys keep the client's copy of the player's data in step.
            nbt(host.clientPlayer.getEntityData(), w[1], value.func_74737_b());
        } else if ("npc".equals(w[0]) && w.length > 1 && "dialog".equals(w[1])) {
            host.mc.func_147108_a(new GuiDialogInteract(rest.substring(6).trim()));
        } else if ("npc".equals(w[0])) {
            npc(w.length > 1 && "edit".equals(w[1]));
        } else if ("script".equals(w[0])) {
            System.out.println("[script] = " + script(rest));
        } else if ("quit".equals(w[0])) {
            host.quit();
            return false;
        } else {
            System.out.println("[host] unknown verb: " + w[0]);
        }
        return true;
    }

    /** Prints what reached the player since the last verb: chat lines, the screen and the player's hit-box. */
    private void report() {
        List<String> lines = host.mc.field_71456_v.func_73827_b().lines();
        for (; chatSeen < lines.size(); chatSeen++) System.out.println("[chat] " + lines.get(chatSeen));
        GuiScreen now = host.mc.field_71462_r;
        if (now != shown) {
            System.out.println(now == null ? "[screen] closed" : "[screen] " + now.getClass().getSimpleName() + " opened");
            shown = now;
        }
        String box = host.player.field_70130_N + " x " + host.player.field_70131_O;
        if (!box.equals(hitBox)) System.out.println("[player] hit-box " + (hitBox = box));
    }

    private void mouse(int button, boolean down, int x, int y) {
        GuiScreen screen = host.mc.field_71462_r;
        // With a screen open, the point given in screen units is scaled to window pixels and
        // flipped upward, the inverse of Minecraft's GuiScreen mouse handling: for a 427 by 240
        // screen in the 854 by 480 window, click 100 10 gives pixel 200, 458.
        int px = screen == null ? 0 : x * host.mc.field_71443_c / screen.field_146294_l;
        int py = screen == null ? 0 : (screen.field_146295_m - y - 1) * host.mc.field_71440_d / screen.field_146295_m;
        Mouse.setButton(button, down, px, py);
        // With no screen open, only the button state changes and nothing in the world is clicked,
        // unlike Minecraft, which attacks or uses what the crosshair targets.
        if (screen != null) screen.func_146274_d();
    }

    private void key(int code, String how) {
        boolean down = !"up".equals(how);
        Keyboard.setKey(code, (char) 0, down);
        if (down) {
            GuiScreen screen = host.mc.field_71462_r;
            if (screen != null) {
                screen.func_146282_l();
            } else {
                KeyBinding.func_74507_a(code);
                cpw.mods.fml.common.FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.InputEvent.KeyInputEvent());
            }
        }
        if ("press".equals(how)) {
            Keyboard.setKey(code, (char) 0, false);
        }
    }

    /** A left click on the last NPC: the server player attacks it within reach (6 blocks on the server). */
    private void attack() {
        // Only the server's distance test is made, with no aiming: 36 is 6 squared, so an NPC 5.9
        // blocks away (34.81) is hit while one 6 blocks away is not.
        if (host.player.func_70068_e(npc) >= 36.0D) {
            System.out.println("[host] the NPC is out of reach");
            return;
        }
        host.player.func_71059_n(npc);
    }

    private void give(String[] w, String line) throws Exception {
        Item item = (Item) Item.field_150901_e.func_82594_a(w[1]);
        if (item == null) throw new IllegalArgumentException("no item " + w[1]);
        ItemStack stack = new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1, w.length > 3 ? Integer.parseInt(w[3]) : 0);
        // The tag text is searched for only after the end of the META word, so it keeps its inner
        // spaces: give minecraft:stone 1 0 {a:1, b:2} parses {a:1, b:2} whole, even if that META
        // digit also occurs earlier in the line.
        if (w.length > 4) stack.func_77982_d((NBTTagCompound) JsonToNBT.func_150315_a(line.substring(line.indexOf(w[4], line.indexOf(w[3]) + w[3].length()))));
        host.player.field_71071_by.func_70441_a(stack);
    }

    private static void nbt(NBTTagCompound root, String path, NBTBase value) {
        String[] parts = path.split("\\.");
        NBTTagCompound tag = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!tag.func_150297_b(parts[i], 10)) tag.func_74782_a(parts[i], new NBTTagCompound());
            tag = tag.func_74775_l(parts[i]);
        }
        tag.func_74782_a(parts[parts.length - 1], value);
    }

    private void npc(boolean edit) throws Exception {
        if (!edit) {
            npc = new EntityCustomNpc(host.world);
            npc.func_70107_b(host.player.field_70165_t + 2.0D, host.player.field_70163_u, host.player.field_70161_v);
            host.world.func_72838_d(npc);
            return;
        }
        Entity clientNpc = host.mirror(npc);
        Class<?> screen = Class.forName("noppes.npcs.client.gui.mainmenu.GuiNpcDisplay");
        host.mc.func_147108_a((GuiScreen) screen.getConstructor(clientNpc.getClass().getSuperclass()).newInstance(clientNpc));
    }

    /** Calls a public static method of a mod class, as a CustomNPCs script would. */
    private Object script(String call) throws Exception {
        int open = call.indexOf('(');
        String target = call.substring(0, open).trim();
        String className = target.substring(0, target.lastIndexOf('.'));
        String methodName = target.substring(target.lastIndexOf('.') + 1);
        List<String> args = splitArgs(call.substring(open + 1, call.lastIndexOf(')')));
        for (String name : Loader.instance().modClassNames()) {
            if (!name.equals(className) && !name.endsWith("." + className)) continue;
            for (Method m : Class.forName(name).getMethods()) {
                if (!m.getName().equals(methodName) || m.getParameterTypes().length != args.size()) continue;
                Object[] values = new Object[args.size()];
                boolean fits = true;
                for (int i = 0; i < values.length && fits; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                    fits = values[i] != NO_FIT;
                }
                if (fits) return m.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(call);
    }

    private static final Object NO_FIT = new Object();

    private Object convert(String arg, Class<?> type) {
        Entity entity = "player".equals(arg) ? host.player : "npc".equals(arg) ? npc : "clientnpc".equals(arg) ? host.mirror(npc)
                : "clientplayer".equals(arg) ? host.clientPlayer : null;
        if (entity != null) {
            if (type == Object.class) return entity == host.player ? new ScriptPlayer(host.player) : new ScriptEntity(entity);
            return type.isInstance(entity) ? entity : NO_FIT;
        }
        if ("world".equals(arg)) return type.isInstance(host.player.field_70170_p) ? host.player.field_70170_p : NO_FIT;
        if ("held".equals(arg) || "clientheld".equals(arg)) {
            return type == ItemStack.class ? ("held".equals(arg) ? host.player : host.clientPlayer).func_70694_bm() : NO_FIT;
        }
        try {
            if (type == int.class) return Integer.parseInt(arg);
            if (type == long.class) return Long.parseLong(arg);
            if (type == float.class) return Float.parseFloat(arg);
            if (type == double.class) return Double.parseDouble(arg);
            if (type == byte.class) return Byte.parseByte(arg);
            if (type == boolean.class) return "true".equals(arg) ? Boolean.TRUE : "false".equals(arg) ? Boolean.FALSE : NO_FIT;
        } catch (NumberFormatException e) {
            return NO_FIT;
        }
        if ("null".equals(arg)) return type.isPrimitive() ? NO_FIT : null;
        if (arg.startsWith("\"") && (type == String.class || type == Object.class)) return arg.substring(1, arg.length() - 1);
        return NO_FIT;
    }

    private static List<String> splitArgs(String text) {
        List<String> out = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '"') quoted = !quoted;
            if (c == ',' && !quoted) {
                out.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        if (cur.toString().trim().length() > 0) out.add(cur.toString().trim());
        return out;
    }
}
