/*
 * Helpers for a connectivity check, text formatting of durations, bit rates and sizes, and a
 * blocking HTTP fetch that getMetaData uses to read a SHOUTCAST server's stats page. getMetaData
 * calls getUrl, which drains the response through streamBytes into a byte array. That array is
 * then parsed as XML, and selected child elements are copied into an MpaMetaData. Failures are
 * logged and turned into null or default values rather than thrown to the caller.
 */
package it.mediastreaming.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calriro.mpa.MpaMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {
    private static final String TAG = "Utils";

    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. A network that is still connecting
        // already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Takes milliseconds and drops any remainder below one second. Example: 3723000 ms is 3723 s,
     * which gives 01:02:03. Hours are not wrapped, so 100 hours prints as 100:00:00.
     */
    public static String getDurationFormat(long duration) {
        long time = duration / 1000;
        int minutes = (int) ((time % 3600) / 60);
        int seconds = (int) (time % 60);
        int hours = (int) (time / 3600);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Picks the largest decimal unit (steps of 1000) that the rate reaches, comparing as float.
     * Example: 128000 gives "128.00kbps". The decimal separator follows the default locale.
     */
    public static String getRateFormat(long rate) {
        String value;
        if (rate >= 1.0E9f) {
            value = String.format("%.2f", rate / 1.0E9f) + "gbps";
        } else if (rate >= 1000000.0f) {
            value = String.format("%.2f", rate / 1000000.0f) + "mbps";
        } else if (rate >= 1000.0f) {
            value = String.format("%.2f", rate / 1000.0f) + "kbps";
        } else {
            value = String.format("%.2f", (float) rate) + "bps";
        }
        return value;
    }

    /**
     * Uses binary units: sizes from 2^30 bytes are shown in GB and everything smaller in MB. So
     * 5242880 prints as "5.00MB" and 512 bytes as "0.00MB".
     */
    public static String getByteFormat(long size) {
        String value;
        if (size >= 1.0737418E9f) {
            value = String.format("%.2f", size / 1.0737418E9f) + "GB";
        } else {
            value = String.format("%.2f", size / 1048576.0f) + "MB";
        }
        return value;
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the caller cannot tell how long it
     * actually slept.
     */
    public static void sleeper(int milliSec) {
        try {
            Thread.sleep(milliSec);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Any failure, including null or non-numeric input, returns 0, so a failure looks the same as
     * a real zero.
     */
    public static long getLong(String input) {
        try {
            return Long.parseLong(input);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Matching ignores case. Unknown types pass through unchanged, and null becomes an empty
     * string.
     */
    public static String getStreamType(String mimetype) {
        if (mimetype == null) {
            return "";
        }
        if (mimetype.equalsIgnoreCase("audio/mpeg")) {
            return "MP3";
        }
        if (mimetype.equalsIgnoreCase("audio/aac")) {
            return "AAC";
        }
        if (mimetype.equalsIgnoreCase("audio/aacp")) {
            return "AAC+";
        }
        return mimetype;
    }

    /**
     * Reads in 16 KiB chunks until end of stream and returns everything read. If a read throws,
     * the error is logged and null is returned instead of partial data. The caller keeps the
     * stream and must close it.
     */
    public static byte[] streamBytes(InputStream is) throws Exception {
        byte[] res = null;
        ByteArrayOutputStream byteStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            while (true) {
                int nRead = is.read(buffer, 0, buffer.length);
                if (nRead == -1) {
                    break;
                }
                byteStream.write(buffer, 0, nRead);
            }
            res = byteStream.toByteArray();
        } catch (IOException e) {
            Log.i(TAG, "inputStreamToByte IOException: " + e.toString());
        } catch (Exception e) {
            Log.i(TAG, "inputStreamToByte Exception: " + e.toString());
        } finally {
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    /**
     * Returns the response body whatever the HTTP status, or null if the request or the read
     * fails. Each call builds its own client and shuts its connection manager down afterwards, so
     * no connection is reused between calls.
     */
    public static byte[] getUrl(String path) {
        byte[] res = null;
        HttpClient httpclient = new DefaultHttpClient();
        Log.i(TAG, "getUrl: " + path);
        try {
            HttpGet httpGet = new HttpGet(path);
            HttpResponse response = httpclient.execute(httpGet);
            InputStream is = response.getEntity().getContent();
            res = streamBytes(is);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        httpclient.getConnectionManager().shutdown();
        return res;
    }

    public static MpaMetaData getMetaData(String url) {
        // A trailing slash is added first so that the stats path always joins as base/stats?sid=1.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        byte[] data = getUrl(url + "stats?sid=1");
        // A null body means the fetch failed, so null is returned without parsing.
        if (data == null) {
            return null;
        }
        MpaMetaData meta = null;
        try {
            InputStream is = new ByteArrayInputStream(data);
            DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
            // Entity references are kept as reference nodes rather than replaced with their text.
            bf.setExpandEntityReferences(false);
            DocumentBuilder builder = bf.newDocumentBuilder();
            Document doc = builder.parse(is, null);
            Element root = doc.getDocumentElement();
            NodeList rootList = root.getChildNodes();
            int size = rootList.getLength();
            Log.i(TAG, "Root: " + size);
            // The root must be SHOUTCASTSERVER in any letter case. Any other root is logged, and
            // null is returned.
            if (!root.getNodeName().equalsIgnoreCase("SHOUTCASTSERVER")) {
                Log.d(TAG, "Incorrect response for server!!");
            } else {
                meta = new MpaMetaData();
                // Only direct child elements are read, and text nodes between them are skipped. A
                // repeated tag overwrites the earlier value.
                for (int i = 0; i <= size; i++) {
                    Node node = rootList.item(i);
                    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                        String name = node.getNodeName();
                        String value = node.getTextContent();
                        Log.i(TAG, "Name: " + name + " Value: " + value);
                        // Tag names here are matched case-sensitively, unlike the root check. Tags
                        // other than these four are ignored.
                        if (name.equals("SONGTITLE")) {
                            meta.setSong(value);
                        } else if (name.equals("BITRATE")) {
                            meta.setRate(value);
                        } else if (name.equals("SERVERGENRE")) {
                            meta.setGenre(value);
                        } else if (name.equals("CONTENT")) {
                            meta.setType(value);
                        }
                    }
                }
            }
            return meta;
        } catch (Exception e) {
            Log.i(TAG, "parse Error: " + e.toString());
            return meta;
        }
    }
}
