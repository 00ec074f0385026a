package com.telsano.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Two PNG snapshots are stacked into one PNG, as the share page does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TileMergerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void joinsTwoPngsTopToBottom() throws Exception {
        final String[] paths = {png("a.png", 3, 0xff0000), png("b.png", 2, 0x00ff00)};
        File out = new File(tmp.getRoot(), "merged.png");
        final boolean[] done = new boolean[2];

        boolean started = new TileMerger().start(new TileMerger.TileSource() {
            public int count() { return paths.length; }
            public String pathAt(int index) { return paths[index]; }
        }, out.getPath(), new TileMerger.TileListener() {
            public void onProgress(int percent) { }
            public void onDone(boolean success) { done[0] = true; done[1] = success; }
        });
        assertTrue(started);
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(done[1]);
        BufferedImage merged = ImageIO.read(out);
        assertEquals(4, merged.getWidth());
        assertEquals(5, merged.getHeight());
        assertEquals(0xff0000, merged.getRGB(1, 2) & 0xffffff);
        assertEquals(0x00ff00, merged.getRGB(1, 3) & 0xffffff);
    }

    private String png(String name, int rows, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(4, rows, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < 4; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(tmp.getRoot(), name);
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
