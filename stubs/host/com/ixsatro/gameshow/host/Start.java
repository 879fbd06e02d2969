// The start (run with: bash .ci/run -Dtest=Start): the server replacement on a free loopback port,
// the real GameShowApp and MainActivity under Robolectric, the main looper run until the home feed
// has rows; prints what the screen shows and saves it as target/screen-main.png.
package com.ixsatro.gameshow.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.ixsatro.gameshow.ui.MainActivity;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.minecraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Start {

    /** Launches MainActivity and runs it until the feed shows its sections. */
    public static MainActivity launch(Host host) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ((RefreshableListView) main.findViewById(R.id.listview)).getRefreshableView();
        host.idleUntil("the home feed", () -> list.getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() >= 6);
        return main;
    }

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        try {
            System.out.println("API server replacement at " + host.server.getBaseUrl());
            MainActivity main = launch(host);
            host.settle(1500);
            View screen = main.getWindow().getDecorView();
            System.out.println("The home screen shows:");
            for (String text : Host.texts(screen)) {
                System.out.println("  " + text);
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen-main.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen-main.png");
        } finally {
            host.stop();
        }
    }
}
