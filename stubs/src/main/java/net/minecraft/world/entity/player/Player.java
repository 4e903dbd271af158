// Stand-in for the host's (Minecraft's) player entity, the type PlayerEvent hands out.
package net.minecraft.world.entity.player;

public abstract class Player {
}
