/*
 * Plays the file at the "song" path in a VideoView, starting as soon as it is prepared, and shows
 * its file name. The button toggles pause and play and swaps its icon to match. Back either just
 * closes the player or, with "way" 1, first brings the home screen forward.
 */
package meldavo.audiocutter.videocutter.meldavo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays the file given as "song". With "way" = 1 it was opened right after a conversion, and back
 * goes to the home screen, where the new file is listed.
 */
public class AudioViewPlay extends Activity {
    VideoView videoView;
    ImageButton btnPlayVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_play);
        String song = getIntent().getStringExtra("song");
        ((TextView) findViewById(R.id.txt_filename)).setText(new File(song).getName());
        videoView = (VideoView) findViewById(R.id.videoView);
        btnPlayVideo = (ImageButton) findViewById(R.id.btnPlayVideo);
        videoView.setVideoPath(song);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                } else {
                    videoView.start();
                    btnPlayVideo.setBackgroundResource(R.mipmap.r_pause);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes the screens above an existing home screen, such as the convert screen,
        // so back lands on the list.
        if (getIntent().getIntExtra("way", 0) == 1) {
            startActivity(new Intent(this, AndroidHomeConverter.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // The player is closed on either path.
        finish();
    }
}
