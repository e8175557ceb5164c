// Stand-in for Minecraft 1.7.10's TextureMap: the item atlas. Icons registered by name get their
// size from the PNG at assets/<domain>/<base path>/<name>.png and their place (UVs) on the atlas
// when it is stitched; Forge's TextureStitchEvent.Pre is posted first so mods can register icons.
package net.minecraft.client.renderer.texture;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;

public class TextureMap {
    public static final ResourceLocation field_110576_c = new ResourceLocation("textures/atlas/items.png");

    private final int textureType;
    private final String basePath;
    private final Map<String, Sprite> sprites = new LinkedHashMap<String, Sprite>();

    public TextureMap(int textureType, String basePath) {
        this.textureType = textureType;
        this.basePath = basePath;
    }

    /** getTextureType: 0 blocks, 1 items. */
    public int func_130086_a() { return textureType; }

    /** registerIcon: the sprite of a "domain:name" texture, placed when the atlas is stitched. */
    public IIcon func_94245_a(String name) {
        Sprite sprite = sprites.get(name);
        if (sprite == null) {
            sprite = new Sprite(name);
            sprites.put(name, sprite);
        }
        return sprite;
    }

    /** loadTextureAtlas: mods register their icons, then every sprite is sized and laid out in a row. */
    public void func_110571_b() {
        MinecraftForge.EVENT_BUS.post(new TextureStitchEvent.Pre(this));
        List<Sprite> placed = new ArrayList<Sprite>();
        int width = 0;
        int height = 0;
        for (Map.Entry<String, Sprite> e : sprites.entrySet()) {
            Sprite s = e.getValue();
            int[] size = pngSize(new ResourceLocation(e.getKey()));
            s.width = size[0];
            s.height = size[1];
            if (s.width <= 0 || s.height <= 0) continue;
            s.x = width;
            width += s.width;
            height = Math.max(height, s.height);
            placed.add(s);
        }
        int atlasWidth = powerOfTwo(width);
        int atlasHeight = powerOfTwo(height);
        for (Sprite s : placed) {
            s.minU = (float) s.x / atlasWidth;
            s.maxU = (float) (s.x + s.width) / atlasWidth;
            s.minV = 0.0F;
            s.maxV = (float) s.height / atlasHeight;
        }
    }

    private int[] pngSize(ResourceLocation name) {
        String path = "/assets/" + name.func_110624_b() + "/" + basePath + "/" + name.func_110623_a() + ".png";
        InputStream in = TextureMap.class.getResourceAsStream(path);
        if (in == null) return new int[2];
        try {
            DataInputStream data = new DataInputStream(in);
            data.skipBytes(16); // signature, IHDR length and type
            int[] size = {data.readInt(), data.readInt()};
            data.close();
            return size;
        } catch (Exception unreadable) {
            return new int[2];
        }
    }

    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n) p <<= 1;
        return p;
    }

    private static final class Sprite implements IIcon {
        final String name;
        int x, width, height;
        float minU, maxU, minV, maxV;

        Sprite(String name) {
            this.name = name;
        }

        public int func_94211_a() { return width; }
        public int func_94216_b() { return height; }
        public float func_94209_e() { return minU; }
        public float func_94212_f() { return maxU; }
        public float func_94206_g() { return minV; }
        public float func_94210_h() { return maxV; }

        public String toString() {
            return name + " " + width + "x" + height + " u " + minU + "-" + maxU + " v " + minV + "-" + maxV;
        }
    }
}
