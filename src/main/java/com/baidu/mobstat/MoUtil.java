/*
 * Android helper routines for files, HTTP connections and hashing. Files live in two places:
 * app-private storage reached through the Context, and paths under the external storage root, each
 * checked against the storage state before use. createConnection opens an HttpURLConnection,
 * routing it through a fixed HTTP proxy when wifi is unavailable and the mobile access point name
 * matches a listed prefix. openDefaultConnection supplies fixed timeouts, and downloadFile streams
 * a connection's response into a file. Most failures are logged and turned into null, "" or false,
 * but connection and download errors are rethrown unchecked.
 */
package com.baidu.mobstat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MoUtil {

    /**
     * Gateway proxy used for the first group of access point prefixes in createConnection.
     */
    private static final Proxy cmwapProxy = new Proxy(Proxy.Type.HTTP,
            new InetSocketAddress("10.0.0.172", 80));

    /**
     * Gateway proxy used for the remaining access point prefix in createConnection.
     */
    private static final Proxy ctwapProxy = new Proxy(Proxy.Type.HTTP,
            new InetSocketAddress("10.0.0.200", 80));

    /**
     * Returns a File under the external storage root when storage is mounted, read-only included,
     * and null otherwise; the file need not exist.
     */
    public static File getExternalFile(String fileName) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            return new File(Environment.getExternalStorageDirectory(), fileName);
        }
        return null;
    }

    /**
     * Uses the same state check as getExternalFile; the path ends with a separator so a file name
     * can be appended directly, and it is null when storage is unavailable.
     */
    public static String getExternalRootPath() {
        String storageState = Environment.getExternalStorageState();
        String path = null;
        if (Environment.MEDIA_MOUNTED.equals(storageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            path = Environment.getExternalStorageDirectory() + File.separator;
        }
        return path;
    }

    public static String readTextFile(Context context, String fileName) {
        try {
            byte[] ret = readFileBytes(context, fileName);
            // A missing or unreadable file gives null bytes, which is reported as an empty string,
            // as is any decoding error.
            if (ret == null) {
                return "";
            }
            return new String(ret, "utf-8");
        } catch (Exception e) {
            DebugLog.error("MoUtil.read", e);
        }
        return "";
    }

    @SuppressLint("DefaultLocale")
    public static HttpURLConnection createConnection(Context context, String sUrl,
                                                     int connectTimeout, int readTimeout) {
        try {
            URL url = new URL(sUrl);
            HttpURLConnection connection;
            ConnectivityManager localConMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = localConMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = localConMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wifi takes priority and uses a direct connection; the mobile access point name is
            // inspected only when wifi is unavailable.
            if (wifiInfo != null && wifiInfo.isAvailable()) {
                DebugLog.info("WIFI is available");
                connection = (HttpURLConnection) url.openConnection();
            } else if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                String apn = netWorkInfo.getExtraInfo();
                // Lower-casing makes the prefix checks case-insensitive; a null extra info becomes
                // an empty string, which matches no prefix and opens directly.
                apn = apn == null ? "" : apn.toLowerCase();
                DebugLog.info(apn);
                // WAP access points go through the carrier's gateway proxy
                if (apn.startsWith("cmwap") || apn.startsWith("uniwap")
                        || apn.startsWith("3gwap")) {
                    connection = (HttpURLConnection) url.openConnection(cmwapProxy);
                } else if (apn.startsWith("ctwap")) {
                    connection = (HttpURLConnection) url.openConnection(ctwapProxy);
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
            } else {
                DebugLog.info("getConnection:not wifi and mobile");
                connection = (HttpURLConnection) url.openConnection();
            }

            // Timeouts are in milliseconds; the connection is returned before connect(), so
            // request settings can still be changed.
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            return connection;
        } catch (Throwable th) {
            // Malformed URLs and I/O errors leave here unchecked, which is why the method declares
            // no exceptions.
            throw sneakyThrow(th);
        }
    }

    public static void writeFile(Context context, String fileName, String strContent, boolean append) {
        if (context == null) {
            return;
        }
        // Mode 0 (private) replaces the file's contents, while MODE_APPEND adds to its end.
        int mode = 0;
        if (append) {
            mode = Context.MODE_APPEND;
        }
        FileOutputStream fout = null;
        try {
            fout = context.openFileOutput(fileName, mode);
            if (fout != null) {
                // Content is written as UTF-8, matching the decoding in readTextFile.
                fout.write(strContent.getBytes("utf-8"));
            } else {
                DebugLog.error("MoUtil.write fout is null:" + (fout == null));
            }
        } catch (Exception ex) {
            DebugLog.error("MoUtil.write", ex);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception twE) {
                    DebugLog.error("MoUtil.write", twE);
                }
            }
        }
    }

    public static void writeExternalFile(String fileName, String strContent,
                                         boolean append) {
        String storageState = Environment.getExternalStorageState();

        // Unlike the readers, writing requires storage mounted writable; read-only or absent
        // storage makes the call do nothing.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            FileOutputStream fileOutputStream = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory() + File.separator
                        + fileName);
                // Missing parent directories are created first, so a file in a new folder can be
                // opened.
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                        file.createNewFile();
                    }
                }
                // append chooses between adding to the end and truncating the existing file.
                fileOutputStream = new FileOutputStream(file, append);
                fileOutputStream.write(strContent.getBytes("utf-8"));
            } catch (FileNotFoundException e) {
                DebugLog.warn("MoUtil.writeExt", e);
            } catch (IOException e) {
                DebugLog.warn("MoUtil.writeExt", e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean downloadFile(boolean isExternal, Context context, String fileName,
                                       HttpURLConnection connection) {
        // Returns false for a null context, or when external storage is requested but not mounted;
        // in that second case the response stream is already open and is closed in finally.
        if (context == null) {
            return false;
        }

        DebugLog.info(String.format("[%s]", fileName));

        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            // connect() performs the request; any network or file error is rethrown unchecked
            // rather than returned as false.
            connection.connect();
            input = new BufferedInputStream(connection.getInputStream());
            if (isExternal) {
                String storageState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    File rootDir = Environment.getExternalStorageDirectory();
                    output = new BufferedOutputStream(new FileOutputStream((rootDir + File.separator + fileName)));
                } else {
                    return false;
                }
            } else {
                // Internal files are opened in private mode, so a previous file of the same name
                // is overwritten.
                output = new BufferedOutputStream(context.openFileOutput(fileName, 0));
            }
            // Copies in 5 KB chunks until read reports the end of the stream.
            byte buffer[] = new byte[1024 * 5];
            int size;
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the buffered stream flushes the last partial chunk to the file.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // true means the copy ran to the end of the stream without an exception.
        return true;
    }

    public static boolean deleteExternalFile(String fileName) {
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File rootDir = Environment.getExternalStorageDirectory();
            File file = new File(rootDir + File.separator + fileName);
            // false covers a failed delete, a file that doesn't exist, and storage that isn't
            // mounted.
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    static byte[] readFileBytes(Context context, String fileName) {
        byte[] ret = null;
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(fileName);
            if (fin != null) {
                // The array is sized from available() and filled by a single read; ret stays null
                // when the file can't be opened.
                ret = new byte[fin.available()];
                fin.read(ret);
            }
        } catch (FileNotFoundException e) {
            DebugLog.warn("MoUtil.readBinary", e);
        } catch (IOException e) {
            DebugLog.warn("MoUtil.readBinary", e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    DebugLog.warn("MoUtil.readBinary", e);
                }
            }
        }
        return ret;
    }

    /**
     * Returns "" when storage is unavailable, the file is missing or reading fails; read-only
     * storage is allowed.
     */
    public static String readExternalFile(String fileName) {
        String value = "";

        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            File rootDir = Environment.getExternalStorageDirectory();
            File file = new File(rootDir + File.separator + fileName);
            if (file.exists()) {

                FileInputStream inputStream = null;

                try {
                    inputStream = new FileInputStream(file);
                    // As in readFileBytes, the buffer is sized by available() and filled by one
                    // read, then decoded as UTF-8.
                    byte[] buf = new byte[inputStream.available()];
                    inputStream.read(buf);
                    value = new String(buf, "utf-8");
                } catch (FileNotFoundException e) {
                    DebugLog.warn("MoUtil.readExt", e);
                } catch (IOException e) {
                    DebugLog.warn("MoUtil.readExt", e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            DebugLog.error("MoUtil.readExt", e);
                        }
                    }
                }
            }
        }

        return value;
    }

    public static boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() without a charset uses the platform default encoding, so the hash of
            // non-ASCII input depends on that setting.
            md.update(string.getBytes());
            byte[] b = md.digest();
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Each digest byte becomes two lowercase hex digits: -1 is lifted to 255 and
                // printed "ff", and 5 is padded to "05", giving 32 characters in all.
                int i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            DebugLog.error("MD5Utility : getMD5 error", e);
        }
        // An empty string signals that the digest algorithm was unavailable.
        return "";
    }

    public static boolean fileExists(Context context, String name) {
        // Looks in the app-private files directory, the same place writeFile and readFileBytes
        // use.
        File file = context.getFileStreamPath(name);
        boolean flag = file.exists();
        DebugLog.info(flag + " " + name);
        return flag;
    }

    public static HttpURLConnection openDefaultConnection(Context context, String sUrl) {
        // 50000 ms gives 50-second connect and read timeouts.
        return createConnection(context, sUrl, 50000, 50000);
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            // Only an explicit PERMISSION_DENIED counts as missing, while an exception is treated
            // as not granted.
            return (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED);
        } catch (Exception e) {
            DebugLog.error("Check permission failed.");
        }
        return false;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
