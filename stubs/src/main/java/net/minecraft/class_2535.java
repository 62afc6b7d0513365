// Stand-in for Minecraft (ClientConnection): a netty handler; packets sent through it to the viewer
// are printed (position syncs are not).
package net.minecraft;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class class_2535 extends SimpleChannelInboundHandler<Object> {
    private final class_2598 side;

    public class_2535(class_2598 side) {
        this.side = side;
    }

    public void method_52906(class_2596<?> packet, class_7648 listener, boolean flush) {
        if (!(packet instanceof class_2777)) System.out.println(packet);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        method_10770(ctx, (class_2596<?>) msg);
    }

    /** An inbound packet; a client-bound stand-in connection has nothing to hand it to. */
    protected void method_10770(ChannelHandlerContext ctx, class_2596<?> packet) {
    }
}
