/*
 * Lists video files from the shared media store whose path contains the app's folder name plus
 * "/Video", most recently taken first. The flow matches the audio tab. onCreateView creates the
 * static list, loads an ad, configures the image loader and finds the list view. onResume clears
 * the list and starts a background load that adds one RingtoneData per row. onPostExecute then
 * shows the list through a VideoAdapter. All instances share the static list, adapter and list
 * view.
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
import android.provider.MediaStore.Video.Media;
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

import meldavo.app.allmodel.RingtoneData;
import meldavo.app.allmodel.VideoAdapter;
import meldavo.audiocutter.videocutter.meldavo.R;
import meldavo.pkg.allUtils.ContentUtill;

public class ConFragmentVideo extends Fragment{

	public static final String ARG_PAGE = "ARG_PAGE";
	public static ListView listview;
	public static VideoAdapter videoListAdapter;
	 public static ArrayList<RingtoneData> videoDataList;
	 static Context context;
	 ImageLoader imgLoader;
   AdView adView;
			
	/**
	 * Stores the page in the arguments under ARG_PAGE, and assigns the context to a static field
	 * shared by every instance.
	 */
	public static Fragment newInstance(int page,Context contextt) {
		Bundle args = new Bundle();
		
		context=contextt;
		args.putInt(ARG_PAGE, page);
		ConFragmentVideo fragment = new ConFragmentVideo();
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

		  // Emptying the list before each reload keeps entries from repeating across resumes.
		  // onCreateView has already created the list by this point.
		  videoDataList.clear();
		new loadCursordata().execute();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.tab_2, container, false);
		// Assigning the static field swaps the list for all instances of this fragment.
		videoDataList=new ArrayList<RingtoneData>();
		adView = (AdView) v.findViewById(R.id.adView);		
		AdRequest request = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
		 adView.loadAd(request);
		 initImageLoader();
        listview = (ListView) v.findViewById(R.id.listview);
       

		return v;
	}
	
	
	
	/**
	 * The exponent is the integer part of log(bytes)/log(unit). For example, 2,500,000 with si
	 * true gives exponent 2, prefix "M" and "2.5 MB". Values under the unit are returned as plain
	 * bytes.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	 /**
	  * Configures the ImageLoader singleton: images cached in memory and on disk, decoded as
	  * RGB_565, faded in over 400 ms, with a weak-reference memory cache.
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
		 * Does the query on a background thread and hands the filled static list to the list view
		 * on the main thread.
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
																				
		String folderName=activity.getResources().getString(R.string.folder_name)+"/Video";
				

				String[] parameters={
						
						Media._ID,
						Media.DATA,
						Media.DISPLAY_NAME,
						Media.SIZE,
						Media.DURATION,						
						Media.DATE_ADDED,	
						};
				
				
				// Sorts by DATE_TAKEN, which the query can use for ordering even though it is not
				// in the projection. The pattern matches the folder anywhere in the path.
				ecursor=activity.managedQuery(Media.EXTERNAL_CONTENT_URI, parameters, MediaStore.Video.Media.DATA + " like ? ", new String[] {"%"+folderName+"%"}, MediaStore.Video.Media.DATE_TAKEN + " DESC");

								
				if(ecursor.moveToFirst())
				{	
					
					do
					{	
						// Builds each row's content URI by appending its _ID to the video URI, so
						// id 7 gives that URI plus "/7".
						Uri imageUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUtill.getLong(ecursor));
						
						int NameColumnIndex=ecursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
						String videoName=ecursor.getString(NameColumnIndex);					
						int pathcolumnIndex=ecursor.getColumnIndex(MediaStore.Video.Media.DATA);
						String videoPath=ecursor.getString(pathcolumnIndex);	
						
							int DurationColumnIndex=ecursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
							// For example, 61000 ms gives 1 minute and 61 − 60 = 1 second, so
							// "01:01".
							long duration=ecursor.getLong(DurationColumnIndex);
							
							
							
							// duration as mm:ss
							String converted= String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),  
								    TimeUnit.MILLISECONDS.toSeconds(duration) - 
								    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
								
						
							
                          int SizeColumnIndex=ecursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
							
							long recordedVideoFileSize=ecursor.getLong(SizeColumnIndex);
							
							
							Log.e("", "name "+videoName);
							Log.e("", "vid duration"+converted);
							Log.e("", "vid size"+humanReadableByteCount(recordedVideoFileSize, true));
						  // The last argument is 0, in the position where the audio list
						  // passes the album id.
						  RingtoneData videodata=new RingtoneData(videoName, videoPath,converted,humanReadableByteCount(recordedVideoFileSize, true),imageUri,0L);
					       videoDataList.add(videodata);
						
					}while(ecursor.moveToNext());
								
				}
                
				return true;
				
				
				 
			}
			@Override
			protected void onPostExecute(final Boolean result) {
				// Returns early once the fragment is detached, since the adapter is built from
				// getActivity().
				if (!isAdded()) return;
				videoListAdapter=new VideoAdapter(getActivity(), videoDataList, imgLoader);
				listview.setAdapter(videoListAdapter);
				}
			}	
	
}
