package com.welvinia.tokenenchant.event;

import com.welvinia.mineresetlite.a.a.a.InventoryUtil;
import com.welvinia.mineresetlite.a.a.b.a.d;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Cancellable event carrying a player, an origin block and a list of blocks; listeners may cancel
 * it, edit the list or change the yield.
 */
public class TEBlockExplodeEvent extends BlockEvent implements Cancellable {
	public static void setBlockPerProcess(int bpp) {
		BLOCKS_PER_PROCESS = bpp;
	}
	
	/**
	 * Shared by all events and stored as given, so zero or negative values are not rejected.
	 */
	public static int BLOCKS_PER_PROCESS = 200;
	
	public static int getBlocksPerProcess() {
		return BLOCKS_PER_PROCESS;
	}

	public TEBlockExplodeEvent(final Player player, final Block block, final List<Block> blockList, final float yield, final ItemStack itemStack) {
		super(block);
		// The caller's list is kept by reference, so blocks removed by listeners are gone from it
		// too.
		this.blockList = blockList;
		this.yield = yield;
		this.cancelled = false;
		this.player = player;
		this.itemStack = itemStack;
		// In the four-argument constructor this body runs before its own counter check.
		if (count != 0) {
			d.b_2++;
		}
	}
	
	public TEBlockExplodeEvent(final Player player, final Block block, final List<Block> blockList, final float yield) {
		this(player, block, blockList, yield, InventoryUtil.getItemInMainHand(player));
		if (d.b_2 != 0) {
			count++;
		}
	}

	/**
	 * Bukkit needs getHandlers and the static getHandlerList to return this same list.
	 */
	private static final HandlerList handlers = new HandlerList();
	private boolean cancelled;
	private final List<Block> blockList;
	private float yield;
	private Player player;
	private ItemStack itemStack;
	
	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}
	
	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public List<Block> blockList() {
		return this.blockList;
	}
	
	/**
	 * Get the yield of this explosion
	 * 
	 * @return yield
	 */
	public float getYield() {
		return this.yield;
	}
	
	/**
	 * Set the yield of this explosion
	 * 
	 * @param yield
	 */
	public void setYield(final float yield) {
		this.yield = yield;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
		
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
	
	/**
	 * Gets the player who triggered this event.
	 * 
	 * @return Player who triggered this event.
	 */
	public Player getPlayer() {
		return this.player;
	}
	
	/**
	 * Sets the player who triggered this event.
	 * 
	 * @param player
	 */
	public void setPlayer(final Player player) {
		this.player = player;
	}
	
	/**
	 * The ItemStack that will be used to break the
	 * blocks.
	 * 
	 * @return ItemStack
	 */
	public ItemStack getItemStack() {
		return this.itemStack;
	}
	
	// Counter checked and updated together with d.b_2 in the constructors.
	public static int count = 0;
}
