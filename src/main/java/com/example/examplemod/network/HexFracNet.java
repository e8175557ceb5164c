/*
 * Builds one FML packet channel named MODID plus "_frac" on first use. It registers each message
 * class with its handler, a fixed discriminator and the side that handles it, and only then
 * publishes the channel in CHANNEL. init is synchronized and keeps two pieces of shared state:
 * initializing rejects a re-entrant call, and initFailure makes every later call rethrow the first
 * error instead of retrying. requireChannel runs init on demand, while isReady only reports
 * whether publication has happened.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import java.lang.reflect.InvocationTargetException;

/**
 * Central registry for the shared packet channel.
 *
 * Initializes exactly once, publishes the channel only after every packet has
 * been registered, and logs a real stack trace on the first failure.
 */
public final class HexFracNet {

    private static final String MODID = "hexcolortext";

    /**
     * Volatile so that isReady and requireChannel, which read it without taking the lock, see the
     * channel once init has published it; it stays null until the last registration has succeeded.
     */
    public static volatile SimpleNetworkWrapper CHANNEL;

    private static boolean initializing;
    /**
     * Holds the unwrapped first failure; once set, every init call that finds CHANNEL still null
     * throws an IllegalStateException with it as the cause.
     */
    private static Throwable initFailure;

    private HexFracNet() {
    }

    public static synchronized void init() {
        if (CHANNEL != null) {
            return;
        }
        if (initFailure != null) {
            throw new IllegalStateException(
                    "HexFracNet previously failed to initialize; restart after fixing the first registration error.",
                    initFailure);
        }
        // The class lock is reentrant, so a call to init made on this same thread during
        // registration would get past synchronized; this flag turns that into an exception instead
        // of a second channel.
        if (initializing) {
            throw new IllegalStateException("Recursive HexFracNet initialization detected.");
        }

        initializing = true;
        try {
            SimpleNetworkWrapper channel =
                    NetworkRegistry.INSTANCE.newSimpleChannel(MODID + "_frac");

            // Preserve the existing index/side assignments. Each discriminator
            // can be registered only once per channel; the gap (31) is intentional.

            channel.registerMessage(PacketDragonFistCooldownSync.Handler.class, PacketDragonFistCooldownSync.class, 18, Side.CLIENT);

            // Each discriminator must match on both ends of the connection; Side.CLIENT entries
            // are handled on the client and Side.SERVER entries on the server.
            channel.registerMessage(PacketWeaponHakiToggle.Handler.class, PacketWeaponHakiToggle.class, 25, Side.SERVER);
            channel.registerMessage(PacketHexModernParticleFX.Handler.class, PacketHexModernParticleFX.class, 28, Side.CLIENT);
            channel.registerMessage(PacketWeaponHakiModeSync.Handler.class, PacketWeaponHakiModeSync.class, 29, Side.CLIENT);

            // Discriminator 31 is intentionally unused.
            channel.registerMessage(PacketHexModernParticleLineFX.Handler.class, PacketHexModernParticleLineFX.class, 32, Side.CLIENT);

            channel.registerMessage(PacketLegacyTotemBuffSync.Handler.class, PacketLegacyTotemBuffSync.class, 42, Side.CLIENT);
            channel.registerMessage(PacketDailyWeeklyRequest.Handler.class, PacketDailyWeeklyRequest.class, 44, Side.SERVER);
            channel.registerMessage(PacketDailyWeeklyOpen.Handler.class, PacketDailyWeeklyOpen.class, 45, Side.CLIENT);

            channel.registerMessage(PacketHexNpcHairApply.Handler.class, PacketHexNpcHairApply.class, 46, Side.SERVER);
            channel.registerMessage(PacketHexNpcHairSync.Handler.class, PacketHexNpcHairSync.class, 47, Side.CLIENT);
            channel.registerMessage(PacketHakiFinisherWindowSync.Handler.class, PacketHakiFinisherWindowSync.class, 48, Side.CLIENT);
            channel.registerMessage(PacketHakiFinisherInput.Handler.class, PacketHakiFinisherInput.class, 49, Side.SERVER);
            channel.registerMessage(PacketModernSwimmingInput.Handler.class, PacketModernSwimmingInput.class, 50, Side.SERVER);
            channel.registerMessage(PacketModernSwimmingState.Handler.class, PacketModernSwimmingState.class, 51, Side.CLIENT);
            channel.registerMessage(PacketSwordSkillAnimationRequest.Handler.class, PacketSwordSkillAnimationRequest.class, 52, Side.SERVER);
            channel.registerMessage(PacketSwordSkillAnimationSync.Handler.class, PacketSwordSkillAnimationSync.class, 53, Side.CLIENT);
            channel.registerMessage(PacketHakiCoatingHitFX.Handler.class, PacketHakiCoatingHitFX.class, 54, Side.CLIENT);

            // Publish only after registration has completed and every referenced class loaded.
            CHANNEL = channel;
            System.out.println("[HexColorText] HexFracNet ready (packets 0-54; discriminator 31 reserved).");
        } catch (Throwable t) {
            // Reflection and static-initializer wrappers are peeled off so the printed trace and
            // the stored cause point at the registration that actually failed.
            initFailure = unwrap(t);
            System.err.println("[HexColorText] HexFracNet initialization failed. "
                    + "The shared channel was not published, so HexMasters and other packet features are disabled.");
            initFailure.printStackTrace();
            throw new RuntimeException("HexFracNet initialization failed", initFailure);
        } finally {
            // Cleared on success and on failure so the next call reaches the CHANNEL or
            // initFailure checks rather than the recursion error.
            initializing = false;
        }
    }

    public static boolean isReady() {
        return CHANNEL != null;
    }

    /**
     * Calls init when nothing is published yet; a stored or new registration failure comes out of
     * init as an exception, so callers get a channel or an exception, never null.
     */
    public static SimpleNetworkWrapper requireChannel() {
        if (CHANNEL == null) {
            init();
        }
        SimpleNetworkWrapper channel = CHANNEL;
        if (channel == null) {
            throw new IllegalStateException("HexFracNet is unavailable after initialization.");
        }
        return channel;
    }

    /**
     * Follows the cause chain only through InvocationTargetException and
     * ExceptionInInitializerError links, stopping at the first throwable of another type or
     * without a cause. For example, an InvocationTargetException caused by an
     * ExceptionInInitializerError caused by a RuntimeException yields that RuntimeException; a
     * null argument comes back as null.
     */
    private static Throwable unwrap(Throwable t) {
        Throwable cur = t;
        while (cur != null
                && cur.getCause() != null
                && (cur instanceof InvocationTargetException
                || cur instanceof ExceptionInInitializerError)) {
            cur = cur.getCause();
        }
        return cur == null ? t : cur;
    }
}
