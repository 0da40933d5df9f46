/*
 * Trims a section of one media file and turns it into an audio file with ffmpeg. onCreate reads
 * the "videopath" extra, wires the preview VideoView, the two-thumb slice seek bar, the start/end
 * second fields and the format menu. Once the video is prepared, the seek-bar listener copies the
 * thumb positions into startVTime and endVTime. ConvertTask reads those in whole seconds to build
 * the ffmpeg arguments, registers the result in MediaStore, then opens AudioViewPlay. While the
 * preview plays, StateObserver polls every 50 ms to move the progress thumb and pauses at the
 * right thumb.
 */
package meldavo.audiocutter.videocutter.meldavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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
 * The activity's fields are shared by its listeners, ConvertTask and StateObserver, all of which
 * read and write them on the main thread. doInBackground is the one exception: it reads
 * startVTime, endVTime, FFmpeg_output, videopath and Output from the worker thread.
 */
public class ConvertedAudioConvert extends Activity
{
    AdView adView;
    ImageView ivScreen;
    Bitmap myBitmap;
    /**
     * startTime and endTime hold display strings such as "00:01:05". The ffmpeg arguments are
     * built from startVTime and endVTime instead.
     */
    String startTime = "00", endTime;
    ImageButton btn_back, btn_convert;
    /**
     * FFmpeg_output holds the chosen extension, starting at ".mp3". Output is the destination
     * path, built each time convert is tapped.
     */
    String videopath, Output, FFmpeg_output, Output_EXT, FF_Album, FF_Artist, FF_FilePath, FF_Title, FF_Genere, FF_Year;
    String Bitrate_3, Bitrate_2, Bitrate_1, CBR, VBR;
    int duration = 0;
    TextView tvStartVideo, tvEndVideo;
    /**
     * Slice bounds in milliseconds, copied from the seek-bar thumbs on every change. Both stay 0
     * until the first SeekBarValueChanged call after the video is prepared.
     */
    int startVTime, endVTime;
    String FFMpeg_metadata = "0";
    Handler handler = new Handler();
    boolean isPlay = false;
    /**
     * plypush is true while the play button shows its pause icon. The button click, the touch
     * handler, completion and StateObserver's stop path all reset it.
     */
    boolean plypush = false;
    VideoSliceSeekBar seek_bar;
    EditText starttext, endtext;
    int Selection;
    RelativeLayout rev_bitrate;
    LinearLayout rev_format;
    TextView txt_filename, toolbar_title;
    ImageButton btnPlayVideo;
    private AnimationDrawable Anim;
    Bundle b;
    QuickAction quickActionFormat;
    ProgressDialog pd = null;
    private PopupWindow pwindo;
    /**
     * These ids serve as action ids for quickActionFormat entries, and onItemClick maps each one
     * to an extension and label.
     */
    private static final int MP3 = 1;
    private static final int WAV = 2;
    private static final int FLAC = 3;
    private static final int AAC = 4;
    private static final int M4A = 5;
    private static final int WMA = 6;
    private static final int OPUS = 7;
    private static final int AIFF = 8;
    private static final int OGG = 9;
    TextView mark_start, mark_end, txt_selectformat;

    public static final int PICK_PHOTO_CODE = 1046;
    VideoView videoView;
    ImageView meta_img;
    private TextView textViewLeft;
    private TextView textViewRight;
    /**
     * The video end in whole seconds, taken from the right thumb on the first seek-bar callback.
     * It is the upper bound checked by both text fields and stays 0 until that callback runs.
     */
    int Video_EndingSecond;
    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it back to true so
     * each new screen captures Video_EndingSecond again.
     */
    public static boolean firsttime_vid = true;
    LinearLayout lnr_pop, lnr_popkbps;
    private VideoPlayerState videoPlayerState = new VideoPlayerState();
    private StateObserver videoStateObserver = new StateObserver();
    /**
     * Returning false leaves the touch unconsumed, so the touched view still handles it normally.
     */
    View.OnTouchListener customPopUpTouchListenr = new View.OnTouchListener() {

        public boolean onTouch(View arg0, MotionEvent arg1) {
            Log.d("POPUP", "Touch false");
            return false;
        }
    };

