/*
 * Plays or stops a player animation by driving the noppes.npcs animation classes through
 * reflection, so this code has no compile-time dependency on them. play loads a JSON resource
 * through loadJson, which caches the text per key, and parses it into NBT. It then reads that NBT
 * into a new Animation, attaches it to the player's AnimationData, enables it and calls
 * updateClient. stop only disables the data and calls updateClient. A ClassNotFoundException in
 * either method sets the static disabled flag, after which both methods return false at once; any
 * other failure only makes that call return false.
 */
package com.example.examplemod.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

public final class CustomNpcPlayerAnimationBridge {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String ROOT = "/assets/hexcolortext/cnpc_animations/";
    /**
     * Holds only successful loads, including an empty file's empty text; access is guarded by
     * locking the map itself.
     */
    private static final Map<String, String> JSON_CACHE = new HashMap<String, String>();
    /**
     * Set only by the ClassNotFoundException handlers and never cleared in this class.
     */
    private static boolean disabled = false;

    private CustomNpcPlayerAnimationBridge() {
    }

    public static boolean play(EntityPlayerMP player, String fileKey) {
        if (disabled || player == null || fileKey == null || fileKey.length() == 0) {
            return false;
        }

        try {
            String json = loadJson(fileKey);
            if (json == null || json.length() == 0) {
                return false;
            }

            // Only a compound root can become an Animation, so any other parsed tag type is
            // rejected.
            NBTBase base = JsonToNBT.func_150315_a(json);
            if (!(base instanceof NBTTagCompound)) {
                return false;
            }

            NBTTagCompound animationNbt = (NBTTagCompound) base;
            Class<?> animationClass = Class.forName("noppes.npcs.controllers.data.Animation");
            // Needs an accessible no-arg constructor; if there is none, the exception reaches the
            // Throwable catch and play returns false without disabling.
            Object animation = animationClass.newInstance();
            Method readFromNBT = animationClass.getMethod("readFromNBT", NBTTagCompound.class);
            readFromNBT.invoke(animation, animationNbt);

            Class<?> animationDataClass = Class.forName("noppes.npcs.controllers.data.AnimationData");
            Method getData = animationDataClass.getMethod("getData", Entity.class);
            // getData is static, hence the null receiver.
            Object data = getData.invoke(null, player);
            if (data == null) {
                return false;
            }

            Method setEnabled = animationDataClass.getMethod("setEnabled", boolean.class);
            setEnabled.invoke(data, Boolean.TRUE);

            // Matched by name and parameter count, so the parameter type never has to be named; if
            // there were several one-argument overloads, getMethods order decides, and that order
            // is unspecified.
            Method setAnimation = null;
            Method[] methods = animationDataClass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if ("setAnimation".equals(m.getName()) && m.getParameterTypes().length == 1) {
                    setAnimation = m;
                    break;
                }
            }
            if (setAnimation == null) {
                return false;
            }
            setAnimation.invoke(data, animation);

            // Runs last, after both the enabled flag and the animation are set.
            Method updateClient = animationDataClass.getMethod("updateClient");
            updateClient.invoke(data);
            return true;
        } catch (ClassNotFoundException missingCustomNpc) {
            disabled = true;
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean stop(EntityPlayerMP player) {
        if (disabled || player == null) {
            return false;
        }

        try {
            Class<?> animationDataClass = Class.forName("noppes.npcs.controllers.data.AnimationData");
            Method getData = animationDataClass.getMethod("getData", Entity.class);
            Object data = getData.invoke(null, player);
            if (data == null) {
                return false;
            }

            // The stored animation is left in place; only the enabled flag changes.
            Method setEnabled = animationDataClass.getMethod("setEnabled", boolean.class);
            setEnabled.invoke(data, Boolean.FALSE);
            Method updateClient = animationDataClass.getMethod("updateClient");
            updateClient.invoke(data);
            return true;
        } catch (ClassNotFoundException missingCustomNpc) {
            disabled = true;
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The path is ROOT plus key plus ".json", so key "wave" reads
     * /assets/hexcolortext/cnpc_animations/wave.json. Lookup and store happen under separate
     * locks, so two threads may both read a file and the later put wins.
     */
    private static String loadJson(String fileKey) {
        synchronized (JSON_CACHE) {
            if (JSON_CACHE.containsKey(fileKey)) {
                return JSON_CACHE.get(fileKey);
            }
        }

        StringBuilder out = new StringBuilder(4096);
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = CustomNpcPlayerAnimationBridge.class.getResourceAsStream(ROOT + fileKey + ".json");
            if (in == null) {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(in, UTF8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, is rejoined with '\n'. An empty file yields "",
                // which is cached, and play then returns false.
                out.append(line).append('\n');
            }
        } catch (Throwable ignored) {
            // Read failures and missing resources return null without caching, so a later call
            // tries again.
            return null;
        } finally {
            try {
                // Closing the reader closes the wrapped stream, so the stream is closed directly
                // only when the reader was never built.
                if (reader != null) {
                    reader.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {
            }
        }

        String loaded = out.toString();
        synchronized (JSON_CACHE) {
            JSON_CACHE.put(fileKey, loaded);
        }
        return loaded;
    }

}
