// Stand-in for the phone's media scanner: on ACTION_MEDIA_SCANNER_SCAN_FILE with a file:// uri,
// records an existing audio or video file in the media store (see MediaStoreProvider),
// reading its duration with Debian's ffprobe.
package phone;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaScannerReceiver extends BroadcastReceiver {

    private static final Map<String, String> AUDIO = new HashMap<>();
    private static final Map<String, String> VIDEO = new HashMap<>();

    static {
        AUDIO.put("mp3", "audio/mpeg");
        AUDIO.put("m4a", "audio/mp4");
        AUDIO.put("aac", "audio/aac");
        AUDIO.put("wav", "audio/x-wav");
        AUDIO.put("flac", "audio/flac");
        AUDIO.put("ogg", "audio/ogg");
        AUDIO.put("opus", "audio/ogg");
        AUDIO.put("wma", "audio/x-ms-wma");
        AUDIO.put("aiff", "audio/x-aiff");
        AUDIO.put("amr", "audio/amr");
        VIDEO.put("mp4", "video/mp4");
        VIDEO.put("avi", "video/avi");
        VIDEO.put("mkv", "video/x-matroska");
        VIDEO.put("mov", "video/quicktime");
        VIDEO.put("mpg", "video/mpeg");
        VIDEO.put("mpeg", "video/mpeg");
        VIDEO.put("flv", "video/x-flv");
        VIDEO.put("wmv", "video/x-ms-wmv");
        VIDEO.put("3gp", "video/3gpp");
        VIDEO.put("webm", "video/webm");
    }

    // Synchronous: the row is written before onReceive returns.
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        if (data == null || !"file".equals(data.getScheme()) || data.getPath() == null) {
            return;
        }
        File file = new File(data.getPath());
        if (!file.isFile()) {
            return;
        }
        String path = file.getAbsolutePath();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        boolean isAudio = AUDIO.containsKey(ext);
        if (!isAudio && !VIDEO.containsKey(ext)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, isAudio ? AUDIO.get(ext) : VIDEO.get(ext));
        values.put(MediaStore.MediaColumns.DURATION, probeDuration(path));

        Uri table;
        if (isAudio) {
            // Album = parent folder name, with a stable positive id from it.
            File parent = file.getParentFile();
            String album = parent == null ? "" : parent.getName();
            values.put(MediaStore.Audio.Media.ALBUM, album);
            // The album id comes from the folder name's hash rather than being assigned by the
            // store; clearing the sign bit and adding one keeps it between 1 and 2^31, so a hash
            // of -1 gives 2147483648.
            values.put(MediaStore.Audio.Media.ALBUM_ID, (long) (album.hashCode() & 0x7fffffff) + 1);
            table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            long modified = file.lastModified();
            values.put(MediaStore.Video.Media.DATE_TAKEN,
                    modified > 0 ? modified : System.currentTimeMillis());
            table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        // Replace any row for the same file.
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        resolver.insert(table, values);
    }

    // Duration in ms from ffprobe, or 0 if it cannot be read.
    private static long probeDuration(String path) {
        try {
            ProcessBuilder pb = new ProcessBuilder("ffprobe", "-v", "error",
                    "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path);
            pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = pb.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[256];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            if (process.waitFor() != 0) {
                return 0;
            }
            double seconds = Double.parseDouble(out.toString("UTF-8").trim());
            return Math.round(seconds * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