    /**
     * Views are looked up before initVideoView runs because its listeners use them. A missing
     * "videopath" extra leaves videopath null, and the substring call on it below then throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audioconvert);
        ActionItem MP3Item = new ActionItem(MP3, "MP3", null);
        // Reset here because the static flag may still be false from an earlier instance of this
        // screen.
        firsttime_vid = true;
        quickActionFormat = new QuickAction(this, QuickAction.VERTICAL);
        quickActionFormat.addActionItem(MP3Item);
        b = getIntent().getExtras();
        Selection = 1;
        if (b != null) {
            videopath = b.getString("videopath");
            Log.e("", "=== videopath" + videopath);
            videoPlayerState.setFilename(videopath);
        }
        seek_bar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        videoView = (VideoView) findViewById(R.id.videoView);
        ivScreen = (ImageView) findViewById(R.id.ivScreen);
        meta_img = (ImageView) findViewById(R.id.meta_img);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        btnPlayVideo = (ImageButton) findViewById(R.id.btnPlayVideo);
        textViewLeft = (TextView) findViewById(R.id.left_pointer);
        textViewRight = (TextView) findViewById(R.id.right_pointer);
        String filename = videopath.substring(videopath.lastIndexOf("/") + 1);
        filename.substring(0, filename.lastIndexOf("."));
        rev_format = (LinearLayout) findViewById(R.id.rev_format);
        txt_filename = (TextView) findViewById(R.id.txt_filename);
        adView = (AdView) findViewById(R.id.adView);
        // The ad request is tagged for child-directed treatment.
        adView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
        File fs = new File(videopath);
        txt_filename.setText(fs.getName());

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mark_start = (TextView) findViewById(R.id.mark_start);
        mark_end = (TextView) findViewById(R.id.mark_end);
        txt_selectformat = (TextView) findViewById(R.id.txt_selectformat);
        txt_selectformat.setText("MP3");
        // starttext and endtext are assigned later in onCreate. The seek-bar callback that writes
        // to them is installed only in onPrepared, and its writes are wrapped in a try block.
        initVideoView();

        // Matches the "MP3" label set on txt_selectformat above.
        FFmpeg_output = ".mp3";

        btn_convert = (ImageButton) findViewById(R.id.btn_convert);
        btn_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Stops the preview before converting and puts the play icon back, keeping plypush
                // in step with the player.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                    plypush = false;
                }
                try {
                    String filename = videopath.substring(videopath.lastIndexOf("/") + 1);
                    String baseName = filename.substring(0, filename.lastIndexOf("."));
                    // Name pattern: <folder_name>/Audio/<source base name><current millis>.mp3, so
                    // repeated conversions of one source get distinct files. Any exception here is
                    // swallowed and Output keeps its previous value.
                    Output = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name) + "/Audio/" + baseName + System.currentTimeMillis() + ".mp3";
                    Log.e("", "Output File" + Output);
                    Log.e("", "Output Format" + FFmpeg_output);
                } catch (Exception e) {
                }

                // The task reads startVTime, endVTime, Output and FFmpeg_output as they stand at
                // this moment. A new tap starts another task with a fresh Output name.
                new ConvertTask().execute();

            }
        });


        // A failed album-art lookup, for example a null cursor, is ignored and leaves ivScreen
        // unchanged.
        try
        {
            ThumbVideo(getApplicationContext(), videopath);
        } catch (Exception e) {
        }
        // The format menu is anchored at the tapped row.
        rev_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                quickActionFormat.show(arg0);
            }
        });
        quickActionFormat.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            // Each id sets both the extension used by ConvertTask and the visible label. An id not
            // listed here leaves the current choice unchanged.
            public void onItemClick(QuickAction source, int pos, int actionId) {
                quickActionFormat.getActionItem(pos);
                if (actionId == MP3) {
                    FFmpeg_output = ".mp3";
                    txt_selectformat.setText("MP3");
                }
                else if (actionId == WAV) {
                    FFmpeg_output = ".wav";
                    txt_selectformat.setText("WAV");
                }
                else if (actionId == FLAC) {
                    FFmpeg_output = ".flac";
                    txt_selectformat.setText("FLAC");
                }
                else if (actionId == AAC) {
                    FFmpeg_output = ".aac";
                    txt_selectformat.setText("AAC");
                }
                else if (actionId == M4A) {
                    FFmpeg_output = ".m4a";
                    txt_selectformat.setText("M4A");
                }
                else if (actionId == WMA) {
                    FFmpeg_output = ".wma";
                    txt_selectformat.setText("WMA");
                }
                else if (actionId == OPUS) {
                    FFmpeg_output = ".opus";
                    txt_selectformat.setText("OPUS");
                }
                else if (actionId == AIFF) {
                    FFmpeg_output = ".aiff";
                    txt_selectformat.setText("AIFF");
                }
                else if (actionId == OGG) {
                    FFmpeg_output = ".ogg";
                    txt_selectformat.setText("OGG");
                }

            }
        });


        starttext = (EditText) findViewById(R.id.starttext);
        endtext = (EditText) findViewById(R.id.endtext);

        starttext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Done on the start field is checked in three steps. An empty field is restored
                // from the left thumb and alerts the user. A value at or past Video_EndingSecond
                // is restored and rejected. Anything else moves the left thumb. With a 60-second
                // video, 59 is accepted and 60 is rejected. Text that is not a whole number makes
                // Integer.parseInt throw NumberFormatException, which this handler does not catch.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e("", "Ending Time" + Video_EndingSecond);
                    String typed = starttext.getText().toString().trim();
                    if (typed.isEmpty()) {
                        // Restores the field from the slider so the two agree. Milliseconds become
                        // whole seconds by truncation, so 12,500 becomes 12.
                        int staL = seek_bar.getLeftProgress() / 1000;
                        starttext.setText("" + staL);
                        new AlertDialog.Builder(ConvertedAudioConvert.this)
                                .setMessage("Enter the Start Time !")
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();

                    } else {
                        int user_input = Integer.parseInt(starttext.getText().toString());

                        // Video_EndingSecond is 0 until the first seek-bar callback, so before the
                        // video is prepared every non-negative start value takes this branch.
                        if (user_input >= Video_EndingSecond) {
                            int staL = seek_bar.getLeftProgress() / 1000;
                            starttext.setText("" + staL);

                            new AlertDialog.Builder(ConvertedAudioConvert.this)
                                    .setMessage("Sorry .....")
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();

                        } else {

                            // The thumb is placed at the typed value: entering 12 sets the left
                            // thumb to 12,000 ms.
                            int final_left = user_input * 1000;
                            Log.e("", "===User input" + final_left);

                            seek_bar.setLeftProgress(final_left);
                        }
                    }
                    // The keyboard is hidden on every Done. Returning true marks the action as
                    // consumed so the IME's default Done handling does not run.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }

        });

        endtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The end field follows the same pattern with a different bound. Zero is rejected,
                // and so is anything above Video_EndingSecond, while a value equal to it is
                // accepted. With a 60-second video, 60 is accepted and 61 is rejected.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String typed = endtext.getText().toString().trim();
                    if (typed.isEmpty()) {
                        int staL = seek_bar.getRightProgress() / 1000;
                        endtext.setText("" + staL);
                        new AlertDialog.Builder(ConvertedAudioConvert.this)
                                .setMessage("Enter the End Time !")
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();

                    } else {
                        int user_input = Integer.parseInt(endtext.getText().toString());
                        if (user_input == 0) {
                            // Restores the field from the right thumb, truncated to whole seconds,
                            // just as the empty-field case does.
                            int staR = seek_bar.getRightProgress() / 1000;
                            endtext.setText("" + staR);
                            new AlertDialog.Builder(ConvertedAudioConvert.this)
                                    .setMessage("Sorry .....")
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                        } else if (user_input > Video_EndingSecond) {
                            int staR = seek_bar.getRightProgress() / 1000;
                            endtext.setText("" + staR);
                            new AlertDialog.Builder(ConvertedAudioConvert.this)
                                    .setMessage("Sorry .....")
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                        } else {
                            Log.e("", "select " + user_input);

                            // As with the start field, the thumb lands at the typed value: entering
                            // 30 sets the right thumb to 30,000 ms.
                            int final_right = user_input * 1000;
                            // Writes back the parsed number, so an entry like "007" shows as "7".
                            endtext.setText("" + user_input);

                            seek_bar.setRightProgress(final_right);
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }

        });

    }


    /**
     * Points the VideoView at the source and installs the error, completion, touch and prepared
     * listeners. The seek bar and play button only come alive in onPrepared, once the duration is
     * known.
     */
    private void initVideoView()
    {
        videoView.setVideoPath(videopath);
        try
        {
            // Any exception from this early seek is ignored, and setup continues.
            videoView.seekTo(200);
        } catch (Exception e)
        {
        }
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true reports the error as handled, so MediaPlayer does not go on to
                // call the completion listener.
                Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback reaches the end, the button goes back to play and plypush is
                // cleared, matching the state StateObserver leaves on its stop path.
                videoView.pause();
                btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                plypush = false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch pauses only when playback was started from the button. Returning true
                // consumes every touch on the video.
                if (plypush) {
                    videoView.pause();
                    plypush = false;
                    btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                }
                return true;
            }

        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video is sought only while the left thumb is being dragged, so the preview
                // frame follows the slice start and not the end. Both thumbs are mirrored into the
                // labels, the text fields, videoPlayerState and startVTime/endVTime, all from the
                // same millisecond values.
                seek_bar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                        Log.e("", "Left "+leftThumb);
                        Log.e("", "Right "+rightThumb);
                        int selected = seek_bar.getSelectedThumb();
                        if (selected == VideoSliceSeekBar.THUMB_LEFT) {
                            videoView.seekTo(seek_bar.getLeftProgress());
                        }
                        textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                        textViewRight.setText(getTimeForTrackFormat(rightThumb, true));
                        startTime = getTimeForTrackFormat(leftThumb, true);
                        videoPlayerState.setStart(leftThumb);
                        endTime = getTimeForTrackFormat(rightThumb, true);
                        videoPlayerState.setStop(rightThumb);
                        startVTime = leftThumb;
                        endVTime = rightThumb;

