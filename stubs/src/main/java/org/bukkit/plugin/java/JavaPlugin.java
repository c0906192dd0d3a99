// Stand-in for the Paper API (not the real one): the base of a plug-in that the host loads from plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private Logger logger;

    /** Called by the host before onEnable. */
    public void init(Server server, String name) {
        this.server = server;
        this.name = name;
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) { server.print("[" + name + "] " + record.getMessage()); }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() { return name; }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public File getDataFolder() { return new File(server.getFolder(), "plugins/" + name); }

    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }
}
