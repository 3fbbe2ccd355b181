/*
 * Keeps the lottery's state in the plugin's lotto configuration: a betters section mapping each
 * player UUID string to a ticket count, a totalBet pool and lastWinner. Ticket counts become money
 * by multiplying them by lottoPrice, and Vault's Economy moves funds through hasMoney, subtract
 * and add. A draw calls pickWinner, which returns either a winner UUID string or a coloured
 * placeholder text. giveWinnerPrize then pays out totalBet and clears the section, and
 * setTotalPool must run after bets change for the pool to match them. Config strings are cached
 * per instance until fixUtilsConstants reloads them.
 */
package me.longbow122.BowLotteries.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.longbow122.BowLotteries.Main;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class LottoUtils {
	
	private Main main = Main.getInstance();
	
	private String format = main.getConfig().getString("lottoBetsFormat");
	private String prefix = main.getConfig().getString("prefix");
	private String winMessage = main.getConfig().getString("winnerMessage");
	private int lottoPrice = main.getConfig().getInt("lottoPrice");
		
	/**
	 * The economy is taken from Main once, when the class is first initialised, and is shared by
	 * all instances.
	 */
	private static Economy econ = Main.getEco();
	
	public void fixUtilsConstants() {
		this.format = main.getConfig().getString("lottoBetsFormat");
	    this.prefix = main.getConfig().getString("prefix");
	    this.winMessage = main.getConfig().getString("winnerMessage");
	    this.lottoPrice = main.getConfig().getInt("lottoPrice");
	}
	
	/**
	 * This is static, so the last winner name is shared across instances; pickWinner also writes
	 * it to lastWinner in the lotto file.
	 */
	private static String lastWinnerName = "";
	
	public static String getLastWinnerName() {
		return lastWinnerName;
	}
	
	public static void setLastWinnerName(String name) {
		lastWinnerName = name;
	}
	
	/**
	 * With no betters section this returns a one-element set holding a coloured notice instead of
	 * UUIDs, so callers that parse entries as UUIDs must check for the section first.
	 */
	public Set<String> getLottoMembers(){
		
		if(!main.getLottoConfig().contains("betters")) {
			Set<String> lottoMembers = new HashSet<String>();
			lottoMembers.add(Utils.chat("&cCurrently no betters!"));
			return lottoMembers;
		} else {
			return main.getLottoConfig().getConfigurationSection("betters").getKeys(false);
		}
	}
	
	public String getBetterNumbers() {
		
		if(!main.getLottoConfig().contains("betters")) {
		return "0";
		} else {
			int betterAmount = main.getLottoConfig().getConfigurationSection("betters").getKeys(false).size();
			return String.valueOf(betterAmount);
		}	
	}
	
	public void setTotalPool() {
		
		if(!main.getLottoConfig().contains("betters")) {
			return;
		} else {
			
			ConfigurationSection members = main.getLottoConfig().getConfigurationSection("betters");
			
			Set<String> lottoMembers = this.getLottoMembers();
			
			long totalBet = 0;
			
			for(String 	x : lottoMembers) {
				
				// Example: betters holding 3 and 2 tickets at a lottoPrice of 100 give a totalBet
				// of 500.
				totalBet += members.getLong(x) * this.lottoPrice;
				
			}
			
			main.getLottoConfig().set("totalBet", totalBet);
		    main.saveLottoFile();
		}
	}
	
	
	public String getTotalPool() {
		
		long pool = main.getLottoConfig().getLong("totalBet");
		return String.valueOf(pool);
		
		
	}
	
	public long decrementLottoTime(long currentTime) {
		return currentTime - 1;
	}
	
	public void removeAllLottoMembers() {
		// Setting the section to null removes it, so later contains("betters") checks see an empty
		// lottery.
		main.getLottoConfig().set("betters", null);
		main.getLottoConfig().set("totalBet", 0);
		main.saveLottoFile();
	}
	
	public static String formatTime(long seconds){
		
		// Each unit subtracts the whole amount of the larger unit: 3725 seconds gives 1 hour, 62 -
		// 60 = 2 minutes and 3725 - 62*60 = 5 seconds.
		long hours = TimeUnit.SECONDS.toHours(seconds);
		long minutes = TimeUnit.SECONDS.toMinutes(seconds) -  
	                   TimeUnit.SECONDS.toHours(seconds)* 60;
		long second = TimeUnit.SECONDS.toSeconds(seconds) - 
	            	  TimeUnit.SECONDS.toMinutes(seconds) *60;
		return hours + " hours, " + minutes + " minutes and " + second + " seconds.";
	}
	
	public static String formatTimeShort(long seconds) {
		
		// Uses the same split as formatTime, so 3725 becomes "1h, 2m, 5s".
		long hours = TimeUnit.SECONDS.toHours(seconds);
		long minutes = TimeUnit.SECONDS.toMinutes(seconds) -  
	                   TimeUnit.SECONDS.toHours(seconds)* 60;
		long second = TimeUnit.SECONDS.toSeconds(seconds) - 
	            	  TimeUnit.SECONDS.toMinutes(seconds) *60;
		return hours + "h, " + minutes + "m, " + second + "s";
		
	}
	
	/**
	 * The prefix parameter is used only for the empty notice. Each bet line uses the cached
	 * lottoBetsFormat with %player% and %bet% filled in, where the bet is tickets times
	 * lottoPrice.
	 */
	public List<String> formatAllBets(String prefix){
		
		if(!main.getLottoConfig().contains("betters")) {
			List<String> betsFormatted = new ArrayList<String>(); 
			betsFormatted.add(Utils.chat(prefix + "&cNo bets have been placed! Why not become the first?"));
			return betsFormatted;
		} else {
			List<String> betsFormatted = new ArrayList<String>(); 
			
			Set<String> betters = this.getLottoMembers();
			
			for(String x : betters) {
				
				long bet = main.getLottoConfig().getLong("betters." + x) * this.lottoPrice;
				
				String betString = String.valueOf(bet);
				
				// Each key is parsed as a UUID to look up the player's name through the server's
				// offline player record.
				String playerName = Bukkit.getOfflinePlayer(UUID.fromString(x)).getName();
				
				betsFormatted.add(Utils.chat(format.replace("%player%", playerName).replace("%bet%", betString)));
			}
			
			return betsFormatted;
			
		}
	}
	
	/**
	 * With no betters at all, only this purchase is checked against maxTickets.
	 */
	public boolean isOverMaxBet(Player player, long ticketsBought) {
		
		if(!main.getLottoConfig().contains("betters")) {
			
			return main.getConfig().getInt("maxTickets") < ticketsBought;
			
		} else {
			
			int maxTickets = main.getConfig().getInt("maxTickets");
			
			// Tickets already held plus this purchase are compared with maxTickets, and a player
			// not yet in the section counts as holding 0. Example: holding 4 and buying 3 with a
			// max of 6 gives 7, so the method returns true.
			long newTickets = ticketsBought + main.getLottoConfig().getLong("betters." + player.getUniqueId().toString());
			
			if(maxTickets < newTickets) {
				
				return true;
				
			} else {
				
				return false;
			}
			
		}
	}
	
	
	/**
	 * Writes ticketsBought as the player's count, replacing any earlier value, whether or not the
	 * section exists yet; it does not save the file.
	 */
	public void addBetter(Player better, long ticketsBought) {
		
		if(!main.getLottoConfig().contains("betters")) {
			

			String betterUUID = better.getUniqueId().toString();
			
			main.getLottoConfig().set("betters." + betterUUID, ticketsBought);
		} else {
			String betterUUID = better.getUniqueId().toString();
			
			main.getLottoConfig().set("betters." + betterUUID, ticketsBought);
		}
	}

	/**
	 * Adds tickets to the player's stored count, but only once the betters section exists; a
	 * player not yet listed starts from 0. It does not save the file.
	 */
	public void setBetter(Player better, long tickets	) {
		
			if(main.getLottoConfig().contains("betters")) {
			String betterUUID = better.getUniqueId().toString();
				
			long currentBet = main.getLottoConfig().getLong("betters." + betterUUID);
			
			long newBet = tickets + currentBet;
			
			main.getLottoConfig().set("betters." + betterUUID, newBet);}
		
	}
	
	//Start Economy bullshit
	public boolean hasMoney(UUID playerUUID, long amountInQuestion) {
		
		OfflinePlayer holder = Bukkit.getOfflinePlayer(playerUUID);
		
		// The long amount is compared against the double balance, so an exactly equal balance
		// counts as enough.
		double balance = econ.getBalance(holder);
		
		if(balance >= amountInQuestion) {
			return true;
		}
		
		return false;
		
	}
		                             
    /**
     * Returns true only when the economy provider's response reports that the withdrawal
     * succeeded.
     */
    public boolean subtract(UUID playerUUID, long amount) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerUUID);
        EconomyResponse res = econ.withdrawPlayer(player, amount);
        if(res.transactionSuccess()) {
           return true;
        }
		return false;
        }         

    public boolean add(UUID playerUUID, long amount) {
      OfflinePlayer player = Bukkit.getOfflinePlayer(playerUUID);
      EconomyResponse res = econ.depositPlayer(player, amount);
      if(res.transactionSuccess()) {
          return true;
      }
		return false;
      }
 
	
	//End Economy bullshit
    
	public String pickWinner() {	

		// The file is saved before the draw so the current bets are on disk.
		main.saveLottoFile();
		
		if(!main.getLottoConfig().contains("betters")) {
			
			Main.setIsLottoEmpty(true);
			return Utils.chat("&c&LNo better!");
		} else {

			Set<String> betters = main.getLottoConfig().getConfigurationSection("betters").getKeys(false);
			
			// A single better gets their stake (tickets times lottoPrice) deposited back and is
			// told so if online. The lottery is then cleared and flagged empty, and the method
			// returns the same placeholder text as when there are no betters.
			if(betters.size() == 1) {
				
				List<String> betterList = new ArrayList<String>();
				
				for(String x : betters) {
					betterList.add(x);
				}
				
				UUID loneBetter = UUID.fromString(betterList.get(0)); 
				
				OfflinePlayer lone = Bukkit.getOfflinePlayer(loneBetter);
				
				long loneBet = main.getLottoConfig().getLong("betters." + betterList.get(0)) * this.lottoPrice;
				
				this.add(lone.getUniqueId(), loneBet);
				
				if(lone.isOnline()) {
					
					Player lonePlayer = Bukkit.getPlayer(loneBetter);
					
					String bet = String.valueOf(loneBet);
					
					lonePlayer.sendMessage(Utils.chat(this.prefix + main.getConfig().getString("loneBet").replace("%bet%", bet)));
				}
				
				this.removeAllLottoMembers();
				
				Main.setIsLottoEmpty(true);
				
				return Utils.chat("&c&LNo better!");
			}
			
			Random rand = new Random();
			// Each better has an equal chance regardless of ticket count, since the index picks
			// one key from the set's iteration order.
			int randWinner = rand.nextInt(betters.size());
			
			List<String> winners = new ArrayList<String>();
			
			for(String x : betters) {
				winners.add(x);
			}
			
			String winnerUUID = winners.get(randWinner);	
		
		
			//Setting last winner
			OfflinePlayer player = Bukkit.getOfflinePlayer(UUID.fromString(winnerUUID));
		    String winnerName = player.getName();
		    
		    // Records the winner's name in memory and in the file before returning; the prize is
		    // paid separately by giveWinnerPrize.
		    setLastWinnerName(winnerName);
		    
		    main.getLottoConfig().set("lastWinner", winnerName);
		    main.saveLottoFile();
		    //last winner set
		    
			return winnerUUID;
			
		}	
	
	}
	
	public void giveWinnerPrize(String winnerUUID) {
		
		UUID winnerID = UUID.fromString(winnerUUID);
		
		OfflinePlayer player = Bukkit.getOfflinePlayer(winnerID);
		
		String playerName = player.getName();
		
		// Pays the stored totalBet, so setTotalPool must have run since the last bet for the pool
		// to be current.
		long winnings = main.getLottoConfig().getLong("totalBet");
		
		String win = String.valueOf(winnings);
		
		// winnings is read before removeAllLottoMembers resets totalBet to 0, so the amount paid
		// and announced is the pool from before clearing.
		this.add(player.getUniqueId(), winnings);
		
		//Last winner already updated at this point
		this.removeAllLottoMembers();
		
		Bukkit.broadcastMessage(Utils.chat(this.prefix + this.winMessage.replace("%player%", playerName).replace("%winnings%", win)));
		
		return;  
		
	}
}
