/*
 * Handles the /warn, /warnings and /clearwarns commands for players, choosing the branch by the
 * label typed and answering the console with a printed refusal. Each branch checks the matching
 * permission method on the plugin, then reads and writes counts and texts through its database
 * helpers. A new warning's number is the stored total plus one, so clearing the total changes how
 * later warnings are numbered.
 */
package me.captain.advancedwarning;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Cmd implements CommandExecutor{

    /**
     * Shared plugin instance; every permission check, database call and config value used below
     * goes through it.
     */
    private final aw plugin;
    public Cmd(aw instance){
        plugin = instance;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){

        if(!(sender instanceof Player)) {
            plugin.print("[AdvancedWarning] Console not supported. SORRY IM LAZY MAYBE NEXT TIME!");
            return true;
        }

        Player player = (Player) sender;
        if(commandLabel.equalsIgnoreCase("warn")){

            if(plugin.canUseWarn(player)){

                if(args.length == 0){
                    player.sendMessage(ChatColor.RED + "Error: No arguments!"); return true;
                }

                if(args.length == 1){
                    player.sendMessage(ChatColor.RED + "Error: No warning text specified!"); return true;
                }

                // Joins every argument after the first (the target name), each followed by a
                // space, e.g. "Steve no griefing" stores "no griefing " with the space at the end.
                int i = 0;

                StringBuilder builder = new StringBuilder();

                for(String s : args){

                    if(i < 1){
                    }else{ /* since first is name */
                        builder.append(s);
                        builder.append(" ");
                    }
                    i++;
                }


                String pname = args[0];

                // Only online players whose name matches exactly, including case, are told; the
                // warning is recorded even when the target is offline.
                for(World world : plugin.getServer().getWorlds()) {

                    for(Player warnee : world.getPlayers()) {

                        if(warnee.getName().equals(pname)){

                            warnee.sendMessage(ChatColor.RED + "You have received a warning!");
                            warnee.sendMessage(ChatColor.RED + "Type /warnings to view your warnings!");

                        }

                    }

                }

                // A player with 2 warnings gets warning number 3, and the total becomes 3 before
                // the text is stored under that number.
                Integer warns = plugin.getTotalWarnings(pname);

                warns++;
                plugin.setTotalWarnings(pname, warns);
                plugin.addWarning(pname, warns, builder.toString());
                player.sendMessage(ChatColor.RED + "You have given " + pname + " a warning!");
                Integer alwarns = plugin.warningsToBan;

                // With AutoBan on, the ban fires once the total reaches the threshold. With
                // WarningsToBan 5, the fifth warning bans, and so does every later one.
                if(plugin.autoBan && alwarns <= warns){

                    plugin.ban(pname);

                    try{

                        String bmsg = plugin.banMsg.replace("%num", warns.toString());
                        String cmsg = bmsg.replace("%total", alwarns.toString());

                        for(World world : plugin.getServer().getWorlds()){

                            for(Player warnee : world.getPlayers()){

                                if(warnee.getName().equals(pname)){

                                    // Fills %num and %total, then turns each & followed by 0-9 or
                                    // a-f into the colour escape character plus that digit;
                                    // uppercase forms such as &F stay as plain text. The ban row
                                    // written above is what keeps the player out on later joins.
                                    warnee.kickPlayer(cmsg.replaceAll("(&([a-f0-9]))","\247$2"));

                                }
                            }

                        }

                    }catch (NullPointerException e){}

                }

            }else{

                player.sendMessage(ChatColor.RED + "You don't have permission to use /warn!");

            }           return true;

        }

        if(commandLabel.equalsIgnoreCase("warnings")){

            if(plugin.canUseCheckWarns(player)){

                // With no argument the sender sees their own list, and with one argument the named
                // player's list; more arguments send nothing but still return true.
                if(args.length == 0) {

                    String pname = player.getName();

                    Integer totwarns = plugin.getTotalWarnings(pname);

                    if(totwarns.equals(0)){ player.sendMessage(ChatColor.GREEN + "You have no warnings!"); return true; }
                    player.sendMessage(ChatColor.RED + "You have " + totwarns.toString() + " warnings:");

                    // Warnings are read by number from 1 to the total, so 3 warnings read rows 1,
                    // 2 and 3; a missing row shows as "error".
                    for(int i = 1; i < (totwarns + 1); i++){

                        String warning = plugin.getWarning(pname, i);
                        player.sendMessage(ChatColor.RED + "  - " + warning);

                    }

                }

                if(args.length == 1){

                    String pname = args[0];

                    Integer totwarns = plugin.getTotalWarnings(pname);

                    if(totwarns.equals(0)){ player.sendMessage(ChatColor.GREEN + pname + " has no warnings!"); return true; }
                    player.sendMessage(ChatColor.RED + pname + " has " + totwarns.toString() + " warnings:");

                    for(int i = 1; i < (totwarns + 1); i++){

                        String warning = plugin.getWarning(pname, i);
                        player.sendMessage(ChatColor.RED + "  - " + warning);

                    }

                }

            }else{

                player.sendMessage(ChatColor.RED + "You don't have permission to use /warnings!");

            } return true;

        }

        if(commandLabel.equalsIgnoreCase("clearwarns")){

            if(plugin.canUseClearWarns(player)){

                // This branch does not return, but the one-argument branch cannot also run, so the
                // method just ends with true.
                if(args.length == 0){

                    player.sendMessage(ChatColor.RED + "Error: No arguments!");

                }

                if(args.length == 1){

                    String arg = args[0];

                    Player clearee = plugin.getServer().getPlayer(arg);

                    // the target may be offline
                    if(clearee != null){
                        clearee.sendMessage(ChatColor.GREEN + "Your warnings have been cleared!");
                    }
                    player.sendMessage(ChatColor.GREEN + "You have cleared " + (clearee != null ? clearee.getDisplayName() : arg) + "'s warnings!");

                    // Only the total is reset. Warning rows and any ban row stay, and the next
                    // /warn numbers from 1 again, replacing the old text stored as number 1.
                    plugin.setTotalWarnings(arg, 0);

                }

            }else{

                player.sendMessage(ChatColor.RED + "You don't have permission to clear warnings!");

            }

            return true;
        }

        // False makes the server show the command's usage for any label not handled above.
        return false;
    }
}
