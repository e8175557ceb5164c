// Stand-in for FML's FMLInitializationEvent: a mod lifecycle event.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}
