/*
 * Trims a video between two seek-bar thumbs and writes the cut to another container through a
 * native export call that takes ffmpeg-style arguments. onCreate reads the "videopath" extra and
 * builds a format menu of the seven formats other than the input's extension. It then wires the
 * play, convert and typed-time controls, and the video view's prepared callback sets the slice
 * range. Each thumb move updates startVTime and endVTime, which ConvertTask reads on a background
 * thread together with FFmpeg_output and Output. On success the result is registered with
 * MediaStore and ConvertedVideoViewPlay is opened. StateObserver polls playback so preview stops
 * at the right thumb, and a separate path picks a gallery photo and shows it upright using its
 * EXIF orientation.
 */
package meldavo.audiocutter.videocutter.meldavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import meldavo.app.allmodel.VideoPlayerState;
import meldavo.app.allmodel.VideoSliceSeekBar;
import meldavo.officehive.viewpopmenu.ActionItem;
import meldavo.officehive.viewpopmenu.QuickAction;
import meldavo.pkg.allUtils.ArrayBundle;

/**
 * Holds all screen state in instance fields shared between the UI listeners, the prepared
 * callback, ConvertTask and StateObserver, so those pieces communicate only through these fields.
 */
public class VideoaudioConvert extends Activity {

    /**
     * Static, so it outlives one instance; onCreate sets it back to true, and the first seek-bar
     * callback after that clears it once Video_EndingSecond is captured.
     */
    public static boolean firsttime_vid = true;

    boolean isPlay = false;

    VideoSliceSeekBar videoSliceSeekBar;
    VideoView videoView;

    TextView toolbar_title;
    TextView txt_filename;

    private PopupWindow pwindo;
    private AnimationDrawable Anim;

    private TextView textViewLeft;
    private TextView textViewRight;
    Handler handler = new Handler();

    LinearLayout rev_format;


    TextView txt_selectformat;
    int Selection;
    ImageButton btnPlayVideo;
    ImageButton btn_back;
    ImageButton btn_convert;
    String videopath;

    QuickAction quickActionFormat;

    int duration = 0;
    Bundle b;

    private VideoPlayerState videoPlayerState = new VideoPlayerState();

    /**
     * Formatted left-thumb time such as "00:00:05", rewritten by every seek-bar callback; the
     * initial "00" only holds until the first one.
     */
    String startTime = "00";
    String endTime;
    private StateObserver videoStateObserver = new StateObserver();


    ProgressDialog pd = null;
    ImageView ivScreen;


    /**
     * Tracks whether the UI shows the playing state; the play button, a touch on the video,
     * playback completion and StateObserver all flip it, while performVideoViewClick decides by
     * the player's real state.
     */
    boolean plypush = false;

    /**
     * Target extension including the leading dot, such as ".mp4"; it is appended to Output and
     * also selects the codecs in ConvertTask.
     */
    String FFmpeg_output;
    /**
     * Absolute destination path, built only when the convert button is pressed and read by
     * ConvertTask and its post-processing.
     */
    String Output;

    RelativeLayout rev_bitrate;




    LinearLayout lnr_pop;

    TextView mark_start;
    TextView mark_end;
    LinearLayout lnr_popkbps;
    EditText endtext, starttext;

    public static final int PICK_PHOTO_CODE = 1046;
    String FF_Artist;
    Bitmap myBitmap;
    ImageView meta_img;
    String Bitrate_1;
    String Bitrate_2;
    String Bitrate_3;
    String VBR;
    String CBR;
    String FF_Title;
    String FF_Year;
    String FF_Genere;
    String FF_Album;
    String FF_FilePath;
    String Output_EXT;
    String file_input_extension;

    String FFMpeg_metadata = "0";

    TextView tvStartVideo;
    TextView tvEndVideo;

    /**
     * Thumb positions in milliseconds from the latest seek-bar callback; both stay 0 until that
     * callback fires, and ConvertTask turns them into whole seconds.
     */
    int startVTime = 0;
    int endVTime = 0;
    /**
     * Clip end in whole seconds, the upper bound for the typed start and end fields.
     */
    int Video_EndingSecond;


