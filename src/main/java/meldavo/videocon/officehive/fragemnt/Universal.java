/*
 * Static holders for a tab pager adapter, a view pager and a bitmap, reachable from anywhere; this
 * class only declares them.
 */
package meldavo.videocon.officehive.fragemnt;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import meldavo.audiocutter.videocutter.meldavo.AndroidHomeConverter;

public class Universal {

	public static AndroidHomeConverter.TabPagerAdapter tabPagerAdapter;
	public static ViewPager viewPager;
	public static Bitmap Ringtone_Bitmap;
	
}
