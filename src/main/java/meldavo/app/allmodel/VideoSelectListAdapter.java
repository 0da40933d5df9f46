/*
 * Builds the video picker rows for ConvertedSelectVideo from a private copy of VideoData items.
 * getView reuses or inflates a row, sets the name, duration and size, and loads the item's
 * thumbnail URI string through the shared ImageLoader. Tapping a row gives its position to the
 * activity's callIntent, so the activity must index the same item order.
 */
package meldavo.app.allmodel;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

import meldavo.audiocutter.videocutter.meldavo.ConvertedSelectVideo;
import meldavo.audiocutter.videocutter.meldavo.R;

public final class VideoSelectListAdapter extends BaseAdapter {
    ImageLoader imageLoader = null;

    Context ctx;
    /**
     * A new list holding the caller's items; adding or removing items in the caller's list later
     * does not change this adapter.
     */
    ArrayList<VideoData> videoList;
    LayoutInflater inflater;

    public VideoSelectListAdapter(Context context, ArrayList<VideoData> videoDataList, ImageLoader imgloader) {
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
        // Ids are positions, so they follow row order rather than a specific video.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // Child views are looked up only once, when a row is first inflated, and are reused
        // through the tag. All binding runs on every call because recycled rows show stale data.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_select_videolist, null);
            holder.videoName = (TextView) view.findViewById(R.id.tv_videoName);
            holder.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            holder.ll_background = (LinearLayout) view.findViewById(R.id.ll_background);
            holder.fileduration = (TextView) view.findViewById(R.id.fileduration);
            holder.filesize = (TextView) view.findViewById(R.id.filesize);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.videoName.setText(videoList.get(position).getVideoName());
        holder.fileduration.setText("Time : " + videoList.get(position).getVideoDuration());
        holder.filesize.setText("Size : " + videoList.get(position).getVideoSize());
        // Unlike the other lists, the recycled image is not reset before loading, so the previous
        // row's thumbnail stays visible until the new one arrives. Bitmaps are scaled with
        // filtering to 500x500, larger than the 150x150 used elsewhere.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .postProcessor(new BitmapProcessor() {
                    public Bitmap process(Bitmap bmp) {
                        return Bitmap.createScaledBitmap(bmp, 500, 500, true);
                    }
                })
                .build();

        imageLoader.displayImage(videoList.get(position).getVideoThumbUri(), holder.img_thumbnail, options);


        // The listener is set again on each bind, so the captured position matches the row
        // currently shown. The cast needs the context to be ConvertedSelectVideo.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                  ((ConvertedSelectVideo) ctx).callIntent(position);



            }
        });

        return view;

    }


    /**
     * Caches the row's child views; set as the view's tag when the row is inflated.
     */
    public class ViewHolder {
        TextView videoName,fileduration,filesize  ;
        ImageView img_thumbnail;
        LinearLayout ll_background;
    }

}
