/*
 * Queries every external audio row of the media store, sorted by display name. Each row becomes an
 * AudioData holding its content uri, formatted duration, readable size and album id, and the list
 * is shown with the shared ImageLoader. A row tap calls callIntent with its position, which opens
 * the audio convert screen for that file's path.
 */
package meldavo.audiocutter.videocutter.meldavo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import meldavo.app.allmodel.AudioAdapter;
import meldavo.app.allmodel.AudioData;
import meldavo.pkg.allUtils.ContentUtill;
import meldavo.videocon.officehive.fragemnt.ConFragementAudio;

/**
 * Lists every audio file in the media store; a tap opens its convert screen.
 */
public class ConvertedSelectAudio extends Activity {
    ArrayList<AudioData> audioList = new ArrayList<AudioData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select);
        // A null projection fetches all columns, since several are read below.
        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, Media.DISPLAY_NAME);
        while (cursor.moveToNext()) {
            // Builds the row's own content uri by appending the key that ContentUtill.getLong
            // returns.
            Uri uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, ContentUtill.getLong(cursor));
            audioList.add(new AudioData(cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)),
                    ContentUtill.getTime(cursor, Media.DURATION),
                    ConFragementAudio.humanReadableByteCount(cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE)), true),
                    uri, cursor.getLong(cursor.getColumnIndexOrThrow(Media.ALBUM_ID))));
        }
        // Closed once every row is copied into plain values.
        cursor.close();
        ((ListView) findViewById(R.id.listview)).setAdapter(new AudioAdapter(this, audioList, imageLoader(this)));
    }

    /**
     * The ImageLoader singleton, set up here when no home list has done it yet.
     */
    static ImageLoader imageLoader(Activity activity) {
        ImageLoader loader = ImageLoader.getInstance();
        // Setting up only once keeps whichever configuration was set first.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        return loader;
    }

    public void callIntent(int position) {
        // The position indexes audioList in query order. The key is "videopath" even for audio,
        // because that is what the convert screen reads.
        startActivity(new Intent(this, ConvertedAudioConvert.class).putExtra("videopath", audioList.get(position).Audiopath));
    }
}