    static {
        // Runs when the class loads, so the native library is present before export can be called.
        System.loadLibrary("export");
    }

    /**
     * Receives the whole command line, starting with "ffmpeg", as varargs; ConvertTask treats a
     * return of 0 as success and anything else as failure.
     */
    public static native int export(String... args);


    // Format codes used as quick action ids
    private static final int MOV = 4;
    /**
     * These values are the ActionItem ids built in onCreate and matched by the item listener.
     */
    private static final int MKV = 8;
    private static final int MP4 = 1;
    private static final int AVI = 2;
    private static final int MPG = 3;
    private static final int MPEG = 5;
    private static final int FLV = 6;
    private static final int WMV = 7;

    /**
     * Builds the format menu from the input extension, loads the thumbnail, sets up the player,
     * and installs the convert, format and typed-time listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_videoconvert);
        firsttime_vid = true;




        // All eight items are created up front, but each branch below adds only the seven whose
        // format differs from the input's.
        ActionItem MP4Item = new ActionItem(MP4, "MP4", null);
        ActionItem AVIItem = new ActionItem(AVI, "AVI", null);
        ActionItem MPGItem = new ActionItem(MPG, "MPG", null);
        ActionItem MOVItem = new ActionItem(MOV, "MOV", null);
        ActionItem MPEGItem = new ActionItem(MPEG, "MPEG", null);
        ActionItem FLVItem = new ActionItem(FLV, "FLV", null);
        ActionItem WMVItem = new ActionItem(WMV, "WMV", null);
        ActionItem MKVItem = new ActionItem(MKV, "MKV", null);


        quickActionFormat = new QuickAction(VideoaudioConvert.this, QuickAction.VERTICAL);

        mark_start = (TextView) findViewById(R.id.mark_start);
        mark_end = (TextView) findViewById(R.id.mark_end);


        // Precondition: the intent carries a "videopath" extra whose file name has an extension;
        // the rest of onCreate uses videopath and file_input_extension without checking them.
        b = getIntent().getExtras();
        Selection = 1;
        if (b != null) {
            videopath = b.getString("videopath");
            Log.e("", "=== videopath" + videopath);
            videoPlayerState.setFilename(videopath);

            // Splits on a literal dot (escaped for the regex) and keeps the last piece, so
            // "/sdcard/a.b/clip.MP4" gives "MP4"; a path with no dot yields the whole path.
            String[] filenameArray = videopath.split("\\.");
            file_input_extension = filenameArray[filenameArray.length - 1];
        }

        Log.e("", "=== File Extension ===" + file_input_extension);
        txt_selectformat = (TextView) findViewById(R.id.txt_selectformat);

        // Matching ignores case. An MP4 input defaults to AVI and every other listed input
        // defaults to MP4; an extension matching none of the branches adds no items and leaves
        // FFmpeg_output unset.
        if (file_input_extension.equalsIgnoreCase("mp4")) {
            FFmpeg_output = ".avi";
            txt_selectformat.setText("AVI");
            quickActionFormat.addActionItem(AVIItem);
            quickActionFormat.addActionItem(MPGItem);
            quickActionFormat.addActionItem(MOVItem);
            quickActionFormat.addActionItem(MPEGItem);
            quickActionFormat.addActionItem(FLVItem);
            quickActionFormat.addActionItem(WMVItem);
            quickActionFormat.addActionItem(MKVItem);

        } else if (file_input_extension.equalsIgnoreCase("avi")) {
            FFmpeg_output = ".mp4";
            txt_selectformat.setText("MP4");
            quickActionFormat.addActionItem(MP4Item);
            quickActionFormat.addActionItem(MPGItem);
            quickActionFormat.addActionItem(MOVItem);
            quickActionFormat.addActionItem(MPEGItem);
            quickActionFormat.addActionItem(FLVItem);
            quickActionFormat.addActionItem(WMVItem);
            quickActionFormat.addActionItem(MKVItem);

        } else if (file_input_extension.equalsIgnoreCase("mpg")) {
            FFmpeg_output = ".mp4";
            txt_selectformat.setText("MP4");
            quickActionFormat.addActionItem(MP4Item);
            quickActionFormat.addActionItem(AVIItem);
            quickActionFormat.addActionItem(MOVItem);
            quickActionFormat.addActionItem(MPEGItem);
            quickActionFormat.addActionItem(FLVItem);
            quickActionFormat.addActionItem(WMVItem);
            quickActionFormat.addActionItem(MKVItem);

        } else if (file_input_extension.equalsIgnoreCase("mov")) {
            FFmpeg_output = ".mp4";
            txt_selectformat.setText("MP4");
            quickActionFormat.addActionItem(MP4Item);
            quickActionFormat.addActionItem(AVIItem);
            quickActionFormat.addActionItem(MPGItem);
            quickActionFormat.addActionItem(MPEGItem);
            quickActionFormat.addActionItem(FLVItem);
            quickActionFormat.addActionItem(WMVItem);
            quickActionFormat.addActionItem(MKVItem);

        } else if (file_input_extension.equalsIgnoreCase("mpeg")) {
            FFmpeg_output = ".mp4";
            txt_selectformat.setText("MP4");
            quickActionFormat.addActionItem(MP4Item);
            quickActionFormat.addActionItem(AVIItem);
            quickActionFormat.addActionItem(MPGItem);
            quickActionFormat.addActionItem(MOVItem);
            quickActionFormat.addActionItem(FLVItem);
            quickActionFormat.addActionItem(WMVItem);
            quickActionFormat.addActionItem(MKVItem);

        } else if (file_input_extension.equalsIgnoreCase("flv")) {
            FFmpeg_output = ".mp4";
            txt_selectformat.setText("MP4");
            quickActionFormat.addActionItem(MP4Item);
            quickActionFormat.addActionItem(AVIItem);
            quickActionFormat.addActionItem(MPGItem);
            quickActionFormat.addActionItem(MOVItem);
            quickActionFormat.addActionItem(MPEGItem);
            quickActionFormat.addActionItem(WMVItem);
            quickActionFormat.addActionItem(MKVItem);

        } else if (file_input_extension.equalsIgnoreCase("wmv")) {
            FFmpeg_output = ".mp4";
            txt_selectformat.setText("MP4");
            quickActionFormat.addActionItem(MP4Item);
            quickActionFormat.addActionItem(AVIItem);
            quickActionFormat.addActionItem(MPGItem);
            quickActionFormat.addActionItem(MOVItem);
            quickActionFormat.addActionItem(MPEGItem);
            quickActionFormat.addActionItem(FLVItem);
            quickActionFormat.addActionItem(MKVItem);

        } else if (file_input_extension.equalsIgnoreCase("mkv")) {
            FFmpeg_output = ".mp4";
            txt_selectformat.setText("MP4");
            quickActionFormat.addActionItem(MP4Item);
            quickActionFormat.addActionItem(AVIItem);
            quickActionFormat.addActionItem(MPGItem);
            quickActionFormat.addActionItem(MOVItem);
            quickActionFormat.addActionItem(MPEGItem);
            quickActionFormat.addActionItem(FLVItem);
            quickActionFormat.addActionItem(WMVItem);

        }

        ivScreen = (ImageView) findViewById(R.id.ivScreen);
        // Any failure while loading the thumbnail is swallowed, so setup continues with an empty
        // preview image.
        try {
            ThumbVideo(getApplicationContext(), videopath);
        } catch (Exception e) {
        }


        videoSliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        videoView = (VideoView) findViewById(R.id.videoView);
        meta_img = (ImageView) findViewById(R.id.meta_img);

        toolbar_title = (TextView) findViewById(R.id.toolbar_title);


        btnPlayVideo = (ImageButton) findViewById(R.id.btnPlayVideo);

        textViewLeft = (TextView) findViewById(R.id.left_pointer);
        textViewRight = (TextView) findViewById(R.id.right_pointer);



        String filename = videopath.substring(videopath.lastIndexOf("/") + 1);
        String baseName = filename.substring(0, filename.lastIndexOf("."));

        rev_format = (LinearLayout) findViewById(R.id.rev_format);


        txt_filename = (TextView) findViewById(R.id.txt_filename);
        final File fs = new File(videopath);
        txt_filename.setText(fs.getName());

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The listeners registered here also use starttext and endtext, which are assigned further
        // down; the prepared and seek-bar callbacks only run after onCreate returns, by which time
        // both fields are set.
        initVideoView();

        Bitrate_1 = "None";


        btn_convert = (ImageButton) findViewById(R.id.btn_convert);
        // A conversion first pauses playback so the player stops while the background task runs,
        // then builds Output and starts ConvertTask.
        btn_convert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (videoView.isPlaying()) {
                    videoView.pause();

                    btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                    plypush = false;
                }

                try {

                    String filename = videopath.substring(videopath.lastIndexOf("/") + 1);

                    String baseName = filename.substring(0, filename.lastIndexOf("."));

                    // The output path is external storage, then folder_name, then "/Video/",
                    // then the input name without its extension, the current millis and the
                    // chosen extension. For example, "clip" with 12345 and ".mp4" gives
                    // ".../Video/clip12345.mp4". The millis suffix gives each run a new name,
                    // so -y does not overwrite an earlier result.
                    Output = Environment.getExternalStorageDirectory() + "/"
                            + getResources().getString(R.string.folder_name)
                            + "/Video/" + baseName + System.currentTimeMillis()
                            + FFmpeg_output;

                    Log.e("", "Output File" + Output);
                    Log.e("", "Output Format" + FFmpeg_output);


                } catch (Exception e) {
                }


                // ConvertTask reads Output, FFmpeg_output, videopath, startVTime and endVTime when
                // it runs, so the values current at this click are used.
                new ConvertTask().execute();

            }
        });

        rev_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickActionFormat.show(v);
            }
        });

        // Maps the tapped item's id, not its position, to an extension with a dot and a label;
        // only ids added in onCreate can arrive here.
        quickActionFormat.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                quickActionFormat.getActionItem(pos);

                if (actionId == MP4) {
                    Log.e("", " == mp3 ==");
                    FFmpeg_output = ".mp4";
                    txt_selectformat.setText("MP4");
                } else if (actionId == MPG) {
                    FFmpeg_output = ".mpg";
                    txt_selectformat.setText("MPG");
                } else if (actionId == AVI) {
                    Log.e("", " == aac ==");
                    FFmpeg_output = ".avi";
                    txt_selectformat.setText("AVI");
                } else if (actionId == MOV) {
                    Log.e("", " == aac ==");
                    FFmpeg_output = ".mov";
                    txt_selectformat.setText("MOV");
                } else if (actionId == MPEG) {
                    Log.e("", " == aac ==");
                    FFmpeg_output = ".mpeg";
                    txt_selectformat.setText("MPEG");
                } else if (actionId == FLV) {
                    Log.e("", " == aac ==");
                    FFmpeg_output = ".flv";
                    txt_selectformat.setText("FLV");
                } else if (actionId == WMV) {
                    Log.e("", " == aac ==");
                    FFmpeg_output = ".wmv";
                    txt_selectformat.setText("WMV");
                } else if (actionId == MKV) {
                    Log.e("", " == aac ==");
                    FFmpeg_output = ".mkv";
                    txt_selectformat.setText("MKV");
                }

            }
        });

        starttext = (EditText) findViewById(R.id.starttext);
        endtext = (EditText) findViewById(R.id.endtext);


        // On Done, an empty start field is refilled from the left thumb with an alert. A value at
        // or beyond Video_EndingSecond is rejected; otherwise the left thumb moves. For a 125 s
        // clip, 125 is rejected and 124 is accepted.
        starttext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Log.e("", "Ending Time" + Video_EndingSecond);
                    String typed = starttext.getText().toString().trim();

                    if (typed.isEmpty()) {

                        int staL = videoSliceSeekBar.getLeftProgress() / 1000;
                        starttext.setText("" + staL);

                        new AlertDialog.Builder(VideoaudioConvert.this).setMessage("Enter the Start Time !")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();


                                    }
                                }).show();


                    } else {

                        int user_input = Integer.parseInt(starttext.getText().toString());
                        // Equality is rejected so the start stays strictly before the clip end.
                        // While Video_EndingSecond is still 0, every value is rejected.
                        if (user_input >= Video_EndingSecond) {

                            int staL = videoSliceSeekBar.getLeftProgress() / 1000;
                            starttext.setText("" + staL);

                            new AlertDialog.Builder(VideoaudioConvert.this)
                                    .setMessage(
                                            "Invalid Start Time .")
                                    .setPositiveButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    dialog.dismiss();


                                                }
                                            }).show();

                        } else {
                            // The left thumb lands at the typed value, so 5 becomes 5000 ms.
                            int final_left = user_input * 1000;

                            videoSliceSeekBar.setLeftProgress(final_left);
                        }

                    }
                    // The keyboard is hidden after every Done, whether the value was accepted or
                    // not.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Only the Done action is consumed; any other action returns false and gets
                    // the default editor handling.
                    handled = true;

                }
                return handled;
            }
        });


        // The end field refills from the right thumb when empty, and rejects 0 and values above
        // Video_EndingSecond. It does not check the value against the start field.
        endtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String typed = endtext.getText().toString().trim();

                    if (typed.isEmpty()) {

                        int staL = videoSliceSeekBar.getRightProgress() / 1000;
                        endtext.setText("" + staL);

                        new AlertDialog.Builder(VideoaudioConvert.this).setMessage("Enter the End Time !")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();


                                    }
                                }).show();


                    } else {

                        int user_input = Integer.parseInt(endtext.getText().toString());
                        if (user_input == 0) {

                            int staR = videoSliceSeekBar.getRightProgress() / 1000;
                            endtext.setText("" + staR);

                            new AlertDialog.Builder(VideoaudioConvert.this)
                                    .setMessage(
                                            "Invalid End Time .")
                                    .setPositiveButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    dialog.dismiss();


                                                }
                                            }).show();

                        } else if (user_input > Video_EndingSecond) {

                            int staR = videoSliceSeekBar.getRightProgress() / 1000;
                            endtext.setText("" + staR);

                            new AlertDialog.Builder(VideoaudioConvert.this)
                                    .setMessage("Invalid End Time .")
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    dialog.dismiss();


                                                }
                                            }).show();

                        } else {
                            Log.e("", "select " + user_input);


                            // As with the start field, 10 becomes 10000 ms. A value equal to
                            // Video_EndingSecond is accepted and puts the thumb at the clip end.
                            int final_right = user_input * 1000;

                            endtext.setText("" + user_input);
                            videoSliceSeekBar.setRightProgress(final_right);

                        }

                    }
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;

                }
                return handled;
            }
        });


    }

    private void initVideoView() {

        videoView.setVideoPath(videopath);

        try {
            // Requests position 200 ms; VideoView keeps a seek made before preparation and applies
            // it once the player is ready.
            videoView.seekTo(200);
        } catch (Exception e) {
        }

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(),
                        "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.pause();
                btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                plypush = false;
            }
        });
        // A touch on the video only pauses when playing, and returning true consumes every touch
        // event on the view.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (plypush) {
                    videoView.pause();
                    plypush = false;
                    btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                }

                return true;
            }
        });
        // The duration is known only after preparation, so the slice range, the full-length
        // initial selection and the play button's listener are all set up here; before this the
        // play button has no click handler from this code.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                videoSliceSeekBar
                        .setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                            @Override
                            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                                Log.e("", "Left " + leftThumb);
                                Log.e("", "Right " + rightThumb);

                                // Only dragging the left thumb seeks the video, so the preview
                                // shows the frame where the cut will start.
                                int selected = videoSliceSeekBar.getSelectedThumb();
                                if (selected == VideoSliceSeekBar.THUMB_LEFT) { // left
                                    videoView
                                            .seekTo(videoSliceSeekBar.getLeftProgress());
                                }
                                textViewLeft.setText(getTimeForTrackFormat(leftThumb,
                                        true));
                                textViewRight.setText(getTimeForTrackFormat(
                                        rightThumb, true));

                                startTime = getTimeForTrackFormat(leftThumb, true);

                                videoPlayerState.setStart(leftThumb);

                                endTime = getTimeForTrackFormat(rightThumb, true);

                                videoPlayerState.setStop(rightThumb);


                                startVTime = leftThumb;
                                endVTime = rightThumb;

                                try {
                                    // Integer division truncates to whole seconds, so 5999 ms
                                    // shows as 5.
                                    int staL = leftThumb / 1000;
                                    int staR = rightThumb / 1000;

                                    starttext.setText("" + staL);
                                    endtext.setText("" + staR);
                                } catch (Exception e2) {
                                }

                                // Video_EndingSecond is captured from the first callback's right
                                // thumb after onCreate reset firsttime_vid. For example, 125400 ms
                                // gives 125. Until that callback it stays 0.
                                if (firsttime_vid) {
                                    Video_EndingSecond = rightThumb / 1000;
                                    firsttime_vid = false;
                                }

                            }
                        });
                // Replaces the endTime computed at the end of initVideoView with the real duration
                // from the prepared player.
                endTime = getTimeForTrackFormat(mp.getDuration(), true);

                videoSliceSeekBar.setMaxValue(mp.getDuration());

                videoSliceSeekBar.setLeftProgress(0);
                videoSliceSeekBar.setRightProgress(mp.getDuration());
                videoSliceSeekBar.setProgressMinDiff(0);

                btnPlayVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // plypush flips the icon and the cover image, while performVideoViewClick
                        // checks isPlaying to decide between pausing and starting.
                        if (!plypush) {

                            ivScreen.setVisibility(View.GONE);
                            btnPlayVideo.setBackgroundResource(R.mipmap.r_pause);
                            plypush = true;

                        } else {
                            ivScreen.setVisibility(View.VISIBLE);
                            btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                            plypush = false;
                        }
                        performVideoViewClick();
                    }
                });

            }
        });

        // Runs before the player is prepared; onPrepared later overwrites endTime with the real
        // duration.
        endTime = getTimeForTrackFormat(videoView.getDuration(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    // Set Video Thumb
    public void ThumbVideo(Context c, String songPath) {

        String _ID = MediaStore.Video.Media._ID;
        String DATA = MediaStore.Video.Media.DATA;
        String[] proj = {DATA, _ID};

        String clause = DATA + "  like ?"; // match by file path
        // The path is wrapped in % wildcards, so any % or _ inside songPath also acts as a
        // wildcard.
        String[] args = {"%" + songPath + "%"};
        String sortorder = " " + _ID + " DESC"; // sort order

        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, clause,
                args, sortorder);
        int count = cursor.getCount();
        Log.e("", "count" + count);
        if (count > 0) {

            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                long videoId = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(
                        getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND,
                        null);
                Log.e("", "Bitmap" + b);
                ivScreen.setImageBitmap(b);

                cursor.moveToNext();
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For 3725000 ms: hours 1, minutes 2,
     * seconds 5, giving "01:02:05" with the flag and "1:2:05" without it. Seconds are always two
     * digits, and hours of 100 or more print in full.
     */
    public static String getTimeForTrackFormat(int timeInMills,
                                               boolean display2DigitsInMinsSection) {
        String finalTimerString = "";

        int hours = timeInMills / (1000 * 60 * 60);
        int minutes = (timeInMills % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((timeInMills % (1000 * 60 * 60)) % (1000 * 60) / 1000);


        if (display2DigitsInMinsSection) {
            finalTimerString += (hours < 10 ? "0" : "");
        }

        finalTimerString += hours + ":";
        finalTimerString += (display2DigitsInMinsSection ? (minutes < 10 ? "0"
                : "") : "")
                + minutes % 60 + ":";

        if (seconds < 10) {
            finalTimerString += "0" + seconds;
        } else {
            finalTimerString += seconds;
        }

        return finalTimerString;

    }

    /**
     * Playback always restarts from the left thumb rather than resuming. Starting also shows the
     * progress thumb and begins StateObserver's polling, and pausing unblocks the slice and
     * removes that thumb.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();
        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
                    .getLeftProgress());
            videoStateObserver.startVideoProgressObserving();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, runs the native export off the UI thread, then
     * registers and opens the result or shows a failure toast.
     */
    class ConvertTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(VideoaudioConvert.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Times are cut to whole seconds before subtracting. startVTime 12500 and endVTime
            // 40200 give "-ss 12" and "-t 28" (40 minus 12).
            String startime = "" + (startVTime / 1000);
            String duration = "" + (endVTime / 1000 - startVTime / 1000);
            String vcodec = "copy";
            String acodec = "copy";


            // AVI, MOV, MPG, MPEG and WMV re-encode video with libx264 and audio with mp2. Every
            // other target copies both streams, so the input codecs must be ones the target
            // container accepts.
            if (FFmpeg_output.equalsIgnoreCase(".avi") || (FFmpeg_output.equalsIgnoreCase(".mov"))) {
                acodec = "mp2";
                vcodec = "libx264";
            }

            if (FFmpeg_output.equalsIgnoreCase(".mpg") || (FFmpeg_output.equalsIgnoreCase(".mpeg"))) {
                acodec = "mp2";
                vcodec = "libx264";
            }

            if (FFmpeg_output.equalsIgnoreCase(".wmv")) {
                acodec = "mp2";
                vcodec = "libx264";

            }
            // -y overwrites an existing output. -ss placed before -i seeks in the input, and -t
            // limits the output length. -preset ultrafast only matters when libx264 is encoding.
            String[] args = {
                    "ffmpeg", "-y", "-ss", startime, "-t",
                    duration, "-i", videopath, "-vcodec",
                    vcodec, "-acodec",
                    acodec, "-preset", "ultrafast", Output
            };
            // The result is true only when the native call returns exactly 0.
            return export(args) == 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The dialog is dismissed first, so it closes on both the failure and the success
            // path.
            pd.dismiss();
            if (!result) {
                Toast.makeText(getApplicationContext(), "Conversion Failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // The new file is registered several ways in a row: a scan-file broadcast, a direct
            // MediaStore insert through scanMedia, a version-dependent broadcast, and a
            // MediaScannerConnection scan whose callback only logs.
            Intent intent2 = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent2.setData(Uri.fromFile(new File(Output)));
            sendBroadcast(intent2);

            scanMedia(Output);

            // From KitKat on, the scan-file broadcast is sent again; older versions instead get
            // ACTION_MEDIA_MOUNTED with the file's URI.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(Output));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(Output))));
            }

            MediaScannerConnection.scanFile(VideoaudioConvert.this,
                    new String[]{Output}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });


            // Passes the output path as "song" and the int 1 as "way" to the playback screen.
            Intent convert = new Intent(VideoaudioConvert.this, ConvertedVideoViewPlay.class);
            Bundle b = new Bundle();
            b.putString("song", Output);
            b.putInt("way", 1);
            convert.putExtras(b);
            startActivity(convert);

            finish();
            // System.exit(0) ends the whole process right after the hand-off, so no static or
            // instance state from this screen survives into the next one.
            System.exit(0);
        }
    }

