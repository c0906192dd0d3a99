// Stand-in for the Paper API (not the real one): an entity that only shows something.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public class Display extends Entity {
    public enum Billboard { CENTER }

    private Billboard billboard;
    private Transformation transformation;

    public Display(Location location) { super(location); }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }

    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
}
