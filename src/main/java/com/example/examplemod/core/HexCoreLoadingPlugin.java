/*
 * Registers the two bytecode transformers with FML's coremod loader and opts out of every other
 * hook the loading-plugin interface offers, by returning null or doing nothing.
 */
package com.example.examplemod.core;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

/** Coremod plugin: names the class transformers for the player model hooks. */
public class HexCoreLoadingPlugin implements IFMLLoadingPlugin {
    @Override
    public String[] getASMTransformerClass() {
        // Class names are given rather than instances, so the loader creates the transformers
        // itself.
        return new String[] {
                HakiArmCoatingTransformer.class.getName(),
                ModernSwimmingRenderTransformer.class.getName()
        };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
