/*
 * Resolves the full request URL of individual ApiService endpoints by reflection. Each public
 * getter looks up one ApiService method by its exact name and parameter types, then hands it to
 * getMethodUrl together with POST.class. getMethodUrl reads the path from the matching Retrofit
 * HTTP annotation and prefixes BuildConfig.API_URL when the value alone isn't accepted as a URL.
 * The getters return null instead of throwing when the method can't be found or the final check
 * rejects the URL, so callers must null-check. The class holds no state and is only used through
 * its static methods.
 */
package com.lanvonix.rest;

import com.lanvonix.BuildConfig;
import com.lanvonix.utils.Validator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import timber.log.Timber;

/**
 * Helper class which returns urls for each {@link ApiService} method.
 */
public final class ApiServiceUtils {

    /**
     * Private so the class can't be instantiated and is used only through its static helpers.
     */
    private ApiServiceUtils() {
    }

    /**
     * Returns a new, empty array on each call, so any code that iterates over it currently sees no
     * method URLs at all.
     */
    public static String[] getMethodsProneToInvalidSession() {
        return new String[0];
    }

    /**
     * clazz selects which Retrofit annotation to read. The chain compares it against GET, POST,
     * PUT, DELETE, HEAD, PATCH and OPTIONS in that order and reads only the first match, so any
     * other annotation type leaves value null. If the method lacks the chosen annotation,
     * getAnnotation returns null and the call to value() throws. That exception is caught below
     * and value again stays null.
     */
    private static String getMethodUrl(Method method, Class<? extends Annotation> clazz) {
        String value = null;

        try {
            if (GET.class.isAssignableFrom(clazz)) {
                value = method.getAnnotation(GET.class).value();
            } else if (POST.class.isAssignableFrom(clazz)) {
                value = method.getAnnotation(POST.class).value();
            } else if (PUT.class.isAssignableFrom(clazz)) {
                value = method.getAnnotation(PUT.class).value();
            } else if (DELETE.class.isAssignableFrom(clazz)) {
                value = method.getAnnotation(DELETE.class).value();
            } else if (HEAD.class.isAssignableFrom(clazz)) {
                value = method.getAnnotation(HEAD.class).value();
            } else if (PATCH.class.isAssignableFrom(clazz)) {
                value = method.getAnnotation(PATCH.class).value();
            } else if (OPTIONS.class.isAssignableFrom(clazz)) {
                value = method.getAnnotation(OPTIONS.class).value();
            }
        } catch (Exception e) {
            // Logs with no message and carries on, so a failed annotation read shows up only in
            // the log and the URL checks below still run.
            Timber.e(e, null);
        }

        // Relative paths are resolved against the API base url
        if (!Validator.isUrlValid(value)) {
            // Plain concatenation with no separator inserted, so the slash between base and path
            // must come from API_URL or from the annotation value. For example, a base ending in a
            // slash plus the path "albums" gives the base followed directly by "albums".
            value =  BuildConfig.API_URL + value ;
        }

        // The combined string is checked again. If it still isn't a valid URL, null is returned
        // rather than a malformed address, which is why every public getter can yield null.
        if (!Validator.isUrlValid(value)) {
            return null;
        }

        return value;
    }

