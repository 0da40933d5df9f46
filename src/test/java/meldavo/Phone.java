package meldavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import phone.MediaScannerReceiver;
import phone.MediaStoreProvider;

/**
 * What the phone gives the app, for the start and the tests: the media store and scanner
 * stand-ins registered, files placed on external storage, background work run, players prepared.
 */
public class Phone {
    static PausedExecutorService background;

    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        app.registerReceiver(new MediaScannerReceiver(), filter);
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return app;
    }

    /** Copies src to path under external storage and has the media scanner record it. */
    public static File put(File src, String path) throws Exception {
        File dest = new File(Environment.getExternalStorageDirectory(), path);
        dest.getParentFile().mkdirs();
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        settle();
        return dest;
    }

    /** Runs queued AsyncTasks and the main looper until nothing is left. */
    public static void settle() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /**
     * Runs the app on as settle() does; where it calls System.exit, stops it there, as Android
     * ends the process and leaves the screen it started. Returns whether it called System.exit.
     */
    public static boolean settleToExit() {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            settle();
            return false;
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t != null && !"exit".equals(t.getMessage())) t = t.getCause();
            if (t == null) throw e;
        } finally {
            System.setSecurityManager(old);
        }
        // What the app handed to the phone before it ended, such as scan broadcasts, still runs.
        settle();
        return true;
    }

    /** Prepares the view's player as the phone would, with the clip's duration in ms. */
    public static void prepare(VideoView view, int duration) throws Exception {
        String path = shadowOf(view).getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** Runs Debian's ffmpeg with the given arguments, writing to a new file named name. */
    public static File ffmpeg(String name, String... args) throws Exception {
        File out = new File(Files.createTempDirectory("media").toFile(), name);
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        System.arraycopy(args, 0, cmd, 3, args.length);
        cmd[cmd.length - 1] = out.getPath();
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + name);
        return out;
    }
}
