/*
 * App-wide state and helpers for the activities. Multidex is installed before anything else runs,
 * onCreate builds one SQLite helper that activities reach through a public field, and
 * initImageLoader sets up the shared image loader. The other methods are utilities that work only
 * on their arguments and the app's resources: a network check and alert, hiding the keyboard,
 * toasts, bitmap scaling and date string arithmetic. Each date method builds a new
 * SimpleDateFormat from the given pattern, parses src, shifts the date with a Calendar and formats
 * it back with the same pattern, so the input and output strings share one format.
 */
package com.dalvitix.catholic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dalvitix.catholic.db.MySQLiteHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MyApp extends Application {
    /**
     * Built once in onCreate and stays null until then. Activities read it directly, for example
     * to check, add and remove bookmarked events.
     */
    public MySQLiteHelper mySQLiteHelper;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so that classes held in the secondary dex files can be
        // loaded by the code that runs afterwards.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application context, so the helper is not tied to any one activity's lifetime.
        this.mySQLiteHelper = new MySQLiteHelper(getApplicationContext());
    }

    /**
     * Returns true if any network reports CONNECTED. Returns false when the service or the network
     * list is null, or when no network is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info == null) {
            return false;
        }
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public void errorNetworkDialog(Activity activity) {
        // The dialog needs the caller's Activity as its context, while its texts come from the
        // app's own resources.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        // Back or a touch outside the dialog closes it. The OK button has an empty listener, so
        // pressing it only dismisses the dialog and nothing else happens.
        alert.setCancelable(true);
        alert.setTitle(getResources().getString(R.string.alert));
        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.setMessage(getResources().getString(R.string.request_network));
        alert.show();
    }

    public void hideKeyboard(EditText et) {
        if (et != null) {
            // A null EditText makes the whole call a no-op.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    public void showToast(String message) {
        // The toast uses the application context, so a toast shown as an activity closes still
        // appears and holds no reference to that activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void initImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The cache folder is named after the app_name string, with a Cache folder inside it.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), getResources().getString(R.string.app_name) + File.separator + "Cache");
        // Images are cached in memory and on disk. The temp_default drawable is shown while an
        // image loads, when the URI is empty and when loading fails.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(getResources().getDrawable(R.drawable.temp_default)).showImageOnFail(getResources().getDrawable(R.drawable.temp_default)).showImageOnLoading(getResources().getDrawable(R.drawable.temp_default)).build();
        // 2097152 bytes is 2 MiB of memory cache and 52428800 bytes is 50 MiB on disk. Three
        // threads load images at once, and only one size of each image is kept in memory.
        // The disk cache itself keeps the 50 MiB and 100 files; an unlimited one is left only when
        // its journal can't be opened.
        DiskCache diskCache;
        try {
            diskCache = new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 52428800, 100);
        } catch (IOException e) {
            e.printStackTrace();
            diskCache = new UnlimitedDiskCache(cacheDir);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).memoryCache(new LruMemoryCache(2097152)).memoryCacheSize(2097152).diskCache(diskCache).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().discCacheSize(52428800).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).writeDebugLogs().build();
        // ImageLoader.getInstance().displayImage needs this init to have run, which is why
        // activities that show images depend on this method being called first.
        imageLoader.init(config);
    }

    // Returns null when the date can't be parsed or the result leaves the current year.
    public String getPrevDay(String src, String format) {
        String s = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date;
        try {
            date = formatter.parse(src);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
        Calendar curCal = Calendar.getInstance();
        // The current year bounds the result.
        int cYear = curCal.get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The add rolls across months and years, so 1 Jan becomes 31 Dec of the year before, and
        // that result is rejected below.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        int year = cal.get(Calendar.YEAR);
        if (year == cYear) {
            Date prevDate = cal.getTime();
            try {
                s = formatter.format(prevDate);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Works like getPrevDay but moves one day forward, so 31 Dec gives null. The bound is the
     * current year, not the year of src: 31 Dec of last year gives 1 Jan of this year, while any
     * other day of last year gives null.
     */
    public String getNextDay(String src, String format) {
        String s = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date;
        try {
            date = formatter.parse(src);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
        Calendar curCal = Calendar.getInstance();
        int cYear = curCal.get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        int year = cal.get(Calendar.YEAR);
        if (year == cYear) {
            Date nextDate = cal.getTime();
            try {
                s = formatter.format(nextDate);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return s;
    }

    public String getPrevMonth(String src, String format) {
        String s = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date;
        try {
            date = formatter.parse(src);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
        Calendar curCal = Calendar.getInstance();
        int cYear = curCal.get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The day is clamped to the target month, e.g. 31 Mar becomes 28 or 29 Feb. Any date in
        // January gives null.
        cal.add(Calendar.MONTH, -1);
        int year = cal.get(Calendar.YEAR);
        if (year == cYear) {
            Date prevDate = cal.getTime();
            try {
                s = formatter.format(prevDate);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Works like getPrevMonth but moves one month forward, so any date in December gives null. The
     * day is clamped the same way, so 31 Jan becomes 28 or 29 Feb.
     */
    public String getNextMonth(String src, String format) {
        String s = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date;
        try {
            date = formatter.parse(src);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
        Calendar curCal = Calendar.getInstance();
        int cYear = curCal.get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);
        int year = cal.get(Calendar.YEAR);
        if (year == cYear) {
            Date nextDate = cal.getTime();
            try {
                s = formatter.format(nextDate);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Unlike the day and month methods, this has no current-year bound, so it only returns null
     * when src fails to parse. Calendar clamps 29 Feb to 28 Feb in a year that is not a leap year.
     */
    public String getPrevYear(String src, String format) {
        String s = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date;
        try {
            date = formatter.parse(src);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, -1);
        Date prevDate = cal.getTime();
        try {
            s = formatter.format(prevDate);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return s;
    }

    /**
     * Has no current-year bound either. 29 Feb moves to 28 Feb of the next year.
     */
    public String getNextYear(String src, String format) {
        String s = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date;
        try {
            date = formatter.parse(src);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, 1);
        Date nextDate = cal.getTime();
        try {
            s = formatter.format(nextDate);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return s;
    }

    /**
     * monthOfYear is zero-based, as the + 1 shows. Months 1 to 9 (monthOfYear below 9) and days
     * below 10 get a leading zero, and the year is printed as it is. For example, monthOfYear 8
     * and day 7 give "09" and "07", while monthOfYear 9 and day 12 give "10" and "12". Parts are
     * joined by the date_divider string with a space on each side.
     */
    public String getDate(int year, int monthOfYear, int dayOfMonth) {
        if (monthOfYear < 9) {
            if (dayOfMonth < 10) {
                return String.valueOf(year) + " " + getResources().getString(R.string.date_divider) + " 0" + String.valueOf(monthOfYear + 1) + " " + getResources().getString(R.string.date_divider) + " 0" + String.valueOf(dayOfMonth);
            }
            return String.valueOf(year) + " " + getResources().getString(R.string.date_divider) + " 0" + String.valueOf(monthOfYear + 1) + " " + getResources().getString(R.string.date_divider) + " " + String.valueOf(dayOfMonth);
        } else if (dayOfMonth < 10) {
            return String.valueOf(year) + " " + getResources().getString(R.string.date_divider) + " " + String.valueOf(monthOfYear + 1) + " " + getResources().getString(R.string.date_divider) + " 0" + String.valueOf(dayOfMonth);
        } else {
            return String.valueOf(year) + " " + getResources().getString(R.string.date_divider) + " " + String.valueOf(monthOfYear + 1) + " " + getResources().getString(R.string.date_divider) + " " + String.valueOf(dayOfMonth);
        }
    }

    /**
     * Any exception while parsing is printed and the current year is returned instead, so callers
     * can't tell a parsed value from the fallback.
     */
    public int getYear(String src, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            Date date = formatter.parse(src);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.YEAR);
        } catch (Exception e) {
            e.printStackTrace();
            return Calendar.getInstance().get(Calendar.YEAR);
        }
    }

    /**
     * The month is returned as 1 to 12, not as Calendar's zero-based value. On a parse failure it
     * falls back to the current month.
     */
    public int getMonth(String src, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            Date date = formatter.parse(src);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.MONTH) + 1;
        } catch (Exception e) {
            e.printStackTrace();
            return Calendar.getInstance().get(Calendar.MONTH) + 1;
        }
    }

    /**
     * On a parse failure it falls back to the current day of the month.
     */
    public int getDay(String src, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            Date date = formatter.parse(src);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Returns an empty string when src doesn't match src_format. Only ParseException is caught, so
     * other exceptions reach the caller.
     */
    public String convertDateFormat(String src, String src_format, String out_format) {
        String newDateStr = "";
        SimpleDateFormat format = new SimpleDateFormat(src_format);
        try {
            Date date = format.parse(src);
            SimpleDateFormat postFormater = new SimpleDateFormat(out_format);
            newDateStr = postFormater.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * Whole minutes, then the seconds left over. For example, 125000 ms gives 2 minutes and 125 −
     * 120 = 5 seconds, which prints as "02:05". Minutes are not capped at 59, so 3600000 ms prints
     * "60:00".
     */
    public String getMinSecFroMiliSec(int miliSec) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(miliSec), TimeUnit.MILLISECONDS.toSeconds(miliSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(miliSec)));
    }

    /**
     * The parameters come as height, then width. Each axis is scaled on its own, so the aspect
     * ratio is not kept: a 200×100 bitmap resized to width 100 and height 100 gets scales of 0.5
     * and 1.0. Passing false as the filter gives unfiltered scaling.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }
}
