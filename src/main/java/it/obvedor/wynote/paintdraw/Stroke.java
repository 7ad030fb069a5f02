package it.obvedor.wynote.paintdraw;

import android.graphics.Path;

/**
 * One stroke of DrawView: the path with the color and width it was drawn with.
 */
public class Stroke {
    public final int color;
    public final int strokeWidth;
    public final Path path;

    public Stroke(int color, int strokeWidth, Path path) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.path = path;
    }
}
