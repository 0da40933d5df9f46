/*
 * Runs the app's home screen once as a test, for looking at it rather than checking it. Optional
 * media is copied in before the activity starts so its first load finds it, settle() runs those
 * loads, and only then are the fragments' static lists read. Native graphics mode is what lets the
 * final draw produce real pixels for the saved image.
 */
package meldavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import meldavo.audiocutter.videocutter.meldavo.AndroidHomeConverter;
import meldavo.audiocutter.videocutter.meldavo.R;
import meldavo.videocon.officehive.fragemnt.ConFragementAudio;
import meldavo.videocon.officehive.fragemnt.ConFragmentVideo;

/**
 * The start: runs the app from its launcher on the Robolectric phone. With -Dmedia=DIR, each file
 * under DIR is first put at the same path under the phone's external storage and scanned. Prints
 * each home tab's rows and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Phone.boot();
        String media = System.getProperty("media");
        // An empty -Dmedia value is treated the same as none.
        if (media != null && !media.isEmpty()) {
            Path root = new File(media).getAbsoluteFile().toPath();
            // Walks nested folders too and keeps regular files only, collected before any copying
            // starts.
            List<Path> files = Files.walk(root).filter(Files::isRegularFile).collect(Collectors.toList());
            for (Path file : files) {
                // The path relative to DIR is kept, so DIR/Music/a.m4a lands at Music/a.m4a on
                // external storage.
                Phone.put(file.toFile(), root.relativize(file).toString());
            }
        }
        AndroidHomeConverter home = Robolectric.buildActivity(AndroidHomeConverter.class).setup().get();
        // Without this the lists would still be waiting for their background loads and print no
        // rows.
        Phone.settle();
        print("Audio", ConFragementAudio.listview);
        print("Video", ConFragmentVideo.listview);

        View screen = home.getWindow().getDecorView();
        // The lists were filled after the first layout pass: lay the screen out again to draw them.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        // A full-colour bitmap the size of the window, into which the decor view draws itself.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Resolved against the working directory the test runs in.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(String tab, ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list that never received an adapter is printed as having 0 rows rather than failing.
        int count = adapter == null ? 0 : adapter.getCount();
        System.out.println(tab + " tab, " + count + " rows:");
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, list);
            System.out.println("  " + text(row, R.id.tv_videoName) + " | " + text(row, R.id.fileduration)
                    + " | " + text(row, R.id.filesize));
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
