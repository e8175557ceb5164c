// Stand-in for CustomNPCs' CustomGuiLabel: a scripted GUI label's box, the fields
// CustomNpcHyperTextHooks reads to wrap and cut its text.
package noppes.npcs.client.gui.custom.components;

public class CustomGuiLabel {
    public int width;
    public int height;
}
