package net.lemonsoft.lemonbubble;

/** Stand-in for LemonBubble's bubble info (not served): size in dp, icon colour, title. */
public class c {
    int width;
    int height;
    int iconColor;
    String title;

    c(int iconColor) {
        this.iconColor = iconColor;
    }

    public void a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void e(int iconColor) {
        this.iconColor = iconColor;
    }

    public void a(String title) {
        this.title = title;
    }
}