                        try
                        {
                            // The text fields show whole seconds by truncation, so a left thumb at
                            // 12,999 ms shows 12.
                            int staL = leftThumb / 1000;
                            int staR = rightThumb / 1000;
                            starttext.setText("" + staL);
                            endtext.setText("" + staR);
                        }
                        catch (Exception e)
                        {
                        }

                        // The right thumb from the first callback after onCreate is taken as the
                        // video length. For example, 95,400 ms gives a Video_EndingSecond of 95.
                        if (firsttime_vid) {
                            Video_EndingSecond = rightThumb / 1000;
                            firsttime_vid = false;
                        }

                    }
                });

                // The slider range is the whole clip in milliseconds, with both thumbs starting at
                // its two ends. A minimum gap of 0 is allowed, and a zero gap gives ffmpeg a "-t
                // 0" duration.
                endTime = getTimeForTrackFormat(mp.getDuration(), true);
                seek_bar.setMaxValue(mp.getDuration());
                seek_bar.setLeftProgress(0);
                seek_bar.setRightProgress(mp.getDuration());
                seek_bar.setProgressMinDiff(0);

                // This click only flips the icon and plypush. performVideoViewClick then pauses or
                // starts the player based on isPlaying.
                btnPlayVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!plypush) {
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
        endTime = getTimeForTrackFormat(videoView.getDuration(), true);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }
    /**
     * Looks up MediaStore audio rows whose DATA contains songPath, newest _ID first. The album id
     * of the first row becomes an albumart content URI shown in ivScreen. When no row matches,
     * moveToFirst is false and nothing changes. managedQuery ties the cursor to this activity's
     * lifecycle.
     */
    public void ThumbVideo(Context c, String songPath)
    {
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID

        };
        Cursor cursor = managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                MediaStore.Audio.Media.DATA + "  like ?",
                new String[]{"%" + songPath + "%"},
                MediaStore.Audio.Media._ID + " DESC");
        int count = cursor.getCount();
        Log.e("", "count" + count);
        if (cursor.moveToFirst())
        {
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            Log.e("", "Bitmap" + b);

            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

            ivScreen.setImageURI(albumArtUri);

        }
    }

    /**
     * Formats milliseconds as hours:minutes:seconds. Hours and minutes are zero-padded only when
     * the flag is set, while seconds are always padded. For 3,725,000 ms, hour is 1, minutes is 62
     * and seconds is 5, giving "01:02:05", or "1:2:05" without the flag.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        String result = "";

        int hour = timeInMills/(1000 * 60 * 60);

        int minutes   = timeInMills / (1000 * 60);
        // Seconds are taken from total minutes, not from hours, so for non-negative input they
        // stay between 0 and 59. The minute field shows minutes % 60.
        int seconds   = (timeInMills - (minutes * 60 * 1000) ) / 1000;

        result += display2DigitsInMinsSection
                ? (hour < 10 ? "0" : "")
                : "";
        result += hour+":";
        result += display2DigitsInMinsSection
                ? (minutes % 60 < 10 ? "0" : "")
                : "";
        result += (minutes % 60) + ":";
        if (seconds < 10) result += "0" + seconds;
        else result += seconds;

        return result;
    }

    /**
     * Pausing unblocks the slice and removes the playing-position thumb. Each start through this
     * method first seeks to the left thumb, so playback restarts at the slice start rather than
     * where it paused. StateObserver then tracks progress up to the right thumb.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            seek_bar.setSliceBlocked(false);
            seek_bar.removeVideoStatusThumb();
        } else {
            videoView.seekTo(seek_bar.getLeftProgress());
            videoView.start();


            seek_bar.videoPlayingProgress(seek_bar.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();
        }
    }


    /**
     * Builds the popup_filters menu and uses reflection to reach PopupMenu's "mPopup" helper and
     * call setForceShowIcon(true). Any reflection failure is printed and the menu is shown without
     * forced icons. Choosing an item stores "MP3" or "AAC" without a leading dot.
     */
    void showPopupWindow(View anchorView) {
        PopupMenu popup = new PopupMenu(ConvertedAudioConvert.this, anchorView);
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

        popup.getMenuInflater().inflate(R.menu.popup_filters,
                popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Log.e("", " name of txt " + item.getTitle());
                if (item.getTitle().equals("MP3")) {
                    FFmpeg_output = "MP3";
                    txt_selectformat.setText(item.getTitle());
                } else if (item.getTitle().equals("AAC")) {
                    FFmpeg_output = "AAC";
                    txt_selectformat.setText(item.getTitle());
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Registers the finished file in MediaStore. The MIME type comes from the extension, and any
     * extension not listed here keeps "audio/mpeg". The title is the file name without its
     * extension, so "clip12345.mp3" is titled "clip12345". The artist is the app name. The row is
     * flagged as a ringtone, not as notification, alarm or music.
     */
    private void scanMedia(String path) {
        String mimeType = "audio/mpeg";
        if (path.endsWith(".m4a")) {
            Log.e("", "Select M4A");
            mimeType = "audio/mp4a-latm";
        } else if (path.endsWith(".mp3")) {
            Log.e("", "Select MP3");
            mimeType = "audio/mpeg";
        } else if (path.endsWith(".aac")) {
            Log.e("", "Select AAC");
            mimeType = "audio/aac";
        } else if (path.endsWith(".ogg")) {
            Log.e("", "Select OGG");
            mimeType = "audio/ogg";
        }

        String filename = path.substring(path.lastIndexOf("/") + 1);
        String baseName = filename.substring(0, filename.lastIndexOf("."));

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, baseName);
        // The size is read from disk after ffmpeg has finished, so it reflects the written output.
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(android.provider.MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        // Any existing row with the same DATA path is deleted before the insert, so converting
        // again to the same path leaves a single row.
        getContentResolver().delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        getApplicationContext().getContentResolver().insert(uri, values);
        Log.e("", "===== ** new uri ===="
                + uri);
    }


    /**
     * The gallery picker is started only if some installed activity can handle ACTION_PICK on
     * images. Otherwise the tap does nothing.
     */
    public void onPickPhoto(View view) {
        // Create intent for picking a photo from the gallery
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Bring up gallery to select a photo
            startActivityForResult(intent, PICK_PHOTO_CODE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is treated as a picked photo. Its file path is stored in
        // the static ArrayBundle.Meta_File_path and shown upright in meta_img.
        if (data != null) {
            Uri photoUri = data.getData();
            Log.e("", "File Path :" + photoUri);
            Log.e("", "Final Image Path :" + getRealPathFromURI(photoUri));
            String apath = getRealPathFromURI(photoUri);
            ArrayBundle.Meta_File_path = apath;
            meta_img.setImageBitmap(rotateBitmapOrientation(apath));
        }
    }

    /**
     * Resolves a content URI to a file path through its DATA column. MediaStore.Audio.Media.DATA
     * names the shared "_data" column, so the same query is made for image URIs. An empty cursor
     * makes moveToFirst return false, and getString then throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The first decode only fills outWidth and outHeight, while the second loads the pixels. The
     * EXIF ROTATE_90, 180 and 270 tags map to those angles, and any other tag or a missing tag
     * gives 0. The matrix rotates about the bitmap's centre, and createBitmap returns the rotated
     * size, so a 4000x3000 image tagged ROTATE_90 comes back 3000x4000.
     */
    public Bitmap rotateBitmapOrientation(String photoFilePath) {
        // Create and configure BitmapFactory
        BitmapFactory.Options bounds = new BitmapFactory.Options();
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
        int orientation = orientString != null ? Integer
                .parseInt(orientString)
                : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
        }
        // Rotate Bitmap
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2,
                (float) bm.getHeight() / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0,
                bounds.outWidth, bounds.outHeight, matrix,
                true);
        return rotatedBitmap;
    }
    /**
     * Runs ffmpeg off the main thread behind a non-cancelable dialog, then registers and
     * opens the result.
     */
    class ConvertTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            // The dialog is kept in the pd field so onPostExecute can dismiss it.
            pd = new ProgressDialog(ConvertedAudioConvert.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Each bound is truncated to whole seconds before subtracting. A slice from 12,700 ms
            // to 45,200 ms becomes "-ss 12" and "-t 33".
            String startime = "" + (startVTime / 1000);
            String duration = "" + ((endVTime / 1000) - (startVTime / 1000));
            String cu = "mp3";
            // Every set puts -ss and -t after -i, so ffmpeg applies them to the output. It trims
            // from the decoded input rather than seeking the input.
            String[] args;
            // FFmpeg_output only chooses the argument set here; the file name in Output was
            // already fixed with a ".mp3" extension when convert was tapped.
            if (FFmpeg_output.equalsIgnoreCase(".opus"))
            {
                // For opus, aiff and ogg the container is forced with -f instead of encoding to
                // MP3. -y overwrites an existing Output without asking.
                args = new String[]{"ffmpeg", "-y", "-i", videopath, "-f", "wav", "-strict", "experimental", "-ss", startime, "-t", duration, Output};
            }
            else if (FFmpeg_output.equalsIgnoreCase(".aiff"))
            {
                args = new String[]{"ffmpeg", "-y", "-i", videopath, "-f", "aiff", "-strict", "experimental", "-ss", startime, "-t", duration, Output};
            }
            else if (FFmpeg_output.equalsIgnoreCase(".ogg"))
            {
                args = new String[]{"ffmpeg", "-y", "-i", videopath, "-f", "ogg", "-strict", "experimental", "-ss", startime, "-t", duration, Output};
            }
            else
            {
                // Default branch: the audio stream is encoded to MP3 ("-acodec mp3").
                // The dotless "MP3"/"AAC" values set by showPopupWindow also land here, as do
                // ".mp3", ".wav", ".flac", ".aac", ".m4a" and ".wma".
                args = new String[]{"ffmpeg", "-y", "-i", videopath, "-acodec", cu, "-strict", "experimental", "-ss", startime, "-t", duration, Output};
            }
            // Each argument is logged on its own line.
            for (int i = 0; i < args.length; i++)
            {
                Log.e("", "" + args[i]);
            }

            // An export return value of 0 counts as success, and any other value as failure.
            return VideoaudioConvert.export(args) == 0;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The dialog is dismissed first, on both the failure and the success path.
            pd.dismiss();
            if (!result) {
                Toast.makeText(getApplicationContext(), "Conversion Failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // The output is announced to the media scanner, and scanMedia writes its own
            // MediaStore row. Then one more broadcast goes out, chosen by SDK level. From API 19
            // up it is another scan request, and below that it is ACTION_MEDIA_MOUNTED for the
            // file's URI.
            Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent2.setData(Uri.fromFile(new File(Output)));
            sendBroadcast(intent2);
            scanMedia(Output);
            if (Build.VERSION.SDK_INT >= 19) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(Output));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri
                        .fromFile(new File(
                                Output))));

            }
            // AudioViewPlay receives the output path as "song" and the value 1 as "way". This
            // activity then finishes, and System.exit(0) ends the process.
            Intent convert = new Intent(ConvertedAudioConvert.this, AudioViewPlay.class);
            Bundle b = new Bundle();
            b.putString("song", Output);
            b.putInt("way",1);
            convert.putExtras(b);
            startActivity(convert);
            finish();
            System.exit(0);
        }
    }
    /**
     * A Handler created with the activity, so its messages run on the main thread and can touch
     * views. alreadyStarted folds repeated start requests into one pending message.
     */
    private class StateObserver extends Handler {

        private boolean alreadyStarted = false;

        /**
         * The delayed runnable re-enters through startVideoProgressObserving, so each loop step
         * still passes the alreadyStarted guard.
         */
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!(alreadyStarted)) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared before the work so the postDelayed step below can arm the next
            // round.
            alreadyStarted = false;

            seek_bar.videoPlayingProgress(videoView.getCurrentPosition());

            // Polling goes on every 50 ms while the video plays and stays before the right thumb.
            // With the right thumb at 30,000, a position of 29,980 schedules another check, while
            // 30,010 takes the stop path.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seek_bar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                // Pauses only if the player is still running, since the user may already have
                // paused it. In either case the slice is unblocked and the playing-position thumb
                // removed.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    plypush = false;
                    btnPlayVideo.setBackgroundResource(R.mipmap.r_play);
                }
                seek_bar.setSliceBlocked(false);
                seek_bar.removeVideoStatusThumb();
            }
        }
    }

}
