// Stand-in for CustomNPCs' AnimationData: an entity's animation and whether it plays, and what
// updateClient last sent to the clients.
package noppes.npcs.controllers.data;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;

public class AnimationData {
    private static final Map<Entity, AnimationData> DATA = new WeakHashMap<Entity, AnimationData>();
    public boolean enabled;
    public Animation animation;
    public boolean clientEnabled;
    public Animation clientAnimation;

    public static AnimationData getData(Entity entity) {
        synchronized (DATA) {
            AnimationData data = DATA.get(entity);
            if (data == null && entity != null) DATA.put(entity, data = new AnimationData());
            return data;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void updateClient() {
        clientEnabled = enabled;
        clientAnimation = animation;
    }
}