    /**
     * A Handler created with the activity on the main thread. It polls playback every 50 ms, moves
     * the progress thumb, and pauses once the position reaches the right thumb.
     */
    private class StateObserver extends Handler {

        /**
         * Guards against starting a second message chain while one is already queued;
         * handleMessage clears it, so each tick allows exactly one reschedule.
         */
        private boolean alreadyStarted = false;

        /**
         * Posted with a delay to re-enter startVideoProgressObserving, which keeps the polling
         * loop going.
         */
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };


        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView
                    .getCurrentPosition());
            // Polling continues only while playing and before the right thumb. With the right
            // thumb at 30000 ms, a tick at 30010 ms pauses playback and resets the button.
            if (videoView.isPlaying()
                    && videoView.getCurrentPosition() < videoSliceSeekBar
                    .getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    plypush = false;
                    btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                }


                // Runs on every stop path, including when playback had already ended, so the slice
                // is always unblocked and the status thumb removed.
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
            }
        }
    }


    /**
     * Returns false, so touches are logged but not consumed and still reach the popup's own
     * handling.
     */
    View.OnTouchListener customPopUpTouchListenr = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("POPUP", "Touch false");
            return false;
        }

    };

    /**
     * Uses reflection to find PopupMenu's "mPopup" field and call setForceShowIcon(true) on it so
     * menu icons appear; any reflection failure is printed and the menu still shows without icons.
     * The chosen values "MP3" and "AAC" carry no leading dot, unlike the values set by the
     * quick-action listener.
     */
    void showPopupWindow(View v) {

        PopupMenu popup = new PopupMenu(VideoaudioConvert.this, v);
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.popup_filters, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.e("", " name of txt " + item.getTitle());

                if (item.getTitle().equals("MP3")) {
                    FFmpeg_output = "MP3";
                    txt_selectformat.setText(item.getTitle());
                } else {
                    if (item.getTitle().equals("AAC")) {
                        FFmpeg_output = "AAC";
                        txt_selectformat.setText(item.getTitle());
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Fills a MediaStore row for path: title from the name without extension, size from the file,
     * and MIME type from the extension through MimeTypeMap (for example "mp4" maps to
     * "video/mp4"). The audio flags mark it as a ringtone only. The name must contain a dot, which
     * every Output path does.
     */
    private void scanMedia(String path) {
        String filename = path.substring(path.lastIndexOf("/") + 1);
        String baseName = filename.substring(0, filename.lastIndexOf("."));

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);

        values.put(MediaStore.MediaColumns.TITLE, baseName);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(filename.substring(filename.lastIndexOf(".") + 1)));

        values.put(MediaStore.Audio.Media.ARTIST,
                getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // Picks the video table's content URI on external storage, which holds path. The delete
        // below then clears any row with the same DATA, so the insert does not leave a duplicate.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Log.e("", "=====Enter ====" + uri);
        // Replace any existing entry for this path
        getContentResolver().delete(

                uri,

                MediaStore.MediaColumns.DATA + "=?",

                new String[]{path});
        // Inserts through the application context's resolver, after the delete above has cleared
        // any row with the same DATA.
        this.getApplicationContext().getContentResolver()
                .insert(uri, values);
    }

    /**
     * The chosen image comes back through onActivityResult with PICK_PHOTO_CODE.
     */
    public void onPickPhoto(View view) {
        // Create intent for picking a photo from the gallery
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // If you call startActivityForResult() using an intent that no app can
        // handle, your app will crash.
        // So as long as the result is not null, it's safe to use the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Bring up gallery to select a photo
            startActivityForResult(intent, PICK_PHOTO_CODE);
        }
    }

    /**
     * Handles any result that carries data, without checking requestCode or resultCode. It
     * resolves the file path, stores it in the shared ArrayBundle.Meta_File_path, and shows the
     * picture upright in meta_img.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {

            Uri photoUri = data.getData();

            Log.e("", "File Path :"
                    + photoUri);
            Log.e("", "Final Image Path :"
                    + getRealPathFromURI(photoUri));

            String apath = getRealPathFromURI(photoUri);

            ArrayBundle.Meta_File_path = apath;

            meta_img.setImageBitmap(rotateBitmapOrientation(apath));

        }
    }

    /**
     * Reads the DATA column from the first row for contentUri; this only works for URIs whose
     * provider exposes that column. The managed cursor is closed by the activity, not here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Decodes the image twice: first bounds only, for the output size, then the full bitmap. It
     * reads the EXIF orientation and rotates by 90, 180 or 270 degrees about the center, so a
     * 4000x3000 photo tagged rotate-90 comes back 3000x4000.
     */
    public Bitmap rotateBitmapOrientation(String photoFilePath) {
        // Create and configure BitmapFactory
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap but fills outWidth and
        // outHeight, which later give the source size for createBitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFilePath, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bm = BitmapFactory.decodeFile(photoFilePath, opts);
        // Read EXIF Data
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photoFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = exif
                .getAttribute(ExifInterface.TAG_ORIENTATION);
        // A missing orientation tag counts as normal, which leaves rotationAngle at 0 and returns
        // an unrotated copy.
        int orientation = orientString != null ? Integer
                .parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            rotationAngle = 270;
        // Rotate Bitmap
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2,
                (float) bm.getHeight() / 2);
        // The filter flag asks for smoothing when the matrix transforms the pixels; with a
        // 0-degree matrix the result matches the decoded image.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bounds.outWidth,
                bounds.outHeight, matrix, true);
        return rotatedBitmap;
    }
}
