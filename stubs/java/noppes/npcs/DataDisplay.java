// Stand-in for CustomNPCs' DataDisplay: an NPC's looks, with the DBC display its hair setup lives in.
package noppes.npcs;

import noppes.npcs.entity.EntityNPCInterface;

public class DataDisplay {
    public final EntityNPCInterface npc;
    public final DBCDisplay dbcDisplay = new DBCDisplay();

    public DataDisplay(EntityNPCInterface npc) {
        this.npc = npc;
    }
}
