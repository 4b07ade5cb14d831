/*
 * Declares the client side of a REST API in which every call is an HTTP POST to a path relative to
 * the Retrofit base URL. Most calls send form-encoded fields, editProfile sends a multipart body,
 * and the rest send no fields at all. Retrofit builds the implementation from the annotations, so
 * each method only returns a Call. Nothing is sent until the caller runs execute or enqueue on
 * that Call, and a Call can run only once. Every reply is typed as ApiResponse wrapping an
 * endpoint-specific payload, and the converter configured on the Retrofit instance decodes it.
 */
package com.lanvonix.rest;

import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.db.models.ProductModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.VoucherModel;
import com.lanvonix.rest.pojos.ActiveSubscriptionApiResponsePojo;
import com.lanvonix.rest.pojos.AddAlbumToPlaylistApiResponsePojo;
import com.lanvonix.rest.pojos.AddArtistToPlaylistApiResponsePojo;
import com.lanvonix.rest.pojos.AddSongToPlaylistApiResponsePojo;
import com.lanvonix.rest.pojos.AddVoucherApiResponsePojo;
import com.lanvonix.rest.pojos.AlbumDetailsApiResponsePojo;
import com.lanvonix.rest.pojos.AlbumsByArtistApiResponsePojo;
import com.lanvonix.rest.pojos.AlbumsByGenreAndOrStyleApiResponsePojo;
import com.lanvonix.rest.pojos.ArtistDetailsApiResponsePojo;
import com.lanvonix.rest.pojos.ConfirmAlbumPurchaseApiResponsePojo;
import com.lanvonix.rest.pojos.ConfirmSongPurchaseApiResponsePojo;
import com.lanvonix.rest.pojos.ConfirmSubscriptionPurchaseApiResponsePojo;
import com.lanvonix.rest.pojos.EditProfileApiResponsePojo;
import com.lanvonix.rest.pojos.FavoriteAlbumsApiResponsePojo;
import com.lanvonix.rest.pojos.FavoriteArtistsApiResponsePojo;
import com.lanvonix.rest.pojos.FavoritePlaylistsApiResponsePojo;
import com.lanvonix.rest.pojos.FavoriteSongsApiResponsePojo;
import com.lanvonix.rest.pojos.GenreNamesApiResponsePojo;
import com.lanvonix.rest.pojos.GenresApiResponsePojo;
import com.lanvonix.rest.pojos.HomeApiResponsePojo;
import com.lanvonix.rest.pojos.PlaylistsApiResponsePojo;
import com.lanvonix.rest.pojos.PurchasedAlbumsApiResponsePojo;
import com.lanvonix.rest.pojos.PurchasedSongsApiResponsePojo;
import com.lanvonix.rest.pojos.RadioListApiResponsePojo;
import com.lanvonix.rest.pojos.RemoveSongFromPlaylistApiResponsePojo;
import com.lanvonix.rest.pojos.SearchAlbumsApiResponsePojo;
import com.lanvonix.rest.pojos.SearchApiResponsePojo;
import com.lanvonix.rest.pojos.SearchArtistsApiResponsePojo;
import com.lanvonix.rest.pojos.SearchSongsApiResponsePojo;
import com.lanvonix.rest.pojos.SetFavoriteGenresApiResponsePojo;
import com.lanvonix.rest.pojos.SongDetailsApiResponsePojo;
import com.lanvonix.rest.pojos.SongsByArtistApiResponsePojo;
import com.lanvonix.rest.pojos.SongsByIdsApiResponsePojo;
import com.lanvonix.rest.pojos.SongsByPlaylistApiResponsePojo;
import com.lanvonix.rest.pojos.SongsByRadioApiResponsePojo;
import com.lanvonix.rest.pojos.StylesByGenreApiResponsePojo;
import com.lanvonix.rest.pojos.TopAlbumsApiResponsePojo;
import com.lanvonix.rest.pojos.TopArtistsApiResponsePojo;
import com.lanvonix.rest.pojos.TopSongsApiResponsePojo;
import com.lanvonix.rest.pojos.UserApiResponsePojo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Parameter order differs between endpoints, so callers must match each signature positionally.
 * For example, topArtists takes limit then offset, while userPlaylists takes offset then limit.
 * Both are Integer, so swapping them still compiles and silently asks the server for the wrong
 * page.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("register")
    Call<ApiResponse<UserApiResponsePojo>> register(@Field("last_name") String lastName,
                                                    @Field("first_name") String firstName,
                                                    @Field("email") String email,
                                                    @Field("password") String password,
                                                    @Field("device_reg_id") String deviceRegId);

    /**
     * Shares the device_reg_id field with register and both social logins, so the server receives
     * the device identifier at every sign-in path.
     */
    @FormUrlEncoded
    @POST("login")
    Call<ApiResponse<UserApiResponsePojo>> login(@Field("email") String email,
                                                 @Field("password") String password,
                                                 @Field("device_reg_id") String deviceRegId);

    /**
     * Carries the same nine fields, in the same order, as googleLogin; the two differ only in the
     * endpoint path. The socialId argument is sent under the key "id".
     */
    @FormUrlEncoded
    @POST("fbLogin")
    Call<ApiResponse<UserApiResponsePojo>> fbLogin(@Field("last_name") String lastName,
                                                   @Field("first_name") String firstName,
                                                   @Field("email") String email,
                                                   @Field("gender") String gender,
                                                   @Field("id") String socialId,
                                                   @Field("picture_url") String pictureUrl,
                                                   @Field("birthdate") String birthdate,
                                                   @Field("token") String token,
                                                   @Field("device_reg_id") String deviceRegId);

    /**
     * Any profile value the caller passes as null, such as birthdate or pictureUrl, is left out of
     * the form instead of being sent empty.
     */
    @FormUrlEncoded
    @POST("googleLogin")
    Call<ApiResponse<UserApiResponsePojo>> googleLogin(@Field("last_name") String lastName,
                                                       @Field("first_name") String firstName,
                                                       @Field("email") String email,
                                                       @Field("gender") String gender,
                                                       @Field("id") String socialId,
                                                       @Field("picture_url") String pictureUrl,
                                                       @Field("birthdate") String birthdate,
                                                       @Field("token") String token,
                                                       @Field("device_reg_id") String deviceRegId);

    /**
     * Genres travel as one String field, so the caller decides how several genres are packed into
     * it; this interface passes the text through unchanged apart from form encoding.
     */
    @FormUrlEncoded
    @POST("setFavoriteGenres")
    Call<ApiResponse<SetFavoriteGenresApiResponsePojo>> setFavoriteGenres(@Field("genres") String genres);

    @Multipart
    @POST("editProfile")
    Call<ApiResponse<EditProfileApiResponsePojo>> editProfile(@Part("platform_id") RequestBody platformId,
                                                                     @Part("bitrate") RequestBody bitrate,
                                                                     @Part("jwt") RequestBody jwt,
                                                                     @Part("first_name") RequestBody firstName,
                                                                     @Part("last_name") RequestBody lastName,
                                                                     @Part("birthdate") RequestBody birthdate,
                                                                     @Part("gender") RequestBody gender,
                                                                     @Part MultipartBody.Part picture);

    /**
     * Sends no form fields, and the reply payload is decoded as a list of strings.
     */
    @POST("logout")
    Call<ApiResponse<List<String>>> logout();

    /**
     * The method name differs from its path "registerDeviceRegId". The old identifier goes in
     * old_device_reg_id and the replacement in device_reg_id, so swapping the two arguments
     * reverses the update.
     */
    @FormUrlEncoded
    @POST("registerDeviceRegId")
    Call<ApiResponse<String>> registerFcmToken(@Field("old_device_reg_id") String oldToken,
                                               @Field("device_reg_id") String newToken);

    /**
     * Sends no arguments; the whole home-screen payload comes back as a single response object.
     */
    @POST("homeScreen")
    Call<ApiResponse<HomeApiResponsePojo>> home();

    /**
     * Sends no fields; compare genreNames, which hits a separate endpoint with its own payload
     * type.
     */
    @POST("genres")
    Call<ApiResponse<GenresApiResponsePojo>> genres();

    /**
     * Sends no fields and decodes into a different payload type from genres.
     */
    @POST("genreNames")
    Call<ApiResponse<GenreNamesApiResponsePojo>> genreNames();

    /**
     * genreId is a primitive int, so it is always present in the form, under the key "id".
     */
    @FormUrlEncoded
    @POST("stylesByGenre")
    Call<ApiResponse<StylesByGenreApiResponsePojo>> stylesByGenre(@Field("id") int genreId);

    /**
     * limit and offset are boxed Integers. Passing null for either drops that field from the
     * request, which leaves the page size or start to the server. The genre id, being a primitive
     * int, is always sent.
     */
    @FormUrlEncoded
    @POST("albumsByGenre")
    Call<ApiResponse<AlbumsByGenreAndOrStyleApiResponsePojo>> albumsByGenre(@Field("id") int id,
                                                                @Field("limit") Integer limit,
                                                                @Field("offset") Integer offset);

    /**
     * Decodes into the same payload type as albumsByGenre, so one response handler can serve both.
     * This variant sends the keys genre_id and style_id instead of a single "id".
     */
    @FormUrlEncoded
    @POST("albumsByGenreAndStyle")
    Call<ApiResponse<AlbumsByGenreAndOrStyleApiResponsePojo>> albumsByGenreAndStyle(@Field("genre_id") int genreId,
                                                                        @Field("style_id") int styleId,
                                                                        @Field("limit") Integer limit,
                                                                        @Field("offset") Integer offset);

    /**
     * Paging follows the same limit/offset convention as the other listing calls: a null value is
     * left out of the form.
     */
    @FormUrlEncoded
    @POST("topArtists")
    Call<ApiResponse<TopArtistsApiResponsePojo>> topArtists(@Field("limit") Integer limit,
                                                            @Field("offset") Integer offset);

    /**
     * Same shape as topArtists. Here too limit comes before offset in the parameter list.
     */
    @FormUrlEncoded
    @POST("topAlbums")
    Call<ApiResponse<TopAlbumsApiResponsePojo>> topAlbums(@Field("limit") Integer limit,
                                                            @Field("offset") Integer offset);

    /**
     * Same shape as topArtists and topAlbums, with a song-specific payload.
     */
    @FormUrlEncoded
    @POST("topSongs")
    Call<ApiResponse<TopSongsApiResponsePojo>> topSongs(@Field("limit") Integer limit,
                                                          @Field("offset") Integer offset);

    /**
     * The combined search returns one SearchApiResponsePojo. sort_type and order_type are free
     * strings, so valid values are whatever the server accepts. A null sort or order key is
     * omitted rather than sent blank.
     */
    @FormUrlEncoded
    @POST("search")
    Call<ApiResponse<SearchApiResponsePojo>> search(@Field("search") String search,
                                                    @Field("sort_type") String sortType,
                                                    @Field("order_type") String orderType,
                                                    @Field("limit") Integer limit,
                                                    @Field("offset") Integer offset);

    /**
     * Same five fields as search, but the reply is limited to albums and decodes into an
     * album-specific payload.
     */
    @FormUrlEncoded
    @POST("searchAlbums")
    Call<ApiResponse<SearchAlbumsApiResponsePojo>> searchAlbums(@Field("search") String search,
                                                                @Field("sort_type") String sortType,
                                                                @Field("order_type") String orderType,
                                                                @Field("limit") Integer limit,
                                                                @Field("offset") Integer offset);

    /**
     * Same fields as search, with an artist-only payload.
     */
    @FormUrlEncoded
    @POST("searchArtists")
    Call<ApiResponse<SearchArtistsApiResponsePojo>> searchArtists(@Field("search") String search,
                                                                @Field("sort_type") String sortType,
                                                                @Field("order_type") String orderType,
                                                                @Field("limit") Integer limit,
                                                                @Field("offset") Integer offset);

    /**
     * Same fields as search, with a song-only payload.
     */
    @FormUrlEncoded
    @POST("searchSongs")
    Call<ApiResponse<SearchSongsApiResponsePojo>> searchSongs(@Field("search") String search,
                                                                @Field("sort_type") String sortType,
                                                                @Field("order_type") String orderType,
                                                                @Field("limit") Integer limit,
                                                                @Field("offset") Integer offset);

    /**
     * The artist id is sent as "id". The sort and paging fields follow the search calls' order:
     * sort_type, order_type, limit, offset.
     */
    @FormUrlEncoded
    @POST("albumsByArtist")
    Call<ApiResponse<AlbumsByArtistApiResponsePojo>> albumsByArtist(@Field("id") int id,
                                                      @Field("sort_type") String sortType,
                                                      @Field("order_type") String orderType,
                                                      @Field("limit") Integer limit,
                                                      @Field("offset") Integer offset);

    /**
     * Mirrors albumsByArtist field for field, but returns songs.
     */
    @FormUrlEncoded
    @POST("songsByArtist")
    Call<ApiResponse<SongsByArtistApiResponsePojo>> songsByArtist(@Field("id") int id,
                                                                    @Field("sort_type") String sortType,
                                                                    @Field("order_type") String orderType,
                                                                    @Field("limit") Integer limit,
                                                                    @Field("offset") Integer offset);

    /**
     * Single-key request. The album id is sent under the generic key "id", as in the other detail
     * calls.
     */
    @FormUrlEncoded
    @POST("albumDetails")
    Call<ApiResponse<AlbumDetailsApiResponsePojo>> albumDetails(@Field("id") int albumId);

    /**
     * Sends the artist id under "id".
     */
    @FormUrlEncoded
    @POST("artistDetails")
    Call<ApiResponse<ArtistDetailsApiResponsePojo>> artistDetails(@Field("id") int artistId);

    /**
     * Sends the song id under "id".
     */
    @FormUrlEncoded
    @POST("songDetails")
    Call<ApiResponse<SongDetailsApiResponsePojo>> songDetails(@Field("id") int id);

    /**
     * The parameter order here is offset, limit, sort_type, order_type. That differs from
     * favoritePlaylists, so callers must not reuse argument lists between the two.
     */
    @FormUrlEncoded
    @POST("userPlaylists")
    Call<ApiResponse<PlaylistsApiResponsePojo>> userPlaylists(@Field("offset") Integer offset,
                                                              @Field("limit") Integer limit,
                                                              @Field("sort_type") String sortType,
                                                              @Field("order_type") String orderType);

    /**
     * Shares PlaylistsApiResponsePojo with userPlaylists, so both lists can be parsed and shown by
     * the same code.
     */
    @FormUrlEncoded
    @POST("recommendedPlaylists")
    Call<ApiResponse<PlaylistsApiResponsePojo>> recommendedPlaylists(@Field("offset") Integer offset,
                                                      @Field("limit") Integer limit,
                                                      @Field("sort_type") String sortType,
                                                      @Field("order_type") String orderType);

    /**
     * Sort fields come first here, then limit, then offset, and the reply uses its own favorites
     * payload type.
     */
    @FormUrlEncoded
    @POST("favoritePlaylists")
    Call<ApiResponse<FavoritePlaylistsApiResponsePojo>> favoritePlaylists(@Field("sort_type") String sortType,
                                                                @Field("order_type") String orderType,
                                                                @Field("limit") Integer limit,
                                                                @Field("offset") Integer offset);

    /**
     * Takes offset, limit, sort_type, order_type, in the same order as userPlaylists.
     */
    @FormUrlEncoded
    @POST("radioList")
    Call<ApiResponse<RadioListApiResponsePojo>> radioList(@Field("offset") Integer offset,
                                                                      @Field("limit") Integer limit,
                                                                      @Field("sort_type") String sortType,
                                                                      @Field("order_type") String orderType);

    /**
     * Pages through one playlist's songs. The playlist id is always sent because it is a primitive
     * int.
     */
    @FormUrlEncoded
    @POST("songsByPlaylist")
    Call<ApiResponse<SongsByPlaylistApiResponsePojo>> songsByPlaylist(@Field("playlist_id") int playlistId,
                                                                      @Field("limit") Integer limit,
                                                                      @Field("offset") Integer offset);

    /**
     * The radio id is sent under the key playlist_id, the same key songsByPlaylist uses, so the
     * server tells the two apart only by the path.
     */
    @FormUrlEncoded
    @POST("songsByRadio")
    Call<ApiResponse<SongsByRadioApiResponsePojo>> songsByRadio(@Field("playlist_id") int playlistId,
                                                                      @Field("limit") Integer limit,
                                                                      @Field("offset") Integer offset);

    /**
     * The reply payload is decoded straight into PlaylistModel rather than a wrapper pojo, so the
     * created playlist can be used directly.
     */
    @FormUrlEncoded
    @POST("addUserPlaylist")
    Call<ApiResponse<PlaylistModel>> addUserPlaylist(@Field("name") String name);

    /**
     * Returns the affected playlist as a PlaylistModel, in the same shape as addUserPlaylist.
     */
    @FormUrlEncoded
    @POST("removeUserPlaylist")
    Call<ApiResponse<PlaylistModel>> removeUserPlaylist(@Field("id") int playlistId);

    /**
     * Both ids are primitive ints, so both keys are always present in the form.
     */
    @FormUrlEncoded
    @POST("addSongToPlaylist")
    Call<ApiResponse<AddSongToPlaylistApiResponsePojo>> addSongToPlaylist(@Field("song_id") int songId,
                                                                          @Field("playlist_id") int playlistId);

    /**
     * Same two-key shape as addSongToPlaylist, with album_id in place of song_id.
     */
    @FormUrlEncoded
    @POST("addAlbumToPlaylist")
    Call<ApiResponse<AddAlbumToPlaylistApiResponsePojo>> addAlbumToPlaylist(@Field("album_id") int albumId,
                                                                          @Field("playlist_id") int playlistId);

    /**
     * Reverses addSongToPlaylist, with the same song_id and playlist_id keys.
     */
    @FormUrlEncoded
    @POST("removeSongFromPlaylist")
    Call<ApiResponse<RemoveSongFromPlaylistApiResponsePojo>> removeSongFromPlaylist(@Field("song_id") int songId,
                                                                      @Field("playlist_id") int playlistId);

    /**
     * Same shape as the other add-to-playlist calls, using artist_id.
     */
    @FormUrlEncoded
    @POST("addArtistToPlaylist")
    Call<ApiResponse<AddArtistToPlaylistApiResponsePojo>> addArtistToPlaylist(@Field("artist_id") int artistId,
                                                                          @Field("playlist_id") int playlistId);

    /**
     * Each favorite toggle sends one "id" field. Its reply decodes into the model type of the
     * item, here AlbumModel.
     */
    @FormUrlEncoded
    @POST("addFavoriteAlbum")
    Call<ApiResponse<AlbumModel>> addFavoriteAlbum(@Field("id") int id);

    /**
     * Counterpart to addFavoriteAlbum. It uses the same key and reply type, so callers tell the
     * two replies apart only by which call they made.
     */
    @FormUrlEncoded
    @POST("removeFavoriteAlbum")
    Call<ApiResponse<AlbumModel>> removeFavoriteAlbum(@Field("id") int id);

    /**
     * Replies with an ArtistModel.
     */
    @FormUrlEncoded
    @POST("addFavoriteArtist")
    Call<ApiResponse<ArtistModel>> addFavoriteArtist(@Field("id") int id);

    /**
     * Counterpart to addFavoriteArtist.
     */
    @FormUrlEncoded
    @POST("removeFavoriteArtist")
    Call<ApiResponse<ArtistModel>> removeFavoriteArtist(@Field("id") int id);

    /**
     * Replies with a PlaylistModel, the same type the user-playlist calls use.
     */
    @FormUrlEncoded
    @POST("addFavoritePlaylist")
    Call<ApiResponse<PlaylistModel>> addFavoritePlaylist(@Field("id") int id);

    /**
     * Counterpart to addFavoritePlaylist.
     */
    @FormUrlEncoded
    @POST("removeFavoritePlaylist")
    Call<ApiResponse<PlaylistModel>> removeFavoritePlaylist(@Field("id") int id);

    /**
     * Replies with a SongModel.
     */
    @FormUrlEncoded
    @POST("addFavoriteSong")
    Call<ApiResponse<SongModel>> addFavoriteSong(@Field("id") int id);

    /**
     * Counterpart to addFavoriteSong.
     */
    @FormUrlEncoded
    @POST("removeFavoriteSong")
    Call<ApiResponse<SongModel>> removeFavoriteSong(@Field("id") int id);

    /**
     * Sort fields come first, then limit and offset, matching favoritePlaylists.
     */
    @FormUrlEncoded
    @POST("favoriteSongs")
    Call<ApiResponse<FavoriteSongsApiResponsePojo>> favoriteSongs(@Field("sort_type") String sortType,
                                                                  @Field("order_type") String orderType,
                                                                  @Field("limit") Integer limit,
                                                                  @Field("offset") Integer offset);

    /**
     * Same field order as favoriteSongs.
     */
    @FormUrlEncoded
    @POST("favoriteArtists")
    Call<ApiResponse<FavoriteArtistsApiResponsePojo>> favoriteArtists(@Field("sort_type") String sortType,
                                                                  @Field("order_type") String orderType,
                                                                  @Field("limit") Integer limit,
                                                                  @Field("offset") Integer offset);

    /**
     * Same field order as favoriteSongs.
     */
    @FormUrlEncoded
    @POST("favoriteAlbums")
    Call<ApiResponse<FavoriteAlbumsApiResponsePojo>> favoriteAlbums(@Field("sort_type") String sortType,
                                                                    @Field("order_type") String orderType,
                                                                    @Field("limit") Integer limit,
                                                                    @Field("offset") Integer offset);

    /**
     * Many ids travel in one String field under "ids". The caller chooses how they are joined, and
     * the form encoding escapes any separator characters in transit.
     */
    @FormUrlEncoded
    @POST("songsByIds")
    Call<ApiResponse<SongsByIdsApiResponsePojo>> songsByIds(@Field("ids") String songIds);

    /**
     * Sends no fields; the current subscription state comes back in a dedicated payload.
     */
    @POST("activeSubscription")
    Call<ApiResponse<ActiveSubscriptionApiResponsePojo>> activeSubscription();

    /**
     * The reply payload is a plain list of ProductModel, with no wrapper pojo.
     */
    @POST("productIdentifiers")
    Call<ApiResponse<List<ProductModel>>> productIdentifiers();

    /**
     * Takes the ids packed into one string, like songsByIds, and expects a list of integers back.
     */
    @FormUrlEncoded
    @POST("checkPurchasedSongs")
    Call<ApiResponse<List<Integer>>> checkPurchasedSongs(@Field("ids") String songIds);

    /**
     * Album counterpart to checkPurchasedSongs, with the same packed-string request and
     * integer-list reply.
     */
    @FormUrlEncoded
    @POST("checkPurchasedAlbums")
    Call<ApiResponse<List<Integer>>> checkPurchasedAlbums(@Field("ids") String albumIds);

    /**
     * The reply is typed ApiResponse of Void, so only the envelope is read and there is no payload
     * to use.
     */
    @FormUrlEncoded
    @POST("songPurchasedFailedToConsume")
    Call<ApiResponse<Void>> songPurchasedFailedToConsume(@Field("song_id") int songId,
                                             @Field("product_id") String productId);

    /**
     * Album counterpart to songPurchasedFailedToConsume, sending album_id instead of song_id.
     */
    @FormUrlEncoded
    @POST("albumPurchasedFailedToConsume")
    Call<ApiResponse<Void>> albumPurchasedFailedToConsume(@Field("album_id") int albumId,
                                                         @Field("product_id") String productId);

    /**
     * Sends the item id plus four strings as given. A null product, package, token or order value
     * is dropped from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("confirmSongPurchase")
    Call<ApiResponse<ConfirmSongPurchaseApiResponsePojo>> confirmSongPurchase(@Field("song_id") int songId,
                                                                                              @Field("product_id") String productId,
                                                                                              @Field("package_name") String packageName,
                                                                                              @Field("purchase_token") String purchaseToken,
                                                                                              @Field("order_id") String orderId);

    /**
     * Same five-field shape as confirmSongPurchase, keyed by album_id.
     */
    @FormUrlEncoded
    @POST("confirmAlbumPurchase")
    Call<ApiResponse<ConfirmAlbumPurchaseApiResponsePojo>> confirmAlbumPurchase(@Field("album_id") int albumId,
                                                                                              @Field("product_id") String productId,
                                                                                              @Field("package_name") String packageName,
                                                                                              @Field("purchase_token") String purchaseToken,
                                                                                              @Field("order_id") String orderId);

    /**
     * The same four purchase strings as the song and album confirmations, but with no item id.
     */
    @FormUrlEncoded
    @POST("confirmSubscriptionPurchase")
    Call<ApiResponse<ConfirmSubscriptionPurchaseApiResponsePojo>> confirmSubscriptionPurchase(@Field("product_id") String productId,
                                                                                              @Field("package_name") String packageName,
                                                                                              @Field("purchase_token") String purchaseToken,
                                                                                              @Field("order_id") String orderId);

    /**
     * Sends no fields; the reply payload is a single Integer.
     */
    @POST("subscriptionExpired")
    Call<ApiResponse<Integer>> subscriptionExpired();

    /**
     * Sends no fields and returns the voucher list directly as VoucherModel objects.
     */
    @POST("vouchers")
    Call<ApiResponse<List<VoucherModel>>> vouchers();

    /**
     * The voucher code is sent as the single field "code".
     */
    @FormUrlEncoded
    @POST("addVoucher")
    Call<ApiResponse<AddVoucherApiResponsePojo>> addVoucher(@Field("code") String code);

    /**
     * The parameter order is offset, limit, sort_type, order_type, matching userPlaylists.
     */
    @FormUrlEncoded
    @POST("purchasedSongs")
    Call<ApiResponse<PurchasedSongsApiResponsePojo>> purchasedSongs(@Field("offset") Integer offset,
                                                              @Field("limit") Integer limit,
                                                              @Field("sort_type") String sortType,
                                                              @Field("order_type") String orderType);

    /**
     * Same field order as purchasedSongs.
     */
    @FormUrlEncoded
    @POST("purchasedAlbums")
    Call<ApiResponse<PurchasedAlbumsApiResponsePojo>> purchasedAlbums(@Field("offset") Integer offset,
                                                                      @Field("limit") Integer limit,
                                                                      @Field("sort_type") String sortType,
                                                                      @Field("order_type") String orderType);

    /**
     * The payload is typed as Object, so whatever the converter produces for it is left untyped,
     * and callers that read it must cast.
     */
    @FormUrlEncoded
    @POST("downloadedSong")
    Call<ApiResponse<Object>> downloadedSong(@Field("id") int id);

}
