/*
 * Builds video rows for AndroidHomeConverter from a copy of RingtoneData items. Each row shows a
 * thumbnail loaded from the item's URI. Taps on the selection button or strip go to open_video,
 * and other taps go to ViewPlay. showPopupWindow sends Edit and Share to the activity, and Delete
 * goes to the static DeleteIntent. DeleteIntent removes the file, then its content row and the
 * list entry, and refreshes ConFragmentVideo's adapter. It reads the static context and list that
 * the most recent constructor call set.
 */
package meldavo.app.allmodel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import meldavo.audiocutter.videocutter.meldavo.AndroidHomeConverter;
import meldavo.audiocutter.videocutter.meldavo.R;
import meldavo.videocon.officehive.fragemnt.ConFragmentVideo;

/**
 * Lists videos with thumbnails, a selection button and an edit/share/delete popup. Every action is
 * forwarded to the hosting AndroidHomeConverter.
 */
public final class VideoAdapter extends BaseAdapter {
    ImageLoader imageLoader = null;

    /**
     * Static so the static DeleteIntent can use it; each new adapter replaces the value for every
     * instance.
     */
    static Context ctx;
    /**
     * Replaced by each constructor call with a fresh copy of the caller's items. DeleteIntent
     * removes entries from this list directly.
     */
    static ArrayList<RingtoneData> videoList;
    LayoutInflater inflater;

    public VideoAdapter(Context context, ArrayList<RingtoneData> videoDataList, ImageLoader imgloader) {
        ctx = context;
        imageLoader = imgloader;
        this.videoList = new ArrayList<>();
        this.videoList.addAll(videoDataList);
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public VideoData getItem(int position) {
        this.videoList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they name slots and do not stay attached to a particular
        // video.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // Child views are looked up only for a newly inflated row and then cached in its tag.
        // Text, thumbnail and listeners are set again on every call, because a recycled row still
        // holds a different item's state.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_video, null);
            holder.videoName = (TextView) view.findViewById(R.id.tv_videoName);
            holder.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            holder.ll_background = (LinearLayout) view.findViewById(R.id.ll_background);
            holder.chkbox = (ImageButton) view.findViewById(R.id.chkbox);
            holder.lnr_selection = (LinearLayout) view.findViewById(R.id.lnr_selection);
            holder.fileduration = (TextView) view.findViewById(R.id.fileduration);
            holder.filesize = (TextView) view.findViewById(R.id.filesize);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.videoName.setText(videoList.get(position).getAudioName());
        holder.fileduration.setText("Time : " + videoList.get(position).getDuration());
        holder.filesize.setText("Size : " + videoList.get(position).getSize());
        // SimpleBitmapDisplayer draws the thumbnail square, with no rounding. Every decoded frame
        // is still scaled to 150x150, and the recycled image is cleared before each load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .postProcessor(new BitmapProcessor() {
                    public Bitmap process(Bitmap bmp) {
                        return Bitmap.createScaledBitmap(bmp, 150, 150, false);
                    }
                })
                .build();

        // The thumbnail is loaded straight from the item's own URI, so getURI must not return null
        // or toString throws before the loader is reached.
        imageLoader.displayImage(videoList.get(position).getURI().toString(), holder.img_thumbnail, options);

        // The button and the strip both call open_video with the tapped view and this row's uri,
        // path and position.
        holder.chkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                ((AndroidHomeConverter) ctx).open_video(arg0, videoList.get(position).uri, videoList.get(position).Audiopath, position);

            }
        });

        holder.lnr_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                ((AndroidHomeConverter) ctx).open_video(arg0, videoList.get(position).uri, videoList.get(position).Audiopath, position);

            }
        });
        // A tap on the rest of the row passes only the path, to ViewPlay.
        holder.ll_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AndroidHomeConverter) ctx).ViewPlay(videoList.get(position).Audiopath);

            }
        });

        return view;

    }


    public void showPopupWindow(View v, Uri muri, String audiopath, int position) {

        // Reflection reaches PopupMenu's private mPopup helper and calls setForceShowIcon(true) so
        // item icons are drawn. Any failure is printed and the menu opens without icons.
        PopupMenu popup = new PopupMenu(ctx, v);
        // Force the popup menu to show its item icons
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
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Dispatch compares the item's display title with Edit, Share and Delete. A title
                // that matches none of them is still reported as handled by returning true.
                if (item.getTitle().equals("Edit")) {
                    ((AndroidHomeConverter) ctx).callIntent(audiopath);
                } else if (item.getTitle().equals("Share")) {
                    ((AndroidHomeConverter) ctx).shareIntent(muri);
                } else if (item.getTitle().equals("Delete")){
                   // muri goes into the dialog so the content row can be removed from the same URI
                   // the row was built from.
                   DeleteIntent(audiopath, position, muri);
                }
                return true;
            }
        });
        popup.show(); //showing popup menu
    }


    /**
     * Asks for confirmation before deleting. If the file no longer exists or cannot be deleted,
     * nothing is done.
     */
    public static void DeleteIntent(final String audiopath, final int pos, final  Uri muri) {

        new AlertDialog.Builder(ctx)
                .setMessage("Are you sure you want to delete this file ?")
                .setPositiveButton(
                        "Delete",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {


                                // The content row and list entry are changed only after the file
                                // existed and delete() returned true.
                                File f = new File(audiopath);
                                if (f.exists() && f.delete()) {
                                    try {
                                        // The selection _data=? limits the delete on muri to rows
                                        // whose stored path equals audiopath.
                                        ctx.getContentResolver().delete(
                                                muri,
                                                "_data=?",
                                                new String[]{audiopath});

                                        // Later rows move down one index; removing index 1 of
                                        // three leaves two, and the old index 2 becomes 1. pos has
                                        // to match the file that was just deleted.
                                        videoList.remove(pos);
                                        ConFragmentVideo.videoListAdapter
                                                .notifyDataSetChanged();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        })
                .setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            // The dialog closes itself; cancelling, including with the back key
                            // because it is cancelable, leaves the file and the list untouched.
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // cancelled
                            }
                        }).setCancelable(true).show();
    }

    /**
     * Cached child views for one inflated row, kept as its tag.
     */
    public class ViewHolder {
        TextView videoName, fileduration, filesize;
        ImageView img_thumbnail;
        LinearLayout ll_background, lnr_selection;
        ImageButton chkbox;
    }

}
