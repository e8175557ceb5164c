// Stand-in for LaunchWrapper's Launch (with FML's coremod discovery): builds a
// LaunchClassLoader over the class path, registers the transformers of every coremod plugin
// that a manifest names (FMLCorePlugin), then starts the given main class through that loader.
package net.minecraft.launchwrapper;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Manifest;

public class Launch {
    public static void main(String[] args) throws Exception {
        LaunchClassLoader classLoader = newLoader();
        Thread.currentThread().setContextClassLoader(classLoader);
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        classLoader.loadClass(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
    }

    /** A loader over this JVM's class path with every coremod's transformers registered. */
    public static LaunchClassLoader newLoader() throws Exception {
        LaunchClassLoader loader = new LaunchClassLoader(classPath());
        Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            InputStream in = manifests.nextElement().openStream();
            String plugin = new Manifest(in).getMainAttributes().getValue("FMLCorePlugin");
            in.close();
            if (plugin == null) continue;
            IFMLLoadingPlugin instance = (IFMLLoadingPlugin) loader.loadClass(plugin).newInstance();
            instance.injectData(new HashMap<String, Object>());
            String[] transformers = instance.getASMTransformerClass();
            if (transformers != null) for (String t : transformers) loader.registerTransformer(t);
        }
        return loader;
    }

    private static URL[] classPath() throws Exception {
        ClassLoader own = Launch.class.getClassLoader();
        if (own instanceof URLClassLoader) return ((URLClassLoader) own).getURLs();
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        return urls.toArray(new URL[0]);
    }
}
