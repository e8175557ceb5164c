// Stand-in for LaunchWrapper's LaunchClassLoader: loads the game's classes itself from the
// class path, passing each through the registered transformers; excluded packages come from
// the loader that started the launch.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {
    private final ClassLoader parent = getClass().getClassLoader();
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    /**
     * A fixed list in this stub, while the real loader lets exclusions be added at run time.
     */
    private final List<String> exclusions = new ArrayList<String>(Arrays.asList(
            "java.", "javax.", "sun.", "jdk.", "org.lwjgl.", "net.minecraft.launchwrapper.", "cpw.mods.fml.relauncher.",
            "org.objectweb.asm.", "io.netty.", "org.junit.", "junit.", "org.hamcrest."));

    public LaunchClassLoader(URL[] sources) {
        super(sources, ClassLoader.getSystemClassLoader().getParent());
    }

    public void registerTransformer(String transformerClassName) {
        try {
            transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
        } catch (Exception e) {
            throw new RuntimeException("Could not register transformer " + transformerClassName, e);
        }
    }

    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (String prefix : exclusions) {
            if (name.startsWith(prefix)) return parent.loadClass(name);
        }
        byte[] bytes = readClass(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        // Both name arguments get the same class name here, while the real loader passes the
        // remapped name second, found through its renaming transformer.
        for (IClassTransformer transformer : transformers) bytes = transformer.transform(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private byte[] readClass(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try {
            InputStream in = url.openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
