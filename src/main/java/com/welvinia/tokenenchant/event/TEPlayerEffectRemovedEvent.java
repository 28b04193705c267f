/*
 * A player event that carries the potion effect about to go, fixed at construction, and a cancel
 * flag that starts false. The handler list is static, so every instance shares it, and both
 * getHandlers and getHandlerList return it, as Bukkit's event system requires of each event class.
 */
package com.welvinia.tokenenchant.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.potion.PotionEffect;

/**
 * Cancellable event of a potion effect removed from a player.
 */
public class TEPlayerEffectRemovedEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final PotionEffect potionEffect;
	private boolean cancelled;

	public TEPlayerEffectRemovedEvent(final Player player, final PotionEffect potionEffect) {
		super(player);
		this.potionEffect = potionEffect;
	}

	public PotionEffect getPotionEffect() {
		return this.potionEffect;
	}

	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
