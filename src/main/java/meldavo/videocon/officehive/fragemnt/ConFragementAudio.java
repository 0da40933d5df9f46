/*
 * Lists audio files from the shared media store whose path contains the app's folder name plus
 * "/Audio", newest first. onCreateView creates an empty static list, loads a banner ad, configures
 * the image loader and finds the list view. Each onResume empties that list and starts a
 * background load. The load adds one MusicData per matching row, and onPostExecute wraps the list
 * in a MusicAdapter set on the list view. The list, adapter and list view are static, so all
 * instances of this fragment share them.
 */
package meldavo.videocon.officehive.fragemnt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import meldavo.app.allmodel.MusicAdapter;
import meldavo.app.allmodel.MusicData;
import meldavo.audiocutter.videocutter.meldavo.R;
import meldavo.pkg.allUtils.ContentUtill;

public class ConFragementAudio extends Fragment{

	public static final String ARG_PAGE = "ARG_PAGE";
	public static ListView listview;
	public static MusicAdapter videoListAdapter;
	 public static ArrayList<MusicData> videoDataList;
	 static Context context;
	 ImageLoader imgLoader;
     AdView adView;
			
	/**
	 * Puts the page in the arguments under ARG_PAGE, while the context goes into a static field
	 * that each call overwrites.
	 */
	public static Fragment newInstance(int page,Context contextt) {
		Bundle args = new Bundle();
		
		context=contextt;
		args.putInt(ARG_PAGE, page);
		ConFragementAudio fragment = new ConFragementAudio();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
	super.onAttach(activity);
	
	Log.e("", "on attch");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Old rows are cleared first so a second resume does not list each file twice. The list is
		// never null here because onCreateView runs before onResume.
		videoDataList.clear();
		
		new loadCursordata().execute();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.tab_1, container, false);
		// Because the field is static, this replaces the list that every other instance sees.
		videoDataList=new ArrayList<MusicData>();
		 adView = (AdView) v.findViewById(R.id.adView);		
		 AdRequest request = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
		 adView.loadAd(request);
		 initImageLoader();
        listview = (ListView) v.findViewById(R.id.listview);

		return v;
	}
	
	
	
	/**
	 * Picks the prefix from the base-unit logarithm and prints one decimal. For example, 1500 with
	 * si true gives exponent 1 and "1.5 kB", and 2048 with si false gives "2.0 KiB". Anything
	 * below the unit, such as 999, stays "999 B".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	 /**
	  * Initialises the ImageLoader singleton with defaults: memory and disk caching, RGB_565
	  * bitmaps, a 400 ms fade-in and a weak-reference memory cache.
	  */
	 private void initImageLoader(){
			
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()

			.cacheInMemory()

			.cacheOnDisc()

			.bitmapConfig(Bitmap.Config.RGB_565)

			.displayer(new FadeInBitmapDisplayer(400)).build();


			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).memoryCache(new WeakMemoryCache())
			
			.defaultDisplayImageOptions(defaultOptions)
			.build();
			
			
			
			imgLoader=ImageLoader.getInstance();
			imgLoader.init(config);
		}
	 
	 
	 
	 
	 
		/**
		 * Queries on a background thread and fills the static list, then attaches the adapter on
		 * the main thread.
		 */
		class loadCursordata extends AsyncTask<Void, Void, Boolean>{
			Cursor ecursor=null;
			ProgressDialog pd=null;
			// Taken when the load starts, so a fragment detached meanwhile does not break the
			// query; a detached fragment then gets no adapter.
			Activity activity=getActivity();
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Boolean doInBackground(Void... arg0) {
		String folderName=activity.getResources().getString(R.string.folder_name)+"/Audio"; 
					
				String[] parameters={
						
						Media._ID,
						Media.DATA,
						Media.DISPLAY_NAME,
						Media.SIZE,
						Media.DURATION,						
						Media.DATE_ADDED,	
						Media.ALBUM,
						Media.ALBUM_ID,							
						};
				
				
				// The % on both sides of the LIKE pattern matches the folder anywhere in the
				// stored path, and rows come newest-added first.
				ecursor=activity.managedQuery(Media.EXTERNAL_CONTENT_URI, parameters,  MediaStore.Audio.Media.DATA + " like ? ", new String[] {"%"+folderName+"%"}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
				
				if(ecursor.moveToFirst())
				{	
					
					do
					{	
						// Appends the row's _ID to the audio content URI, so id 42 gives that URI
						// plus "/42".
						Uri imageUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUtill.getLong(ecursor));
						
						int NameColumnIndex=ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
						String videoName=ecursor.getString(NameColumnIndex);					
						int pathcolumnIndex=ecursor.getColumnIndex(MediaStore.Audio.Media.DATA);
						String videoPath=ecursor.getString(pathcolumnIndex);							
							int DurationColumnIndex=ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
							// Duration is in milliseconds: 125000 gives 2 minutes and 125 − 120 =
							// 5 seconds, so "02:05". Minutes are not wrapped, so 3,700,000 gives
							// "61:40".
							long duration=ecursor.getLong(DurationColumnIndex);
							
							
							
							// duration as mm:ss
							String converted= String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),  
								    TimeUnit.MILLISECONDS.toSeconds(duration) - 
								    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
								
						
							
                          int SizeColumnIndex=ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
							
							long recordedVideoFileSize=ecursor.getLong(SizeColumnIndex);
							
							    
							
							Log.e("", "name "+videoName);
							Log.e("", "vid duration"+converted);
							Log.e("", "vid size"+humanReadableByteCount(recordedVideoFileSize, true));
							
                         Long album_id=ecursor.getLong(ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                        Log.e("","===album id"+album_id);
						    MusicData videodata=new MusicData(videoName, videoPath,converted,humanReadableByteCount(recordedVideoFileSize, true),imageUri,album_id);
							videoDataList.add(videodata);
						
					}while(ecursor.moveToNext());
								
				}
                
				return true;
				
				
				 
			}
			@Override
			protected void onPostExecute(final Boolean result) {
				// Stops when the fragment is no longer added, because building the adapter needs
				// getActivity().
				if (!isAdded()) return;
				videoListAdapter=new MusicAdapter(getActivity(), videoDataList, imgLoader);
				listview.setAdapter(videoListAdapter);
				}
			}	
	
}
