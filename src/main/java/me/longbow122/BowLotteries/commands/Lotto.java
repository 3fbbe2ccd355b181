/*
 * Handles every /lotto subcommand for senders holding bl.use: a two-argument bet buys tickets,
 * single arguments show help, list bets, show round info, force a draw or reload config, and
 * anything else falls back to the help menu. Config messages and limits are copied into fields
 * when the executor is built and refreshed by fixLottoConstants, which Main.fixAllConstants calls
 * after a reload. Betting validates the count, checks lotto.yml's betters section and the multiBet
 * setting, charges through LottoUtils only after a funds check, and announces the purchase. Every
 * path returns true, so Bukkit never prints the command's usage text.
 */
package me.longbow122.BowLotteries.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import me.longbow122.BowLotteries.Main;
import com.tchristofferson.configupdater.ConfigUpdater;
import me.longbow122.BowLotteries.utils.LottoTimer;
import me.longbow122.BowLotteries.utils.LottoUtils;
import me.longbow122.BowLotteries.utils.Utils;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/*
 * Lotto command executor!
 */
public class Lotto implements CommandExecutor {
	
    //get Main constants
	private Main main = Main.getInstance();
	/**
	 * Separate from Main's LottoUtils; fixLottoConstants refreshes this one.
	 */
	private LottoUtils lu = new LottoUtils();
	public Lotto(Main plugin) {
    }
	
	/**
	 * These initializers run at construction and read Main's config at that moment, which is why
	 * Main.getInstance() must already be set.
	 */
	private String prefix = main.getConfig().getString("prefix");
	private List<String> helpMenu = main.getConfig().getStringList("helpMenu");
	private String noPerms = main.getConfig().getString("noPerms");
	private int lottoPrice = main.getConfig().getInt("lottoPrice");
	private int lottoMax = main.getConfig().getInt("maxTickets");
	private List<String> lottoInfo = main.getConfig().getStringList("lottoInfo");
	private String betSuccess = main.getConfig().getString("betSuccess");
	private String noMoney = main.getConfig().getString("noMoney");
	private List<String> adminHelpMenu = main.getConfig().getStringList("adminHelpMenu");
	private String hasBet = main.getConfig().getString("hasBet");
	private String tooManyTickets = main.getConfig().getString("tooManyTickets");
	private boolean betBroadcastCheck = main.getConfig().getBoolean("betBroadcastCheck");
	private String betBroadcast = main.getConfig().getString("betBroadcast");
	
	/**
	 * Must be called after main.reloadConfig(); it only copies values, so a reload that skips it
	 * leaves this executor using old prices, limits and messages.
	 */
	public void fixLottoConstants() {
		prefix = main.getConfig().getString("prefix");
		helpMenu = main.getConfig().getStringList("helpMenu");
		noPerms = main.getConfig().getString("noPerms");
		lottoPrice = main.getConfig().getInt("lottoPrice");
		lottoMax = main.getConfig().getInt("maxTickets");
		lottoInfo = main.getConfig().getStringList("lottoInfo");
		betSuccess = main.getConfig().getString("betSuccess");
		noMoney = main.getConfig().getString("noMoney");
		adminHelpMenu = main.getConfig().getStringList("adminHelpMenu");
		hasBet = main.getConfig().getString("hasBet");
		tooManyTickets = main.getConfig().getString("tooManyTickets");
		betBroadcastCheck = main.getConfig().getBoolean("betBroadcastCheck");
		betBroadcast = main.getConfig().getString("betBroadcast");
		lu.fixUtilsConstants();
		System.out.println("Variables fixed!");
	}

