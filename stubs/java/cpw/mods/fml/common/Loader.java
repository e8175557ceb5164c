// Stand-in for FML's Loader: finds the @Mod classes in the classpath roots whose manifest says
// they hold an FML mod beside a coremod, builds them, fills their proxies and fires the
// lifecycle events.
package cpw.mods.fml.common;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class Loader {
    private static final Loader INSTANCE = new Loader();
    private final List<Object> mods = new ArrayList<Object>();
    private final List<String> modClassNames = new ArrayList<String>();
    private String activeModId = "minecraft";

    public static Loader instance() { return INSTANCE; }

    public String activeModId() { return activeModId; }

    /** Every class found in the mod roots. */
    public List<String> modClassNames() { return modClassNames; }

    public void loadMods() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            URL url = manifests.nextElement();
            InputStream in = url.openStream();
            Manifest manifest = new Manifest(in);
            in.close();
            if (!"true".equals(manifest.getMainAttributes().getValue("FMLCorePluginContainsFMLMod"))) continue;
            if (!"file".equals(url.getProtocol())) continue;
            File root = new File(url.toURI()).getParentFile().getParentFile();
            scan(root, root, loader);
        }
        for (Object mod : mods) {
            for (Field f : mod.getClass().getDeclaredFields()) {
                SidedProxy proxy = f.getAnnotation(SidedProxy.class);
                // This stub always builds the clientSide class, unlike FML, which builds the
                // serverSide class on a dedicated server.
                if (proxy != null) f.set(null, Class.forName(proxy.clientSide(), true, loader).newInstance());
                if (f.isAnnotationPresent(Mod.Instance.class)) f.set(null, mod);
            }
        }
        fire(new FMLPreInitializationEvent());
        fire(new FMLInitializationEvent());
        fire(new FMLPostInitializationEvent());
    }

    public void serverStarting() throws Exception {
        fire(new FMLServerStartingEvent());
    }

    private void scan(File root, File dir, ClassLoader loader) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(root, file, loader);
                continue;
            }
            String path = root.toURI().relativize(file.toURI()).getPath();
            if (!path.endsWith(".class")) continue;
            String name = path.substring(0, path.length() - 6).replace('/', '.');
            modClassNames.add(name);
            final boolean[] isMod = {false};
            new ClassReader(java.nio.file.Files.readAllBytes(file.toPath())).accept(new ClassVisitor(Opcodes.ASM9) {
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if ("Lcpw/mods/fml/common/Mod;".equals(desc)) isMod[0] = true;
                    return null;
                }
            }, ClassReader.SKIP_CODE);
            if (isMod[0]) mods.add(Class.forName(name, true, loader).newInstance());
        }
    }

    private void fire(Object event) throws Exception {
        for (Object mod : mods) {
            activeModId = mod.getClass().getAnnotation(Mod.class).modid();
            for (Method m : mod.getClass().getDeclaredMethods()) {
                if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
                    m.setAccessible(true);
                    m.invoke(mod, event);
                }
            }
        }
        activeModId = "minecraft";
    }
}
