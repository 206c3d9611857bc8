package com.elnoren.mobile.chat.widget.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of an animated expression (a GIF), drawn square at the given width, with how long
 * each shows; the stream is read once and closed.
 */
public class GifDatas {
    private static final int FRAME_MILLIS = 100;

    public final List<Bitmap> frames = new ArrayList<>();
    public int frameDuration = FRAME_MILLIS;

    public GifDatas(InputStream in, int width) {
        try {
            Movie movie = Movie.decodeStream(in);
            if (movie != null && movie.width() > 0 && movie.height() > 0) {
                int duration = Math.max(movie.duration(), FRAME_MILLIS);
                float scale = (float) width / Math.max(movie.width(), movie.height());
                for (int time = 0; time < duration; time += FRAME_MILLIS) {
                    Bitmap frame = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(frame);
                    canvas.scale(scale, scale);
                    movie.setTime(time);
                    movie.draw(canvas, 0, 0);
                    frames.add(frame);
                }
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
