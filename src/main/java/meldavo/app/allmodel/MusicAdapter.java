/*
 * Supplies the music list rows for AndroidHomeConverter. getView binds each MusicData item's text
 * and album art and sends taps back to the activity. showPopupWindow and the static DeleteIntent
 * offer edit, share and delete for one file. The context and item list are static so that
 * DeleteIntent can use them, which means the most recently built adapter decides what DeleteIntent
 * works on. A confirmed delete removes the file, its MediaStore row and its list entry, then
 * refreshes the adapter held by ConFragementAudio.
 */
package meldavo.app.allmodel;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import meldavo.audiocutter.videocutter.meldavo.AndroidHomeConverter;
import meldavo.audiocutter.videocutter.meldavo.R;
import meldavo.videocon.officehive.fragemnt.ConFragementAudio;

public final class MusicAdapter extends BaseAdapter {
    ImageLoader imageLoader = null;

    /**
     * Shared by all instances and replaced by each constructor call; DeleteIntent and the menu
     * handlers cast it to AndroidHomeConverter.
     */
    static Context ctx;
    /**
     * Static for the same reason as ctx. The constructor fills it with a new copy of the caller's
     * items, so later changes to the caller's list are not seen here.
     */
    static ArrayList<MusicData> videoList;
    LayoutInflater inflater;

    public MusicAdapter(Context context, ArrayList<MusicData> videoDataList, ImageLoader imgloader) {
        ctx = context;
        imageLoader = imgloader;
        this.videoList = new ArrayList<MusicData>();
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
        // Ids are plain positions, so after a row is removed the same id refers to the next file.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // Child views are looked up only when a row is first inflated and are cached in the tag.
        // All the binding below runs on every call, because recycled rows carry another item's
        // text, image and listeners.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_music, null);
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
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, videoList.get(position).getAlbumid());

        // The recycled image is reset before loading so old art is not shown while the new image
        // loads. Decoded bitmaps are scaled to 150x150 and drawn with rounded corners of radius
        // 100.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new RoundedBitmapDisplayer(100))
                .postProcessor(new BitmapProcessor() {
                    public Bitmap process(Bitmap bmp) {
                        return Bitmap.createScaledBitmap(bmp, 150, 150, false);
                    }
                })
                .build();

        imageLoader.displayImage(albumArtUri.toString(), holder.img_thumbnail, options);
        // The selection button and the selection strip make the same call, passing the tapped view
        // together with this row's uri, path and position.
        holder.chkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                ((AndroidHomeConverter) ctx).openaudio(arg0, videoList.get(position).uri, videoList.get(position).Audiopath,position);

            }
        });
        holder.lnr_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                ((AndroidHomeConverter) ctx).openaudio(arg0, videoList.get(position).uri, videoList.get(position).Audiopath,position);

            }
        });

        // A tap anywhere else on the row passes only the file path, to CallAudio instead of
        // openaudio.
        holder.ll_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ((AndroidHomeConverter) ctx).CallAudio(videoList.get(position).Audiopath);


            }
        });

        return view;

    }


    public void showPopupWindow(View v, Uri muri, String audiopath, int position) {

        // Reflection looks for PopupMenu's private mPopup helper and calls setForceShowIcon(true)
        // on it so the items show their icons. If the field or method cannot be reached, the
        // exception is printed and the menu still opens, only without icons.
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
                // Items are matched by their visible title, so the titles in popup_menu must be
                // exactly Edit, Share and Delete. Any other item does nothing, because the
                // listener always returns true.
                if (item.getTitle().equals("Edit")) {
                    ((AndroidHomeConverter) ctx).callIntent(audiopath);
                } else if (item.getTitle().equals("Share")) {
                    ((AndroidHomeConverter) ctx).shareIntent(muri);
                } else if (item.getTitle().equals("Delete")){
                   // Only a confirmation dialog opens here; nothing is removed until its positive
                   // button is pressed.
                   DeleteIntent(audiopath, position);
                }
                return true;
            }
        });
        popup.show(); //showing popup menu
    }

    /**
     * Asks for confirmation before deleting. If the file no longer exists or cannot be deleted,
     * nothing is done, and the list is not updated either.
     */
    public static void DeleteIntent(final String audiopath, final int pos) {

        new AlertDialog.Builder(ctx)
                .setMessage("Are you sure you want to delete this file ?")
                .setPositiveButton(
                        "Delete",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {


                                // The file is deleted first. The MediaStore row and the list entry
                                // are changed only when the file existed and delete() returned
                                // true.
                                File f = new File(audiopath);
                                if (f.exists() && f.delete()) {
                                    try {
                                        // getContentUriForPath chooses the internal or external
                                        // audio table from the path, and the DATA=? selection
                                        // limits the delete to rows that store exactly this path.
                                        Uri uri = MediaStore.Audio.Media
                                                .getContentUriForPath(audiopath);
                                        ctx.getContentResolver().delete(
                                                uri,
                                                MediaStore.MediaColumns.DATA + "=?",
                                                new String[]{audiopath});

                                        // remove(pos) moves later rows up: deleting index 2 from
                                        // five items leaves four, and the old index 3 becomes 2.
                                        // pos must therefore still refer to the same file when the
                                        // dialog is confirmed.
                                        videoList.remove(pos);
                                        ConFragementAudio.videoListAdapter
                                                .notifyDataSetChanged();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        })
                .setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog. setCancelable(true) also lets the
                            // back key close it with the same result.
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // cancelled
                            }
                        }).setCancelable(true).show();
    }

    /**
     * Holds the child views found once per inflated row and is stored as that row's tag.
     */
    public class ViewHolder {
        TextView videoName, fileduration, filesize;
        ImageView img_thumbnail;
        LinearLayout ll_background, lnr_selection;
        ImageButton chkbox;
    }

}