    public static String getAlbumDetailsMethodUrl() {
        try {
            // getDeclaredMethod needs the parameter types exactly as ApiService declares them, and
            // int.class and Integer.class are distinct. Changing albumDetails(int) to
            // albumDetails(Integer) would make this lookup throw NoSuchMethodException, which is
            // swallowed and becomes a null return.
            Method method = ApiService.class.getDeclaredMethod("albumDetails", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getArtistDetailsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("artistDetails", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getSongsByArtistMethodUrl() {
        try {
            // Five parameter types in declaration order. Reordering or retyping any parameter of
            // songsByArtist in ApiService breaks the match without any error, and this getter then
            // returns null.
            Method method = ApiService.class.getDeclaredMethod("songsByArtist", new Class[]{int.class,String.class,String.class,Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getAlbumsByArtistMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("albumsByArtist", new Class[]{int.class, String.class,String.class,Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getAddFavoriteSongMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("addFavoriteSong", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getRemoveFavoriteSongMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("removeFavoriteSong", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getAddFavoriteArtistMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("addFavoriteArtist", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getRemoveFavoriteArtistMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("removeFavoriteArtist", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getAddFavoriteAlbumMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("addFavoriteAlbum", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getRemoveFavoriteAlbumMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("removeFavoriteAlbum", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getAddFavoritePlaylistMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("addFavoritePlaylist", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getRemoveFavoritePlaylistMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("removeFavoritePlaylist", new Class[]{int.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getUserPlaylistMethodUrl() {
        try {
            // Matched with two Integer parameters followed by two String parameters. The
            // recommended playlist, radio list and purchased lookups use the same four-type
            // signature, each against its own method name.
            Method method = ApiService.class.getDeclaredMethod("userPlaylists", new Class[]{Integer.class,Integer.class, String.class,String.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getRecommendedPlaylistMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("recommendedPlaylists", new Class[]{Integer.class,Integer.class, String.class,String.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getRadioListMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("radioList", new Class[]{Integer.class,Integer.class, String.class,String.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getTopSongsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("topSongs", new Class[]{Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getTopAlbumsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("topAlbums", new Class[]{Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getTopArtistsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("topArtists", new Class[]{Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getAlbumsByGenreMethodUrl() {
        try {
            // Mixes a primitive int with boxed Integer parameters, and the lookup has to keep that
            // exact mix to find albumsByGenre.
            Method method = ApiService.class.getDeclaredMethod("albumsByGenre", new Class[]{int.class, Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getAlbumsByGenreAndStyleMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("albumsByGenreAndStyle", new Class[]{int.class, int.class, Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getSongsByPlaylistMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("songsByPlaylist", new Class[]{int.class, Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getFavoriteSongsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("favoriteSongs", new Class[]{String.class, String.class, Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getFavoriteAlbumsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("favoriteAlbums", new Class[]{String.class, String.class, Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getFavoriteArtistsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("favoriteArtists", new Class[]{String.class, String.class, Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getFavoritePlaylistsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("favoritePlaylists", new Class[]{String.class, String.class, Integer.class, Integer.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getVouchersMethodUrl() {
        try {
            // The one-argument getDeclaredMethod call only matches a vouchers method with no
            // parameters. An overload that takes arguments wouldn't be found here.
            Method method = ApiService.class.getDeclaredMethod("vouchers");
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getAddVoucherMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("addVoucher", new Class[]{String.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getPurchasedAlbumsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("purchasedAlbums", new Class[]{Integer.class,Integer.class, String.class,String.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getPurchasedSongsMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("purchasedSongs", new Class[]{Integer.class,Integer.class, String.class,String.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getGenreNamesMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("genreNames");
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getSetFavoriteGenresMethodUrl() {
        try {
            Method method = ApiService.class.getDeclaredMethod("setFavoriteGenres", new Class[]{String.class});
            return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static String getEditProfileMethodUrl() {
        try {
            // Matched with seven RequestBody parts followed by one MultipartBody.Part, so adding,
            // removing or reordering a form part in ApiService requires updating this list. The
            // varargs form is equivalent to the array form used by the other getters.
            Method method = ApiService.class.getDeclaredMethod("editProfile", RequestBody.class, RequestBody.class, RequestBody.class, RequestBody.class, RequestBody.class, RequestBody.class, RequestBody.class, MultipartBody.Part.class);
          return ApiServiceUtils.getMethodUrl(method, POST.class);
        } catch (NoSuchMethodException e) {

        }

        // Reached only when the lookup threw NoSuchMethodException, which the empty catch above
        // discards without logging.
        return null;
    }
}
