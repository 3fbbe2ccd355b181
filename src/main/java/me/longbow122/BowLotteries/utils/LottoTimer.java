/*
 * Counts the lottery down by one on each call to run, and when the count reaches zero or below it
 * hands over to the draw through beginLottoWin. The remaining time is a static field, so every
 * instance shares one countdown that other code reads and sets through the static accessors. While
 * lottoAnnounce is true, remaining times of 60, 30, 5, 4, 3, 2 and 1 broadcast configured messages
 * with the pool and better count filled in. fixLottoTimerConstants starts a draw and then resets
 * the countdown from the configured lottoTime.
 */
package me.longbow122.BowLotteries.utils;

import me.longbow122.BowLotteries.Main;

import org.bukkit.Bukkit;

public class LottoTimer implements Runnable{
	
	private Main main = Main.getInstance();
	
	/**
	 * The prefix is read once when the instance is constructed, so a config reload does not change
	 * it for this instance.
	 */
	private String prefix = main.getConfig().getString("prefix");
	
	private static long lottoTime;
	
	private LottoUtils lu = new LottoUtils();
	
	public static long getLottoTime() {
		return lottoTime;
	}
	
	public static void setLottoTime(long time) {
		lottoTime = time;
	}
	
	public void fixLottoTimerConstants() {
		main.beginLottoWin();
		setLottoTime(main.getConfig().getLong("lottoTime"));
		System.out.println("Lotto Timer reloaded and fixed!");
	}

	@Override
	public void run() {
		
		// The decrement comes before the check, so a stored value of 1 reaches 0 here and goes
		// straight to the draw.
		lottoTime = (lottoTime - 1);
		
		if(getLottoTime() == 0 || getLottoTime() < 0) {
			
			main.beginLottoWin();
			
			return;
		}
		
		if(!main.getConfig().getBoolean("lottoAnnounce")) {
			
			return;
			
		} else {
			//Broadcast out alerts
			if(getLottoTime() == 60) {
				
				Bukkit.broadcastMessage(Utils.chat(prefix + main.getConfig().getString("lottoTimers.minuteLeft").replace("%pool%", lu.getTotalPool()).replace("%betters%", lu.getBetterNumbers())));
				
			}
	
			if(getLottoTime() == 30) {
				
				Bukkit.broadcastMessage(Utils.chat(prefix + main.getConfig().getString("lottoTimers.thirtySecs").replace("%pool%", lu.getTotalPool()).replace("%betters%", lu.getBetterNumbers())));
				
				
			}
			
			if(getLottoTime() == 5) {
				
				Bukkit.broadcastMessage(Utils.chat(prefix + main.getConfig().getString("lottoTimers.fiveSecs").replace("%pool%", lu.getTotalPool()).replace("%betters%", lu.getBetterNumbers())));
				
				
			}
			
			if(getLottoTime() == 4) {
				
				Bukkit.broadcastMessage(Utils.chat(prefix + main.getConfig().getString("lottoTimers.fourSecs").replace("%pool%", lu.getTotalPool()).replace("%betters%", lu.getBetterNumbers())));
				
				
			}
			
			if(getLottoTime() == 3) {
				
				Bukkit.broadcastMessage(Utils.chat(prefix + main.getConfig().getString("lottoTimers.threeSecs").replace("%pool%", lu.getTotalPool()).replace("%betters%", lu.getBetterNumbers())));
				
				
			}
			if(getLottoTime() == 2) {
				
				Bukkit.broadcastMessage(Utils.chat(prefix + main.getConfig().getString("lottoTimers.twoSecs").replace("%pool%", lu.getTotalPool()).replace("%betters%", lu.getBetterNumbers())));
				
				
			}
			if(getLottoTime() == 1) {
				
				Bukkit.broadcastMessage(Utils.chat(prefix + main.getConfig().getString("lottoTimers.oneSec").replace("%pool%", lu.getTotalPool()).replace("%betters%", lu.getBetterNumbers())));
				
				
			}
		}
	}
}