	/**
	 * Subcommands are matched case-insensitively, and bl.use gates everything, help included.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String alias, String[] args) {
		//Base command logic
		
		//Does the player have permission to access this command?
        if (sender.hasPermission("bl.use")) {
        	
        	//if the command has 2 args (Bet check)
        	if (args.length == 2 && args[0].equalsIgnoreCase("bet")) {
        		
        		//If a player ran bet
        		if (sender instanceof Player) {
        			Player player = (Player) sender;
        			// isNumeric accepts digits only, so negative or decimal counts skip the try
        			// block and get the not-a-number reply; a digit string too large for a long
        			// throws in parseLong and reaches the same reply through the empty catch.
        			if (StringUtils.isNumeric(args[1])) try {
        				
        				//Get args[1] in long format
        				long ticketsBought = Long.parseLong(args[1]);
        				
        				//If the player bought 0 tickets
        				if (ticketsBought == 0L) {
        					// Zero needs its own check because isNumeric lets "0" through.
        					sender.sendMessage(Utils.chat(prefix + main.getConfig().getString("command.cantBuyZeroTickets")));
        					return true;
        				}
        				
        				//You bought too many tickets!
        				if (ticketsBought > lottoMax) {
        					// Per-purchase cap: with maxTickets 10, asking for 11 gets this
        					// message with %limit% replaced by 10.
        					sender.sendMessage(Utils.chat(prefix + tooManyTickets.replace("%limit%", String.valueOf(lottoMax))));
        					return true;
        				}
        				
        				//Checks to see if there is a betters list
        				if (main.getLottoConfig().contains("betters")) {
        					// Membership below is checked with the player's UUID string as a key
        					// of this section.
        					ConfigurationSection betters = main.getLottoConfig().getConfigurationSection("betters");
        					String playerUUID = player.getUniqueId().toString();
        					
        					//Checks to see if the player is over the max allowed bet
        					if (betters.contains(playerUUID) && lu.isOverMaxBet(player, ticketsBought) && main.getConfig().getBoolean("multiBet")) {
        						// Reached only for a player who already has an entry while
        						// multiBet is on, when isOverMaxBet reports that the new tickets
        						// push them past the allowed total.
        						sender.sendMessage(Utils.chat(prefix + tooManyTickets.replace("%limit%", String.valueOf(lottoMax))));
        						return true;
        					}
        					//If player has a bet
        					if (betters.contains(playerUUID) && main.getConfig().getBoolean("multiBet") == false) {
        						// With multiBet off, an existing entry blocks any further purchase
        						// in the round.
        						player.sendMessage(Utils.chat(prefix + hasBet));
        						return true;
        					} else if (betters.contains(playerUUID) && main.getConfig().getBoolean("multiBet")) {
        						//create constants
            					long ticketCost = lottoPrice * ticketsBought;
            					// Cost is price times count in long arithmetic: price 50 and 4
            					// tickets give 200, which fills %bet% in the success and broadcast
            					// messages while %ticketAmount% gets 4.
            					String ticketCostWorded = String.valueOf(ticketCost);
            					String ticketAmountWorded = String.valueOf(ticketsBought);
            					// Funds are checked before anything changes, so a refused purchase
            					// leaves the bet record, balance and pool untouched.
            					if (!lu.hasMoney(player.getUniqueId(), ticketCost)) {
            						//You have no money to buy a ticket
            						player.sendMessage(Utils.chat(prefix + noMoney.replace("%TicketPrice%", String.valueOf(lottoPrice))));
            						return true;
            					}
            					// setBetter rather than addBetter because the player already has
            					// an entry; the bet is recorded before the money is taken and
            					// setTotalPool runs last.
            					lu.setBetter(player, ticketsBought);
            					lu.subtract(player.getUniqueId(), ticketCost);
            					lu.setTotalPool();
            					//send message
            					player.sendMessage(Utils.chat(prefix + betSuccess.replace("%bet%", ticketCostWorded)));
            					// The broadcast goes out only when betBroadcastCheck is on; the
            					// buyer gets the success message either way.
            					if (betBroadcastCheck) {
            					Bukkit.broadcastMessage(Utils.chat(prefix + betBroadcast.replace("%player%", player.getName()).replace("%bet%", ticketCostWorded).replace("%ticketAmount%", ticketAmountWorded)));
            					}
            					return true;
        					}
        					//Get all constants
        					long ticketCost = lottoPrice * ticketsBought;
        					// Reached for a player missing from an existing betters section,
        					// whatever multiBet is.
        					String ticketCostWorded = String.valueOf(ticketCost);
        					String ticketAmountWorded = String.valueOf(ticketsBought);
        					if (lu.hasMoney(player.getUniqueId(), ticketCost)) {
        						//Main part here
    							lu.addBetter(player, ticketsBought);
            					lu.subtract(player.getUniqueId(), ticketCost);
            					lu.setTotalPool();
            					player.sendMessage(Utils.chat(prefix + betSuccess.replace("%bet%", ticketCostWorded)));
            					if (betBroadcastCheck) {
            					Bukkit.broadcastMessage(Utils.chat(prefix + betBroadcast.replace("%player%", player.getName()).replace("%bet%", ticketCostWorded).replace("%ticketAmount%", ticketAmountWorded)));
            					return true;
            					}
        					} else {
        						//You have no money to buy a ticket
            					player.sendMessage(Utils.chat(prefix + noMoney.replace("%TicketPrice%", String.valueOf(lottoPrice))));
        					}
        					// Covers both the insufficient-funds reply and a successful bet with
        					// broadcasting off, so the command still counts as handled.
        					return true;
        				} else {
        					//Creates constants
        					long ticketCost = lottoPrice * ticketsBought;
        					// No betters section exists yet, so the player is new and goes through
        					// addBetter with the same funds check as above.
        					String ticketCostWorded = String.valueOf(ticketCost);
        					String ticketAmountWorded = String.valueOf(ticketsBought);
        					if (lu.hasMoney(player.getUniqueId(), ticketCost)) {
        						//Main part here
        						lu.addBetter(player, ticketsBought);
        						lu.subtract(player.getUniqueId(), ticketCost);
        						lu.setTotalPool();
        						player.sendMessage(Utils.chat(prefix + betSuccess.replace("%bet%", ticketCostWorded)));
        						if (betBroadcastCheck) {
        						main.getServer().broadcastMessage(Utils.chat(prefix + betBroadcast.replace("%player%", player.getName()).replace("%bet%", ticketCostWorded).replace("%ticketAmount%", ticketAmountWorded)));
        						return true;
        						}
        						return true;
        					} else {
        						//You don't have enough money
        						player.sendMessage(Utils.chat(prefix + noMoney.replace("%TicketPrice%", String.valueOf(lottoPrice))));
        						return true;
        					} } } catch (NumberFormatException e) {
        				
        				}
        				//Isn't a number
        				sender.sendMessage(Utils.chat(main.getConfig().getString("command.notANumber").replace("%arg%", args[1])));
                        // Shared reply for non-numeric input and parse failures; unlike most
                        // replies it carries no prefix.
                        return true;
        		} else {
        			//Tried running bet as console
        			sender.sendMessage(Utils.chat(main.getConfig().getString("command.canOnlyRunAsPlayer")));
                    // Bets need a Player for the UUID and balance checks, so console and other
                    // non-player senders stop here.
                    return true;
        		}
        	} else { //if command is /lotto
        		
        		//if the command runs lotto with one arg
        		if (args.length == 1) {
        			
        			//if the command args are help
        			if (args[0].equalsIgnoreCase("help")) {
        				
                        //if the user has admin help menu permissions
        				if (sender.hasPermission("bl.admin")) {
                            // Admins see only the admin menu, not the regular one as well.
                            for(String x : adminHelpMenu) {
                            	sender.sendMessage(Utils.chat(x));
                            }
                            return true;
        				}
        				
        				//if the user does not have admin help menu permissions
                        for(String x : helpMenu) {
                        	sender.sendMessage(Utils.chat(x));
                        }
        				return true;
        			}
        			
        			//if the args are bets
        			if (args[0].equalsIgnoreCase("bets")) {
        				
        				//format all bets and displays them
        				List<String> bets = lu.formatAllBets(prefix);
        				// formatAllBets is handed the prefix and returns finished lines, each
        				// passed through Utils.chat as it is sent.
        				for (String x : bets) {
        					sender.sendMessage(Utils.chat(x));
        				}
        				sender.sendMessage(Utils.chat(prefix + main.getConfig().getString("lottoBetsEndMessage")));
        				return true;
        			}
        			
        			//if args are bet
        			if (args[0].equalsIgnoreCase("bet")) {
        				
        				//User has to include the amount of tickets
        				sender.sendMessage(Utils.chat(prefix + main.getConfig().getString("command.wrongBet").replace("%ticketPrice%",
        		                String.valueOf(lottoPrice)).replace("%maxTicket%", String.valueOf(lottoMax))));
        				// A bare bet names the price and maximum through %ticketPrice% and
        				// %maxTicket% so the player can retry with a count.
        				return true;
        			}
        			
        			//if args are info
        			if (args[0].equalsIgnoreCase("info")) {
        		        // Placeholders are filled on every send: %pool% and %currentBets% from
        		        // LottoUtils, %timeLeft% from the countdown's remaining time formatted by
        		        // LottoUtils.formatTime.
        		        for (String x : lottoInfo) {
        		        	sender.sendMessage(Utils.chat(x
        		        	.replace("%pool%", lu.getTotalPool())
        		        	.replace("%currentBets%", lu.getBetterNumbers())
        		        	.replace("%timeLeft%", LottoUtils.formatTime(LottoTimer.getLottoTime()))));
        		        }
        		        return true;
        			}
        			
        			//if the args are forcestart
        			if (args[0].equalsIgnoreCase("forcestart")) {
        				if (sender.hasPermission("bl.admin")) {
        			        // beginLottoWin cancels the running countdown before scheduling a new
        			        // one, so forcing a draw ends the round early instead of adding a
        			        // second timer.
        			        main.beginLottoWin();
        			        sender.sendMessage(Utils.chat(prefix + main.getConfig().getString("command.lottoForceStart")));
        			        return true;
        				} else {
        	                sender.sendMessage(Utils.chat(prefix + noPerms));
        			        return true;
        				}
        			}
        			
        			//if the args are reload
        			if (args[0].equalsIgnoreCase("reload")) {
        				if (sender.hasPermission("bl.admin")) {
        					
        					//get the config file
        					File file = new File(main.getDataFolder(), "config.yml");
        					List<String> ignoredSections = new ArrayList<String>();
        					//Update config
        					  try {
        					      ConfigUpdater.update(main, "config.yml", file, ignoredSections);
        					  } catch (IOException e) {
        					      main.getLogger().log(Level.SEVERE, "Could not save the file to: " + file, e);
        					  }
        					  
        				    // Order matters: update the file, write the default only if config.yml
        				    // is missing, load it into memory, then copy values into cached
        				    // fields; copying before reloadConfig would cache stale values.
        				    main.saveDefaultConfig();
        			        main.reloadConfig();
        			        //fix the constants
        			        main.fixAllConstants();
        			        //Send messages
        			        sender.sendMessage(Utils.chat(prefix + "&6&LConfig successfully reloaded!"));
        			        sender.sendMessage(Utils.chat(prefix + "&c&LWARNING: THIS ALSO FORCEFULLY STARTS THE LOTTERY. USE AT YOUR OWN RISK."));
        			        return true;
        				} else {
        	                sender.sendMessage(Utils.chat(prefix + noPerms));
        			        return true;
        				}
        		    }
        		}
        		
        		//Fall back to the help menu
                for (String x : helpMenu) {
                	// Reached for no arguments, an unknown single argument, or any argument count
                	// other than one that is not a two-part bet.
                	sender.sendMessage(Utils.chat(x));
                }
                
                return true;
        	}
        } else { 
        	//The player doesn't have permission
        	sender.sendMessage(Utils.chat(prefix + noPerms));
            // Senders without bl.use get only this reply, whatever subcommand they tried.
            return true;
        }
	}

}
