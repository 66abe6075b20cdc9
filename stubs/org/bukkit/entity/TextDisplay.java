// Stand-in for the Bukkit server API: a plain replacement so that the plug-in builds and runs here; not shipped in the jar.
package org.bukkit.entity;

import org.bukkit.Color;

/**
 * Unlike Bukkit's TextDisplay interface, which has a getter for each property, this stub only
 * stores settings and reads back just the text.
 */
public class TextDisplay extends Display {
    public enum TextAlignment { CENTER, LEFT, RIGHT }

    private String text = "";
    private int lineWidth = 200;
    private byte textOpacity = -1;
    private boolean defaultBackground;
    private Color backgroundColor;
    private TextAlignment alignment = TextAlignment.CENTER;
    private boolean shadowed;
    private boolean seeThrough;

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
    public void setLineWidth(int width) { this.lineWidth = width; }
    public void setTextOpacity(byte opacity) { this.textOpacity = opacity; }
    public void setDefaultBackground(boolean defaultBackground) { this.defaultBackground = defaultBackground; }
    public void setBackgroundColor(Color color) { this.backgroundColor = color; }
    public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
}
