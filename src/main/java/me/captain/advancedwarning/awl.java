/*
 * Checks each joining player against the ban table and kicks a banned player with the configured
 * message, filled with their total and the threshold. When ShowOnLogin is set, it then tells
 * players who have warnings their count, and with ShowAllOnLogin it also lists each warning text
 * by number.
 */
package me.captain.advancedwarning;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class awl implements Listener{

    private aw plugin;

    public awl(aw plugin){
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){

        Player player = event.getPlayer();
        String pname = player.getName();

        Boolean banned = plugin.isBanned(pname);

        // The kick message uses the current total, so after clearwarns a banned player sees 0 out
        // of the threshold.
        if(banned) {

            Integer warns = plugin.getTotalWarnings(pname);

            String ms1 = plugin.banMsg.replace("%num", warns.toString());
            String ms2 = ms1.replace("%total", plugin.warningsToBan.toString());

            player.kickPlayer(ms2.replaceAll("(&([a-f0-9]))","\247$2"));

        }

        if(plugin.showOnLogin){

            // The two flags choose between the count alone and the count followed by the full
            // list; a player with 0 warnings gets no message either way.
            if(!plugin.showAllOnLogin){

                int warns = plugin.getTotalWarnings(pname);

                if(warns == 0){
                }else{
                    player.sendMessage(ChatColor.RED + "You have " + warns + " warning(s)!");
                }

            }

            if(plugin.showAllOnLogin){

                int warns = plugin.getTotalWarnings(pname);

                if(warns == 0){
                }else{
                    player.sendMessage(ChatColor.RED + "You have " + warns + " warning(s)!");
                    player.sendMessage(ChatColor.RED + "Your warnings are:");

                    for(int i = 1; i < warns + 1; i++){
                        String warnmsg = plugin.getWarning(pname, i);
                        player.sendMessage(ChatColor.RED + "  - " + warnmsg);
                    }

                }
            }

        }
    }

}
