/*
 * Lists every external video row of the media store by display name, with each row's content uri
 * kept as a string to load its thumbnail. The ImageLoader is set up the same way as for the audio
 * list. A row tap opens the video convert screen for that file's path under "videopath".
 */
package meldavo.audiocutter.videocutter.meldavo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Video.Media;
import android.widget.ListView;

import java.util.ArrayList;

import meldavo.app.allmodel.VideoData;
import meldavo.app.allmodel.VideoSelectListAdapter;
import meldavo.pkg.allUtils.ContentUtill;
import meldavo.videocon.officehive.fragemnt.ConFragmentVideo;

/**
 * Lists every video file in the media store; a tap opens its convert screen.
 */
public class ConvertedSelectVideo extends Activity {
    ArrayList<VideoData> videoList = new ArrayList<VideoData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select);
        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, Media.DISPLAY_NAME);
        while (cursor.moveToNext()) {
            // This content uri, as a string, becomes the row's thumbUri.
            Uri uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, ContentUtill.getLong(cursor));
            videoList.add(new VideoData(cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)),
                    ContentUtill.getTime(cursor, Media.DURATION),
                    ConFragmentVideo.humanReadableByteCount(cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE)), true),
                    uri.toString()));
        }
        cursor.close();
        ((ListView) findViewById(R.id.listview)).setAdapter(
                new VideoSelectListAdapter(this, videoList, ConvertedSelectAudio.imageLoader(this)));
    }

    public void callIntent(int position) {
        // The position indexes videoList in its query order.
        startActivity(new Intent(this, VideoaudioConvert.class).putExtra("videopath", videoList.get(position).videoPath));
    }
}
