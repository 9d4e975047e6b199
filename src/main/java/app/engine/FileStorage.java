/*
 * Keeps the app's folder layout, stores a small counter file that decides when a rating prompt is
 * due, decodes and saves waveform images, and tidies the recordings and image folders. The
 * constructor picks the root folder for the running Android version and rewrites the shared static
 * path strings, so the static bitmap methods use the chosen folders only after an instance exists.
 * load reads config.ini, adjusts the state counter and writes it back, and every setter rewrites
 * the whole file through save. launchCount, misses, enabled and skips are static and shared by all
 * instances, while state belongs to each instance.
 */
package app.engine;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.main.MainActivity;

import com.FenraDor.GhostHuntingKit2.Assets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FileStorage {
    /**
     * Default path used until a constructor replaces it; the static bitmap helpers and every
     * instance see the same value.
     */
    public static String rootDir = Environment.getExternalStorageDirectory() + File.separator + "AppVendor" + File.separator + "SGK2";
    public static String soundBanksDir = rootDir + File.separator + "SoundBanks";
    public static String settingsDir = rootDir + File.separator + "Settings";
    public static String recordingsDir = rootDir + File.separator + "Recordings";
    public static String waveFormsDir = rootDir + File.separator + "WaveFormImages";
    public static String configFileName = "config.ini";
    /**
     * Second field of config.ini; this and the other static counters below are shared by all
     * instances, unlike state.
     */
    private static int launchCount = 0;
    private static int misses = 0;
    private static int skips = 0;
    /**
     * Kept as 1 or 0 so it serializes as a digit; isEnabled compares with 1, so any other loaded
     * number reads as false.
     */
    private static int enabled = 0;
    private final File rootFile;
    private final File settingsFile;
    private final File soundBanksFile;
    private final File waveFormsFile;
    private final File recordingsFile;
    /**
     * Must be a MainActivity: several methods cast it for a Context, for package info and for
     * savedState.
     */
    private MediaHost host;

    public FileStorage(MediaHost mediaHost) {
        host = mediaHost;
        // Above Android 9 the folders go under the app's own Documents directory from
        // getExternalFilesDir; older versions keep the shared external storage root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            rootDir = ((MainActivity) host).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "AppVendor" + File.separator + "SGK2";
        } else {
            rootDir = Environment.getExternalStorageDirectory() + File.separator + "AppVendor" + File.separator + "SGK2";
        }

        // Child paths are rebuilt from the new root because their initializers ran with the
        // default root.
        soundBanksDir = rootDir + File.separator + "SoundBanks";
        settingsDir = rootDir + File.separator + "Settings";
        recordingsDir = rootDir + File.separator + "Recordings";
        waveFormsDir = rootDir + File.separator + "WaveFormImages";

        rootFile = new File(rootDir);
        soundBanksFile = new File(soundBanksDir);
        recordingsFile = new File(recordingsDir);
        settingsFile = new File(settingsDir);
        waveFormsFile = new File(waveFormsDir);
    }

    /**
     * First field of config.ini: -1 is a failed state that load no longer counts, and other values
     * count launches toward the rating prompt.
     */
    private int state = 0;


    /**
     * Returns the largest power of two that still leaves half of each side above the request.
     * Example: 3040x800 with request 760x200 gives halves 1520 and 400; both exceed the request,
     * so the size doubles to 2; then 400/2=200 is not above 200, so it returns 2 and the decode is
     * 1520x400. An image within the request returns 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scales toward 760x200; BitmapFactory returns null when the file is missing or cannot be
     * decoded.
     */
    public static Bitmap loadWaveForm(String name) {
        return decodeSampledBitmap(waveFormsDir + File.separator + name, 760, 200);
    }


    public static Bitmap decodeSampledBitmap(String pathName,
                                             int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight without allocating pixels, so
        // calculateSampleSize sees the full size first.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Same options, now sampled; inJustDecodeBounds must be false here or no bitmap comes
        // back.
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static void saveWaveForm(String name, Bitmap bitmap) {
        FileOutputStream out = null;

        try {
            // Overwrites any file of that name; PNG is lossless, so the quality value 100 has no
            // effect.
            out = new FileOutputStream(waveFormsDir + File.separator + name);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when opening or compress throws; errors
            // only print a stack trace.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void save() {
        // Replaces the contents of Settings/config.ini with the serialized values.
        writeFile(serialize(), settingsFile.getAbsolutePath(), configFileName);
    }

    public String readFile(String dir, String fileName) {
        try {
            // Lines are appended without separators, so a multi-line file comes back as one line.
            FileInputStream fis = new FileInputStream(new File(dir + File.separator + fileName));
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            fis.close();
            return sb.toString();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        // Missing or unreadable files yield an empty string, which load's tokenizer reads as no
        // fields.
        return "";
    }

    public void reset() {
        // Zeroes only state; the static counters keep their values and are saved with it.
        state = 0;
        save();
    }

    public void setSkips(int skips) {
        FileStorage.skips = skips;
        save();
    }

    public void writeFile(String value, String dirName, String filename) {
        try {
            File folder = new File(dirName + File.separator + filename);
            // false opens in overwrite mode; try-with-resources closes the stream before the media
            // scan.
            try (FileOutputStream fos = new FileOutputStream(folder, false)) {
                // getBytes uses the platform default charset.
                fos.write(value.getBytes());
            }

                // Lets the media index pick up the new contents; the cast throws unless host is a
                // MainActivity, and that is logged like a write failure.
                MediaScannerConnection.scanFile(((MainActivity) host), new String[] {dirName + File.separator + filename},
                        new String[]{"text/plain"},
                        null);

        } catch (Exception ex) {
            Log.e("Exception", "File write failed: " + ex.toString());
        }
    }

    public void setEnabled(boolean b) {
        enabled = b ? 1 : 0;
        save();
    }

    /**
     * Fields in the order load reads them, each followed by "**". For example, state 3,
     * launchCount 0, misses 0, enabled 1, skips 0 gives "3**0**0**1**0**".
     */
    public String serialize() {
        return state + "**" + launchCount + "**" + misses + "**" + enabled + "**" + skips + "**";
    }

    public void setLaunchCount(int launchCount) {
        FileStorage.launchCount = launchCount;
        save();
    }

    public void deleteOrphanImages() {
        // Renaming first turns .mp3 recordings into .3gp, so images of those recordings count as
        // matched and are kept.
        this.renameRecordings();

        File[] imageFiles = new File(FileStorage.waveFormsDir).listFiles();
        File[] evpFiles = new File(FileStorage.recordingsDir).listFiles();
        List<File> toBeDeleted = new ArrayList<>();
        // If either folder cannot be listed, nothing is marked for deletion.
        if (imageFiles != null && evpFiles != null) {
            Log.d("Files", "Image Directory Size: " + imageFiles.length);
            Log.d("Files", "EVP Directory Size: " + evpFiles.length);
            for (int i = 0; i < imageFiles.length; i++) {
                // Extensions are removed wherever they appear, then names compare
                // case-insensitively: wave1.PNG matches WAVE1.3gp and is kept, while wave2.png
                // with no wave2.3gp is deleted.
                String fileName = imageFiles[i].getName().replace(".png", "").replace(".PNG", "");
                Log.d("Files", "Image FileName: " + fileName);
                boolean foundEvpFile = false;
                for(int j = 0; j < evpFiles.length; j++) {
                    if (fileName.equalsIgnoreCase(evpFiles[j].getName().replace(".3gp", "").replace(".3GP", ""))){
                        foundEvpFile = true;
                    }
                }
                if (!foundEvpFile) {
                    Log.d("Files", "Image FileName not found in EVP folder: " + imageFiles[i].getName());
                    toBeDeleted.add(imageFiles[i]);
                }
            }
        }

        Log.d("Files", "Images to be deleted array size: " + toBeDeleted.size());
        for(int i = 0; i < toBeDeleted.size(); i++) {
            Log.d("Files", "Deleting Image: " + toBeDeleted.get(i).getName());
            // Delete failures are ignored, and the scan still runs so the media index drops the
            // removed path.
            try{toBeDeleted.get(i).delete();} catch(Exception ex) {}
            try {
                MediaScannerConnection.scanFile(((MainActivity) host), new String[] {FileStorage.waveFormsDir + File.separator + toBeDeleted.get(i).getName()},
                        new String[]{"image/png"},
                        null);
            } catch (Exception ex) {}
        }
    }
    public void setMisses(int misses) {
        FileStorage.misses = misses;
        save();
    }
    public void markFailed() {
        // load skips counting while state is -1, so this lasts across launches until reset stores
        // 0.
        state = -1;
        save();
    }
    public int getLaunchCount() {
        return launchCount;
    }
    public boolean isEnabled() {
        return enabled == 1;
    }
    public void renameRecordings() {
        File[] evpFiles = new File(FileStorage.recordingsDir).listFiles();
        if (evpFiles != null) {
            for(int i = 0; i < evpFiles.length; i++) {
                // Every .mp3 or .MP3 in the name becomes .3gp; a name without them is renamed to
                // itself and still scanned.
                String newFileName = evpFiles[i].getName().replace(".mp3", ".3gp").replace(".MP3", ".3gp");
                evpFiles[i].renameTo(new File(FileStorage.recordingsDir, newFileName));
                try {
                    MediaScannerConnection.scanFile(((MainActivity) host), new String[] {FileStorage.recordingsDir + File.separator + newFileName}, new String[]{"audio/3gpp"}, null);
                } catch (Exception ex) {}
            }
        }
    }

    public void ensureDirectories() {
        // mkdirs also creates missing parents; its result is not checked.
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        if (!soundBanksFile.exists()) {
            soundBanksFile.mkdirs();
        }

        if (!recordingsFile.exists()) {
            recordingsFile.mkdirs();
        }

        if (!waveFormsFile.exists()) {
            waveFormsFile.mkdirs();
        }

        if (!settingsFile.exists()) {
            settingsFile.mkdirs();
        }


    }

    public boolean hasNoSkips() {
        return skips == 0;
    }

    public boolean hasNoMisses() {
        return misses == 0;
    }

    /**
     * True once "Don't show again" has written misses and skips.
     */
    public boolean isPromptDisabled() {
        // Both counters must be nonzero; misses 1 with skips 0 returns false.
        return !hasNoMisses() && !hasNoSkips();
    }

    /**
     * launchCount counts the fresh starts; the prompt is due from the 5th.
     */
    public boolean isLaunchThresholdReached() {
        return launchCount >= 5;
    }

    /**
     * True once the app was first installed at least 3 days ago.
     */
    public boolean isTimeThresholdReached() {
        MainActivity activity = (MainActivity) host;
        try {
            long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
            // 3L keeps the product in long arithmetic: 259,200,000 ms. The cast above throws for a
            // host that is not a MainActivity; only a missing package yields false.
            return System.currentTimeMillis() - installed >= 3L * 24 * 60 * 60 * 1000;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void load() {
        File dir = new File(settingsDir);
        File config = new File(dir.getAbsolutePath(), configFileName);
        // A first run creates an empty file and starts state at 1 without counting; save then
        // fills the file.
        if (!config.exists()) {
            try {
                config.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            state = 1;

        } else {
            try {
                String text = readFile(dir.getAbsolutePath(), configFileName);
                // Text with no ** separator goes to ConfigDecryptor; a null result resets every
                // counter below.
                if (!text.equalsIgnoreCase("") && !text.contains("**")) {
                    text = ConfigDecryptor.decryptConfig(text);
                }
                if (text == null) {
                    state = 0;
                    enabled = 0;
                    launchCount = 0;
                    misses = 0;
                    skips = 0;
                } else {
                    // StringTokenizer treats each * as a delimiter and skips empty tokens, so
                    // 3**0**0**1**0** yields 3, 0, 0, 1, 0. Missing trailing fields keep current
                    // values, which for the static counters may come from an earlier load.
                    StringTokenizer st = new StringTokenizer(text, "**");
                    if (st.hasMoreElements()) {
                        state = Integer.parseInt(st.nextElement().toString());
                    }
                    if (st.hasMoreElements()) {
                        launchCount = Integer.parseInt(st.nextElement().toString());
                    }
                    if (st.hasMoreElements()) {
                        misses = Integer.parseInt(st.nextElement().toString());
                    }
                    if (st.hasMoreElements()) {
                        enabled = Integer.parseInt(st.nextElement().toString());
                    }
                    if (st.hasMoreElements()) {
                        skips = Integer.parseInt(st.nextElement().toString());
                    }
                }
            } catch (Exception e) {
                // Any parse error, such as a non-numeric token, resets all five values to 0.
                state = 0;
                enabled = 0;
                launchCount = 0;
                misses = 0;
                skips = 0;
            }
            // Above 10, state sets Assets.ratingDue and restarts at 0. Otherwise it counts up only
            // when savedState is null.
            if (state != -1) {
                // Example: a saved 11 sets the flag and stores 0; a saved 4 becomes 5 on a fresh
                // start and stays 4 when savedState is set.
                if (state > 10) {
                    Assets.ratingDue = true;
                    state = 0;
                } else {
                    // This cast sits outside the try, so a host that is not a MainActivity throws
                    // here.
                    if (((MainActivity) host).savedState == null) {
                        state++;
                    }
                }
            }
        }
        // Always rewrites the file in the plain ** form, even when it was read through the
        // decryptor.
        save();
    }
}
