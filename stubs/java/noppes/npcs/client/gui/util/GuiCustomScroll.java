// Stand-in for CustomNPCs' GuiCustomScroll: a scroll list's rows and size, the fields
// CustomNpcHyperTextHooks reads to draw its rows.
package noppes.npcs.client.gui.util;

import java.util.ArrayList;
import java.util.List;

public class GuiCustomScroll {
    public List<String> list = new ArrayList<String>();
    public int xSize;
    public int ySize;
}
