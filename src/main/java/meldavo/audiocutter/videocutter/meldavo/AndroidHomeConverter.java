/*
 * The home screen. It creates the Audio and Video output folders, puts a two-page pager into
 * static Universal fields, and starts the select screens from its two buttons. List rows call its
 * public methods to play a file, open a row's popup or edit and share a file. Edit and share both
 * read the current pager page, so they act as audio on page 0 and as video on any other page.
 */
package meldavo.audiocutter.videocutter.meldavo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;

import meldavo.videocon.officehive.fragemnt.ConFragementAudio;
import meldavo.videocon.officehive.fragemnt.ConFragmentVideo;
import meldavo.videocon.officehive.fragemnt.Universal;

/**
 * The launcher: the converted files in an Audio and a Video tab, and the ways to start a new
 * conversion. The list rows hand their actions to this screen.
 */
public class AndroidHomeConverter extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        // The convert screens write their results here and never make the folders themselves.
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.folder_name));
        // mkdirs also makes the parent folder, and it leaves existing folders as they are.
        new File(folder, "Audio").mkdirs();
        new File(folder, "Video").mkdirs();

        // Kept in static fields so the fragments and isAudioTab can reach the pager.
        Universal.tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        Universal.viewPager = (ViewPager) findViewById(R.id.pager);
        Universal.viewPager.setAdapter(Universal.tabPagerAdapter);

        findViewById(R.id.btn_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AndroidHomeConverter.this, ConvertedSelectAudio.class));
            }
        });
        findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AndroidHomeConverter.this, ConvertedSelectVideo.class));
            }
        });
    }

    public void CallAudio(String path) {
        // AudioViewPlay reads this "song" key. No "way" extra is sent, so back there simply closes
        // the player.
        startActivity(new Intent(this, AudioViewPlay.class).putExtra("song", path));
    }

    public void ViewPlay(String path) {
        startActivity(new Intent(this, ConvertedVideoViewPlay.class).putExtra("song", path));
    }

    public void openaudio(View v, Uri uri, String path, int position) {
        // The popup belongs to the audio fragment's static adapter, which must be set before a row
        // can call this.
        ConFragementAudio.videoListAdapter.showPopupWindow(v, uri, path, position);
    }

    public void open_video(View v, Uri uri, String path, int position) {
        ConFragmentVideo.videoListAdapter.showPopupWindow(v, uri, path, position);
    }

    /**
     * Edit: the convert screen of the tab in view for the file at path.
     */
    public void callIntent(String path) {
        Class<?> screen = isAudioTab() ? ConvertedAudioConvert.class : VideoaudioConvert.class;
        startActivity(new Intent(this, screen).putExtra("videopath", path));
    }

    public void shareIntent(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The MIME type comes from the tab in view, not from the file itself.
        share.setType(isAudioTab() ? "audio/*" : "video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share"));
    }

    private boolean isAudioTab() {
        // Page 0 is the Audio tab, as getPageTitle shows.
        return Universal.viewPager.getCurrentItem() == 0;
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets this activity, whose public methods its rows call.
            return position == 0 ? ConFragementAudio.newInstance(position, AndroidHomeConverter.this)
                    : ConFragmentVideo.newInstance(position, AndroidHomeConverter.this);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Audio" : "Video";
        }
    }
}
