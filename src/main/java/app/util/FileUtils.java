/*
 * Helpers for locating, writing and copying app files. resolveFile maps a storage prefix plus
 * folder and name to a File, creating the folder where needed, and the other helpers build on it.
 * createTextDocument stages text in the cache folder and asks the user for a destination;
 * copyCachedFile then copies the staged file to the returned Uri through copyFile and the content
 * resolver. I/O failures in the write and copy helpers are caught and printed, surfacing as a
 * false result or not at all.
 */
package app.util;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;

import s4.AppContext;

public abstract class FileUtils {

    public static boolean writeText(File targetLocation, String stringData) {
        try {
            // FileWriter truncates an existing file; the writer is closed before the method
            // returns, so a failure while flushing on close lands in the catch and gives false.
            try (BufferedWriter wr = new BufferedWriter(new FileWriter(targetLocation))) {
                wr.write(stringData);
                return true;
            }
        } catch (Exception e) {
            Log.e("orbitcore", "IOUtility - Error [String empty string, depends on state] - " + e);
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeTextLogged(File targetLocation, String stringData) {
        try {
            // Same as writeText apart from the log tag and message.
            try (BufferedWriter wr = new BufferedWriter(new FileWriter(targetLocation))) {
                wr.write(stringData);
                return true;
            }
        } catch (Exception e) {
            Log.e("orbit", "IOUtility - Error  - " + e);
            e.printStackTrace();
            return false;
        }
    }

    public static File getExternalDir(String folder, String fileName) {
        File file = null, dir = Environment.getExternalStorageDirectory();
        // Returns null when the external storage root is not writable; mkdir creates a single
        // level only.
        if (dir.canWrite()) {
            dir = new File(dir.getAbsoluteFile() + File.separator + folder);
            if (!dir.exists()) {
                dir.mkdir();
            }
            file = new File(dir, fileName);
        }
        return file;
    }

    public static File getInternalDir(String folder, String fileName) {
        // getDir creates the folder if needed, private to the app, under a name the platform
        // prefixes with app_.
        File foldFile = AppContext.context.getDir(folder, Context.MODE_PRIVATE);
        File file = new File(foldFile.getAbsoluteFile() + File.separator + fileName);
        return file;
    }

    public static File getCacheDir(String folder, String fileName) {
        File file = AppContext.context.getCacheDir();
        file = new File(file.getAbsoluteFile() + File.separator + folder);
        // Only one level is created here, unlike getFilesDir, which uses mkdirs and accepts nested
        // folder paths.
        if(!file.exists()) {file.mkdir();}
        file = new File(file, fileName);
        return file;
    }

    public static File getFilesDir(String folder, String fileName) {
        File file = AppContext.context.getFilesDir();
        file = new File(file, folder);
        if(!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, fileName);
        return file;
    }

    public static File getExternalCacheDir(String folder, String fileName) {
        File[] files = AppContext.context.getExternalCacheDirs();
        // Index 0 is the primary external volume; null is returned when the array is empty.
        if (files.length == 0) {
            return null;
        }
        files[0] = new File(files[0].getAbsoluteFile() + File.separator + folder);
        if(!files[0].exists()) {files[0].mkdir();}
        return (new File(files[0], fileName));
    }

    public static File resolveDirectory(String filePath, String fileName) {
        // The placeholder name only gives getDirectoryOf a path to cut back: app_cache: with temp
        // becomes .../cache/temp/dummy, which does not exist, so its parent .../cache/temp is
        // returned.
        File res = resolveFile(filePath, fileName, "dummy");

        res = getDirectoryOf(res);
        return res;
    }

    public static File resolveFile(String filePath, String dir, String fileName) {
        File res = null;

        // filePath selects the storage root: app:, app_files:, app_cache:, ext: or ext_cache:

        if (filePath.equals("app:")) {
            // The checks are independent equals tests; an unknown prefix leaves res null, and a
            // null filePath throws.
            res = getInternalDir(dir, fileName);
        }
        if (filePath.equals("app_files:")) {
            res = getFilesDir(dir, fileName);
        }
        if (filePath.equals("app_cache:")) {
            res = getCacheDir(dir, fileName);
        }
        if (filePath.equals("ext:")) {
            res = getExternalDir(dir, fileName);
        }
        if (filePath.equals("ext_cache:")) {
            res = getExternalCacheDir(dir, fileName);
        }

        return res;
    }

    public static boolean copyFile(String sourcePath, Uri targetPath) {
        boolean res = false;

        try {
            // returns true only when every byte was written and the streams and descriptor closed;
            // any exception, including a null descriptor, yields false
            try (InputStream source = new FileInputStream(sourcePath);
                 ParcelFileDescriptor pfd = AppContext.context.getContentResolver().
                         openFileDescriptor(targetPath, "rw");
                 OutputStream target = new FileOutputStream(pfd.getFileDescriptor())) {
                byte[] buf = new byte[1024];
                int length;
                while ((length = source.read(buf, 0, buf.length)) != -1) {
                    target.write(buf, 0, length);
                }
            }
            res = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean copyFileToUri(File source, Uri targetPath) {
        return copyFile(source.getAbsolutePath(), targetPath);
    }

    public static String newScreenshotName() {
        String name = "Screenshot___" + TimeUtils.formatNow() + ".jpg";
        return name;
    }

    public static String makeFileName(String fileName, String suffix) {
        String key = StringUtil.stripControlChars(fileName);
        // The ? is replaced before StringUtil.truncate with 25; e.g. Song? with suffix slow gives
        // Song q__[slow].mp3, and with suffix ringtone the bracketed ringtone string, two
        // underscores and Song q.mp3.
        key = StringUtil.truncate(key.replace("?", " q"), 25);

        String ret = key + "__" + "[" + suffix + "]" + ".mp3";
        if (suffix.equals("ringtone")) {
            ret = "[" + DrawableUtils.getStringById(R.string.ringtone) + "]__"
                    + key + ".mp3";
        }
        return ret;
    }

    public static void createDocument(Activity activity, String docName, String mimeType, int requestCode) {
        // The chosen Uri comes back to the activity's onActivityResult under requestCode.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, docName);

        try {
            // a missing handler or other exception is printed and no result follows
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createAudioDocument(Activity activity, String docName, String suffix, int requestCode) {
        // The suggested title is the name makeFileName builds, so the picker opens with the .mp3
        // name filled in.
        docName = makeFileName(docName, suffix);
        String mimeType = "audio/mpeg";

        createDocument(activity, docName, mimeType, requestCode);
    }

    public static void createTextDocument(Activity activity, String docName, String tempFilename, String data, int requestCode) {
        // Staged in AppContext.Folders.cache under the cache root, the same place copyCachedFile
        // reads, so calling it later with the same tempFilename copies this text to the Uri the
        // user picks.
        File f = resolveFile("app_cache:", AppContext.Folders.cache, tempFilename);
        f.delete();

        writeText(f, data);

        String mimeType = "text/plain";
        createDocument(activity, docName, mimeType, requestCode);
    }

    public static File getRootDirectory() {
        File root = new File("/");
        return root;
    }

    public static File getDirectoryOf(File fileOrDirectory) {
        File res = fileOrDirectory;
        File root = getRootDirectory();

        String s1 = fileOrDirectory.getPath();
        String s2 = root.getPath();
        // The root directory is its own answer, which also ends the recursion.
        if (s1.equals(s2)) {
            return res;
        }

        // A directory is returned as is; a path that does not exist yields its parent; an existing
        // file recurses on its parent, a directory, which comes back unchanged. A path with no
        // parent is returned as is.
        if (fileOrDirectory.getParentFile() != null && !fileOrDirectory.isDirectory()) {
            if (!fileOrDirectory.isFile()) {
                res = fileOrDirectory.getParentFile();
            }
            else {
                res = getDirectoryOf(fileOrDirectory.getParentFile());
            }
        }
        return res;
    }

    public static void copyCachedFile(Activity activity, String filename, Uri uri, boolean showMessage) {
        String msg;

        File cachedFile = resolveFile("app_cache:", AppContext.Folders.cache, filename);

        // copyFileToUri returns false on any failure, which selects the failure message; with
        // showMessage false the outcome is silent.
        if (copyFileToUri(cachedFile, uri)) {
            msg = DrawableUtils.getStringById(R.string.saveSuccess);
        } else {
            msg = DrawableUtils.getStringById(R.string.saveFailed);
        }

        if (showMessage) {
            DialogUtil.showDialogAsync(activity, msg);
        }
    }

    public static void concatFiles(File[] fileList, File outTarget) {
        FileOutputStream out = null;
        FileInputStream in = null;

        try {
            // Opening outTarget for output truncates it, so its old content is replaced by the
            // concatenation.
            out = new FileOutputStream(outTarget);
            in = new FileInputStream(outTarget);

            // Files are appended in array order and missing ones are skipped; an IOException ends
            // the loop, leaving what was written so far.
            for (File file : fileList) {
                if (file.exists()) {
                    FileInputStream is = new FileInputStream(file);
                    SequenceInputStream str = new SequenceInputStream(in, is);

                    byte[] buf = new byte[1024];
                    try {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        is.close();
                        str.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static boolean appendDecoded(File targetFile, String base64input) {
        boolean res = false;

        // Decoding happens outside the try, so malformed Base64 throws IllegalArgumentException to
        // the caller instead of returning false.
        byte[] decodedBytes = Base64.decode(base64input, Base64.DEFAULT);

        // Opened in append mode, so decoded chunks from successive calls accumulate in call order.
        try (FileOutputStream fos = new FileOutputStream(targetFile, true)) {
            fos.write(decodedBytes);
            fos.flush();
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

}
