// Stand-in for CustomNPCs' ScriptEntity: the wrapper a CustomNPCs script holds for an entity.
package noppes.npcs.scripted.entity;

import net.minecraft.entity.Entity;

public class ScriptEntity {
    protected final Entity entity;

    public ScriptEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getMCEntity() { return entity; }
}
