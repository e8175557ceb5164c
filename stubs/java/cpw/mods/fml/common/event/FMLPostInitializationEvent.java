// Stand-in for FML's FMLPostInitializationEvent: a mod lifecycle event.
package cpw.mods.fml.common.event;

public class FMLPostInitializationEvent {
}
