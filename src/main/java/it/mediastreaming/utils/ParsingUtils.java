/*
 * Builds search URLs for the iTunes Search API from an "artist|title|album" song string, reads an
 * artwork URL out of the JSON that such a search returns, and keeps state in the private
 * "AlbumArt" preferences file. That state is the last song string, its artwork URL and two
 * shown-flags. isOldSongAlbumArt compares a new song string with the one stored by saveSong, so
 * the URL stored by saveAlbumArtUrl can be reused when the same song string comes again. Every
 * preference method uses the same file, so clearing the whole file also resets the splash flag.
 */
package it.mediastreaming.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsingUtils {
    private static final String ALBUM_ART_PREF = "AlbumArt";
    private static final String[] BLACK_LIST = {"$", "&", "_", ".", "*", "-", " ", "(live)", "(main)", "ft.", "feat", "feat.", "[live]", "(feat", "(feat.", "(ft."};
    public static final String QUERY_URL_FULL = "https://itunes.apple.com/search?term=jack+johnson&media=podcast";
    /**
     * The %s is filled with '+'-joined words, and limit=1 asks for a single result, which is why
     * parsing looks only at the first entry of results.
     */
    public static final String QUERY_URL_PARAM = "https://itunes.apple.com/search?term=%s&media=music&limit=1";
    private static final String KEY_LAST_SONG_FULLNAME = "LastSongFullName";
    private static final String KEY_ALBUM_ART_URL = "AlbumArtUrl";
    private static final String KEY_HAS_SHOW_ALBUM_ART = "HasShowAlbumArt";
    private static final String KEY_SHOW_SPLASH = "NeedShowSplash";
    private static final String TAG = "ParsingUtils";
    private static final boolean USE_ARTIST_IN_QUERY = true;
    private static final boolean USE_ALBUM_IN_QUERY = true;

    public static String buildAlbumArtQuery(String fullSong, int numOfTry) {
        Log.d(TAG, "buildAlbumArtQuery @full=" + fullSong);
        // Fields are split on runs of '|', so "A||B" yields two fields rather than an empty middle
        // one. A string with no '|' becomes the artist alone.
        String[] mSong = fullSong.split("[|]+");
        String artist = "";
        String title = "";
        String album = "";
        if (mSong.length > 0 && mSong[0] != null) {
            artist = mSong[0].trim();
        }
        if (mSong.length > 1 && mSong[1] != null) {
            title = mSong[1].trim();
        }
        if (mSong.length > 2 && mSong[2] != null) {
            album = mSong[2].trim();
        }
        // Whenever a title exists the album is dropped, so try 2 adds the album only when the
        // title is empty. For "Artist|Title|Album", tries 1 and 2 both search for artist plus
        // title.
        if (title.length() != 0) {
            album = "";
        }
        // numOfTry 1 searches artist and title, and 2 searches artist, album and title. Any other
        // value falls back to the artist alone.
        if (numOfTry == 1) {
            return buildAlbumArtQuery(artist, "", title);
        }
        if (numOfTry == 2) {
            return buildAlbumArtQuery(artist, album, title);
        }
        return buildAlbumArtQuery(artist, "", "");
    }

    /**
     * Pieces are joined with '+' in artist, album, title order, and an empty artist with a
     * non-empty title gives a term that starts with '+'. Example: artist "Jack Johnson" and title
     * "Banana Pancakes" give term=Jack+Johnson+Banana+Pancakes.
     */
    public static String buildAlbumArtQuery(String artist, String album, String title) {
        String queryParams = "";
        if (artist.length() > 0) {
            queryParams = queryParams + convertStringAndRemoveInvalidCharacter(artist);
        }
        if (album.length() > 0) {
            queryParams = queryParams + "+" + convertStringAndRemoveInvalidCharacter(album);
        }
        if (title.length() > 0) {
            queryParams = queryParams + "+" + convertStringAndRemoveInvalidCharacter(title);
        }
        Log.d(TAG, "Query Params = " + queryParams);
        return String.format(QUERY_URL_PARAM, queryParams);
    }

    /**
     * Turns spaces into '+' by splitting on single spaces and trimming each word, while other
     * characters are not URL-encoded. A run of spaces leaves empty words, so "a  b" becomes
     * "a++b".
     */
    private static String convertStringAndRemoveInvalidCharacter(String str) {
        if (str.equals("")) {
            return "";
        }
        String validatedString = "";
        String[] arrText = str.split(" ");
        for (int i = 0; i < arrText.length; i++) {
            String currStr = arrText[i];
            // Words are compared against the black list, but matches are still kept
            for (int j = 0; j < BLACK_LIST.length; j++) {
                if (currStr.equalsIgnoreCase(BLACK_LIST[j])) {
                }
            }
            // Only the last word goes without a trailing '+'.
            if (i < arrText.length - 1) {
                validatedString = validatedString + currStr.trim() + "+";
            } else {
                validatedString = validatedString + currStr.trim();
            }
        }
        return validatedString;
    }

    /**
     * Returns artworkUrl600 from the first result when it is present, otherwise derives a 600x600
     * URL from artworkUrl100. Null means no results, neither key, or JSON that cannot be parsed.
     * An empty string means artworkUrl100 had no size marker to swap.
     */
    public static String parseToGetAlbumArt(String result) {
        String strAlbumArt = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONArray resultsArray = json.getJSONArray("results");
            if (resultsArray.length() > 0) {
                JSONObject firstArt = (JSONObject) resultsArray.get(0);
                if (firstArt.has("artworkUrl600")) {
                    strAlbumArt = firstArt.getString("artworkUrl600");
                } else if (firstArt.has("artworkUrl100")) {
                    String artworkUrl100 = firstArt.getString("artworkUrl100");
                    // The size is swapped in the URL text, so for example ".../100x100bb.jpg"
                    // becomes ".../600x600bb.jpg".
                    if (artworkUrl100.contains("100x100")) {
                        strAlbumArt = artworkUrl100.replace("100x100", "600x600");
                        Log.d(TAG, "Replace " + strAlbumArt + " by 600x600 image");
                    } else {
                        strAlbumArt = "";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strAlbumArt;
    }

    /**
     * True only for a non-empty name equal to the one last stored by saveSong. An empty name never
     * matches, even if an empty name was stored.
     */
    public static boolean isOldSongAlbumArt(Context context, String strFullSongName) {
        String prevSongFullName = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE).getString(KEY_LAST_SONG_FULLNAME, "");
        if (strFullSongName.length() <= 0 || !prevSongFullName.equals(strFullSongName)) {
            return false;
        }
        return true;
    }

    public static void saveSong(Context context, String strFullSongName) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        // commit writes synchronously and returns only after the write finishes.
        pref.edit().putString(KEY_LAST_SONG_FULLNAME, strFullSongName).commit();
    }

    public static String getSavedAlbumArt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        return pref.getString(KEY_ALBUM_ART_URL, "");
    }

    public static void saveAlbumArtUrl(Context context, String strArtAlbum) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_ALBUM_ART_URL, strArtAlbum).commit();
    }

    /**
     * Clears every key in the file, including the splash flag.
     */
    public static void clearSavedSongData(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    /**
     * Removes only the three album-art keys, so KEY_SHOW_SPLASH survives and the splash stays
     * marked as shown.
     */
    public static void clearSavedAlbumArtData(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        pref.edit().remove(KEY_LAST_SONG_FULLNAME).remove(KEY_ALBUM_ART_URL).remove(KEY_HAS_SHOW_ALBUM_ART).commit();
    }

    public static boolean hasShowImageArt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        // Reads false until setHasShowAlbumArt runs, and false again after either clear method.
        return pref.getBoolean(KEY_HAS_SHOW_ALBUM_ART, false);
    }

    public static void setHasShowAlbumArt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_HAS_SHOW_ALBUM_ART, true).commit();
    }

    public static boolean hasShowSplash(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        // Reads false until setHasShowSplash runs. clearSavedSongData resets it to false, but
        // clearSavedAlbumArtData does not.
        return pref.getBoolean(KEY_SHOW_SPLASH, false);
    }

    public static void setHasShowSplash(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_SHOW_SPLASH, true).commit();
    }
}
