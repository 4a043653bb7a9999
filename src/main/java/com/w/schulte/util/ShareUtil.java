/*
 * Saves a screenshot of the activity as a PNG under Mind/screen on external storage, named by the
 * current time in milliseconds, and hands that file to KTPlay's share with the title and
 * description.
 */
package com.w.schulte.util;

import android.app.Activity;
import android.os.Environment;

import com.ktplay.open.KTPlay;
import com.w.schulte.R;
import com.app.utils.ScreenshotUtil;

import java.io.File;

public class ShareUtil {

	public static void share(Activity activity, String title, String description) {
		
		try {
			String screenshotDir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Mind/screen/";
			File dir = new File(screenshotDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String filename = screenshotDir + System.currentTimeMillis() + ".png";
			ScreenshotUtil.saveScreenshot(activity, filename);
			KTPlay.shareImageToKT(filename, title, description);
		} catch (Exception e) {
			// Any failure here, such as storage that cannot be written, ends in a toast asking to
			// allow file storage.
			e.printStackTrace();
			ToastUtil.show(R.string.please_open_the_file_storage);
		}
		
	}
}
