// Stand-in for FML's SimpleNetworkWrapper: a channel of indexed messages. A sent message is
// written with its own toBytes, travels as bytes, and on the receiving side is read into a new
// instance with fromBytes and handed to the handler registered for that side.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;

public class SimpleNetworkWrapper {
    private final String channelName;
    private final Map<Class<?>, Integer> discriminators = new HashMap<Class<?>, Integer>();
    private final Map<Integer, Class<?>> messageTypes = new HashMap<Integer, Class<?>>();
    private final Map<Side, Map<Integer, IMessageHandler>> handlers = new EnumMap<Side, Map<Integer, IMessageHandler>>(Side.class);

    public SimpleNetworkWrapper(String channelName) {
        this.channelName = channelName;
        handlers.put(Side.CLIENT, new HashMap<Integer, IMessageHandler>());
        handlers.put(Side.SERVER, new HashMap<Integer, IMessageHandler>());
    }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handlerType, Class<REQ> messageType, int discriminator, Side side) {
        Class<?> known = messageTypes.get(discriminator);
        if (known != null && known != messageType) {
            throw new IllegalArgumentException("Discriminator " + discriminator + " is already used by " + known.getName());
        }
        try {
            messageTypes.put(discriminator, messageType);
            discriminators.put(messageType, discriminator);
            handlers.get(side).put(discriminator, handlerType.newInstance());
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private FMLProxyPacket encode(IMessage message) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator);
        message.toBytes(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new FMLProxyPacket(bytes, channelName);
    }

    /** Reads a packet of this channel on the side its handler is on and hands it over. */
    public void receive(byte[] bytes, INetHandler netHandler) {
        Side side = netHandler instanceof NetHandlerPlayServer ? Side.SERVER : Side.CLIENT;
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        int discriminator = buf.readUnsignedByte();
        IMessageHandler handler = handlers.get(side).get(discriminator);
        if (handler == null) return;
        try {
            IMessage message = (IMessage) messageTypes.get(discriminator).newInstance();
            message.fromBytes(buf);
            // The handler runs directly inside receive, on whatever thread called it, unlike FML,
            // where handlers run on the netty network thread.
            IMessage reply = handler.onMessage(message, new MessageContext(netHandler, side));
            if (reply != null) {
                if (side == Side.SERVER) sendTo(reply, ((NetHandlerPlayServer) netHandler).field_147369_b);
                else sendToServer(reply);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        if (player.field_71135_a != null) player.field_71135_a.func_147359_a(encode(message));
    }

    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) {
        for (EntityPlayerMP player : FMLCommonHandler.instance().getMinecraftServerInstance().players()) {
            if (player.field_71093_bK != point.dimension) continue;
            double dx = point.x - player.field_70165_t;
            double dy = point.y - player.field_70163_u;
            double dz = point.z - player.field_70161_v;
            if (dx * dx + dy * dy + dz * dz < point.range * point.range) sendTo(message, player);
        }
    }

    public void sendToServer(IMessage message) {
        Minecraft.func_71410_x().func_147114_u().func_147297_a(encode(message));
    }
}
