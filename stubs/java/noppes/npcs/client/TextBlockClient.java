// Stand-in for CustomNPCs' TextBlockClient: dialog text as chat lines, the field
// CustomNpcHyperTextHooks fills when it wraps tagged text.
package noppes.npcs.client;

import java.util.ArrayList;
import java.util.List;

public class TextBlockClient {
    public List lines = new ArrayList();
}
