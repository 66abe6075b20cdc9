// Stand-in for the Bukkit server API: a plain replacement so that the plug-in builds and runs here; not shipped in the jar.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public class Display extends Entity {
    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    private Billboard billboard = Billboard.FIXED;
    private Transformation transformation;
    private float viewRange = 1.0F;
    private int teleportDuration;
    private int interpolationDuration;

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public void setViewRange(float viewRange) { this.viewRange = viewRange; }
    public void setTeleportDuration(int ticks) { this.teleportDuration = ticks; }
    public void setInterpolationDuration(int ticks) { this.interpolationDuration = ticks; }
}
