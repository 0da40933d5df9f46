/*
 * Builds the rows of an audio list for ConvertedSelectAudio from a private copy of the AudioData
 * items. Each getView call reuses or inflates a row, fills in the name, duration and size, and
 * asks the shared ImageLoader to load the album's artwork. Tapping a row sends only its position
 * to the activity, so the activity must read positions against the same item order the adapter was
 * given.
 */
package meldavo.app.allmodel;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

import meldavo.audiocutter.videocutter.meldavo.ConvertedSelectAudio;
import meldavo.audiocutter.videocutter.meldavo.R;

public final class AudioAdapter extends BaseAdapter {
    /**
     * Comes from the caller and is never created here; getView calls it for every row, so it must
     * not be null.
     */
    ImageLoader imageLoader = null;

    Context ctx;
    ArrayList<AudioData> videoList;
    LayoutInflater inflater;

    public AudioAdapter(Context context, ArrayList<AudioData> videoDataList, ImageLoader imgloader) {
        ctx = context;
        imageLoader = imgloader;
        // The items are copied into a new list, so later changes to the caller's list do not
        // change the row count; the AudioData objects themselves are shared.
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // ListView recycles rows, so child lookups run only when a row is first inflated and are
        // kept in the holder set as the view's tag. Everything after this branch runs on every
        // call, because a recycled row still shows the previous item's data.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_audio, null);
            holder.videoName = (TextView) view.findViewById(R.id.tv_videoName);
            holder.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            holder.ll_background = (LinearLayout) view.findViewById(R.id.ll_background);
            holder.fileduration = (TextView) view.findViewById(R.id.fileduration);
            holder.filesize = (TextView) view.findViewById(R.id.filesize);
            view.setTag(holder);

        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        holder.videoName.setText(videoList.get(position).getAudioName());
        holder.fileduration.setText("Time : " + videoList.get(position).getDuration());
        holder.filesize.setText("Size : " + videoList.get(position).getSize());
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, videoList.get(position).getAlbumid());

        // resetViewBeforeLoading clears a recycled thumbnail, so old artwork does not stay visible
        // during the 100 ms delay and the load. The post-processor scales every decoded bitmap to
        // 150x150 before the rounded displayer draws it.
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
        Log.e("", "Position :" + position + " Value" + videoList.get(position).isSelected() + "");

        // A new listener is set on each bind, so the captured position always matches the row on
        // screen. The cast needs the context to be a ConvertedSelectAudio.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                 ((ConvertedSelectAudio) ctx).callIntent(position);

            }
        });

        return view;

    }

    public class ViewHolder {
        TextView videoName, fileduration, filesize;
        ImageView img_thumbnail;
        LinearLayout ll_background;
    }

}
