// Stand-in for the DBC display of a CustomNPCs NPC: the NPC's Dragon Block C hair type and hair code.
package noppes.npcs;

public class DBCDisplay {
    public String hairType = "";
    public String hairCode = "";
}
