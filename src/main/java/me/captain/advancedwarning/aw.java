/*
 * Plugin entry point that loads the config, opens a SQLite file in the data folder and provides
 * the warning store used by the command handler and the join listener. Three tables hold
 * per-player totals, numbered warning texts and a ban flag, each keyed by player name. onEnable
 * must run first: it sets the static instance, registers the listener and commands, reads config
 * and opens the connection that every query method relies on. Each helper prints and swallows SQL
 * errors instead of throwing.
 */
package me.captain.advancedwarning;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class aw extends JavaPlugin{

    /* Config stuff start */
    public FileConfiguration config;
    /**
     * Set once in setupConfig; other classes read these public fields directly, so config file
     * edits take effect only when it runs again.
     */
    public Boolean autoBan;
    public Integer warningsToBan;
    public String banMsg;
    public Boolean showOnLogin;
    public Boolean showAllOnLogin;
    /* Config stuff end*/

	/* Other stuff */
    public File maindir;
    /**
     * Single connection opened by testSql and closed in onDisable; it stays null if the driver or
     * the file cannot be opened.
     */
    public Connection con;



    public void print(String msg){

        System.out.println(msg);

    }

	/* permission GETTER STUFF start */

    private boolean UsePermissions;

    /**
     * Each check uses a permission node when UsePermissions is true and operator status when it is
     * false, the default for a boolean field. The nodes are advancedwarning.has, .check, .clear
     * and .reload.
     */
    public boolean canUseWarn(Player p) {
        if (UsePermissions) {
            return p.hasPermission("advancedwarning.has");
        } else {
            return p.isOp();
        }
    }

    public boolean canUseCheckWarns(Player p) {
        if (UsePermissions) {
            return p.hasPermission("advancedwarning.check");
        } else {
            return p.isOp();
        }
    }

    public boolean canUseClearWarns(Player p) {
        if (UsePermissions) {
            return p.hasPermission("advancedwarning.clear");
        } else {
            return p.isOp();
        }
    }

    public boolean canUseReload(Player p) {
        if (UsePermissions) {
            return p.hasPermission("advancedwarning.reload");
        } else {
            return p.isOp();
        }
    }

	/* permission GETTER STUFF end */

    private static aw instance;

    /**
     * Returns null until onEnable has run.
     */
    public static aw getInstance(){
        return instance;
    }


    public void onEnable(){

        instance = this;

        /** EVENT REGISTRATION START **/

        PluginManager pm = getServer().getPluginManager();

        // The listener and commands are registered before config and database are ready, but they
        // run only once a player acts, after onEnable has finished.
        pm.registerEvents(new awl(this), this);

        Cmd cmd = new Cmd(this);
        getCommand("warn").setExecutor(cmd);
        getCommand("warnings").setExecutor(cmd);
        getCommand("clearwarns").setExecutor(cmd);

        /** EVENT REGISTRATION END **/

        setupConfig();

        // The folder must exist before testSql opens warnings.db inside it.
        maindir = getDataFolder();

        maindir.mkdir();

        testSql();

        print("[AdvancedWarning] v" + getDescription().getVersion() + " by exampledev has been enabled!");

    }

    public void onDisable(){

        // con is null when testSql failed to connect, hence the check.
        try {
            if(con != null)
                con.close();
        } catch (SQLException e) {
            this.print("[AdvancedWarning] Error while closing the SQL connection:");
            e.printStackTrace();
        }

        print("[AdvancedWarning] v" + getDescription().getVersion() + " by exampledev has been disabled!");

    }

    /** SQL STUFF START **/

    public void testSql(){

        try {
            Class.forName("org.sqlite.JDBC");
            // Loads the SQLite driver first; a missing driver jumps to the ClassNotFoundException
            // handler with con left null.
            con = DriverManager.getConnection("jdbc:sqlite:" + getDataFolder().getAbsolutePath() + File.separator + "warnings.db");
            Statement stm = con.createStatement();
            // The primary keys make each later INSERT OR REPLACE an upsert: one total and one ban
            // flag per name, and one text per name and warning number.
            stm.execute("CREATE TABLE IF NOT EXISTS `totalwarnings` (playername varchar(32),totalwarns INT UNSIGNED,PRIMARY KEY(`playername`))");
            stm.execute("CREATE TABLE IF NOT EXISTS `warnings` (playername varchar(32),warning INT UNSIGNED,warntext varchar(256),PRIMARY KEY(`playername`, `warning`))");
            stm.execute("CREATE TABLE IF NOT EXISTS `banned` (playername varchar(32),isbanned INT UNSIGNED,PRIMARY KEY(`playername`))");

            // Writes a row to the totalwarnings table and reads it back, to confirm that the
            // driver and tables work. The row is rolled back, so no player's total changes.
            con.setAutoCommit(false);
            stm.execute("INSERT OR REPLACE INTO `totalwarnings` (playername, totalwarns) VALUES ('HerpDerp', 1)");
            ResultSet rs = stm.executeQuery("SELECT totalwarns FROM `totalwarnings` WHERE playername = 'HerpDerp'");

            Integer amount = 0;

            while (rs.next()){

                amount = rs.getInt("totalwarns");

            }
            stm.close();
            con.rollback();
            // Restoring auto-commit is needed because the helpers below never call commit, so
            // their writes would otherwise stay uncommitted.
            con.setAutoCommit(true);

            print("[AdvancedWarning] SQL test success: DerpHerp has " + amount + " warnings!");

        } catch (SQLException e) {
            this.print("[AdvancedWarning] Error with SQL connection! Post this error on the forum post:");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            this.print("[AdvancedWarning] Erorr with SQL. Post this error on the forum/bukkit dev.");
            e.printStackTrace();
        }

    }
    /** SQL STUFF END **/

    /** CONFIG STUFF START **/

    public void setupConfig(){

        // Each value is read with the same fallback as its default, and saveConfig then writes the
        // config back to the data folder.
        config = this.getConfig();

        config.addDefault("AutoBan", false);
        config.addDefault("WarningsToBan", 5);
        config.addDefault("BanMsg","You have been banned for reaching &4%num&f out of &4%total&f allowed warnings!");
        config.addDefault("ShowOnLogin", true);
        config.addDefault("ShowAllOnLogin", false);

        autoBan = config.getBoolean("AutoBan", false);
        warningsToBan = config.getInt("WarningsToBan",5);
        banMsg = config.getString("BanMsg", "You have been banned for reaching &4%num&f out of &4%total&f allowed warnings!");
        showOnLogin = config.getBoolean("ShowOnLogin",true);
        showAllOnLogin = config.getBoolean("ShowAllOnLogin",false);

        saveConfig();

    }

    /** CONFIG STUFF END **/

    /** Other STUFF START **/


    public Integer getTotalWarnings(String name){

        try{

            PreparedStatement stm = con.prepareStatement("SELECT totalwarns FROM `totalwarnings` WHERE playername = ?");
            stm.setString(1, name);
            ResultSet rs = stm.executeQuery();

            // Null marks "no row", so a player who was never warned counts as 0.
            Integer amount = null;

            while(rs.next()){
                amount = rs.getInt("totalwarns");
            }
            stm.close();

            if(amount != null)
                return amount;
            else
                return 0;

        } catch (SQLException e) {
            this.print("[AdvancedWarning] Error while getting " + name + "'s total warnings:");
            e.printStackTrace();
        }catch (NullPointerException e){
            return 0;
        }

        return 0;
    }

    public void setTotalWarnings(String name, Integer amount){

        try {
            // Replaces the player's row outright, so the call both creates and overwrites;
            // clearwarns passes 0 here.
            PreparedStatement stm = con.prepareStatement("INSERT OR REPLACE INTO `totalwarnings` (playername, totalwarns) VALUES (?, ?)");
            stm.setString(1, name);
            stm.setObject(2, amount);
            stm.execute();
            stm.close();
        } catch (SQLException e) {
            this.print("[AdvancedWarning] Error while setting " + name + "'s total warnings:");
            e.printStackTrace();
        }

    }

    public void addWarning(String name, Integer number, String text){

        try {
            PreparedStatement stm = con.prepareStatement("INSERT OR REPLACE INTO `warnings` (playername, warning, warntext) VALUES (?, ?, ?)");
            stm.setString(1, name);
            stm.setObject(2, number);
            // Apostrophes are removed before storing, so "don't" is saved as "dont".
            stm.setString(3, text.replace("'",""));
            stm.execute();
            stm.close();
        } catch (SQLException e) {
            this.print("[AdvancedWarning] Error while giving " + name + " a warning:");
            e.printStackTrace();
        }

    }

    public String getWarning(String name, Integer number){

        try {
            PreparedStatement stm = con.prepareStatement("SELECT warntext FROM `warnings` WHERE playername = ? AND warning = ?");
            stm.setString(1, name);
            stm.setObject(2, number);

            ResultSet rs = stm.executeQuery();

            // "error" is returned when no row matches the number, and null when the query fails.
            String text = "error";
            while(rs.next()){
                text = rs.getString("warntext");
            }
            stm.close();

            return text;
        } catch (SQLException e) {
            this.print("[AdvancedWarning] Error while getting a warning from " + name + ":");
            e.printStackTrace();
        }
        return null;
    }

    public void ban(String name){

        try {
            // Sets the flag to 1 for the name; isBanned treats any non-zero value as banned.
            PreparedStatement stm = con.prepareStatement("INSERT OR REPLACE INTO `banned` (playername, isbanned) VALUES (?, 1)");
            stm.setString(1, name);
            stm.execute();
            stm.close();
        } catch (SQLException e) {
            this.print("[AdvancedWarning] Error while banning " + name + ":");
            e.printStackTrace();
        }

    }

    public Boolean isBanned(String name){

        try{

            PreparedStatement stm = con.prepareStatement("SELECT isbanned FROM `banned` WHERE playername = ?");
            stm.setString(1, name);
            ResultSet rs = stm.executeQuery();

            // Starts at 0, so a name with no row is not banned.
            Integer isbanned = 0;

            while(rs.next()){
                isbanned = rs.getInt("isbanned");
            }
            stm.close();

            // rs.getInt returns 0 for SQL NULL, so a stored NULL flag also reads as not banned.
            if(isbanned == null)
                return false;
            if(isbanned == 0)
                return false;
            else
                return true;

        } catch (SQLException e) {
            this.print("[AdvancedWarning] Error while getting a warning from " + name + ":");
            e.printStackTrace();
        }catch (NullPointerException e){
            return false;
        }

        return false;
    }

    public Connection getConnection(){

        return con;

    }

    /** Other STUFF END **/

}
