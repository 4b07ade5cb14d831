package com.lanvonix.db;

import android.os.Parcel;

import com.lanvonix.AppTest;
import com.lanvonix.db.models.GenreModel;
import com.lanvonix.db.models.SubscriptionModel;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.helpers.UserHelper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The logged user row: subscription and favourite genres kept through the db/helpers persisters. */
public class LoggedUserTest extends AppTest {

    /** A subscription as PurchaseActivity receives it (built through its Parcel form; the seeded user has none). */
    private static SubscriptionModel subscription(String name, Date expires) {
        // Values are written in the order SubscriptionModel.CREATOR reads them, and
        // setDataPosition(0) rewinds the parcel so createFromParcel starts reading at the name.
        Parcel p = Parcel.obtain();
        p.writeString(name);
        p.writeLong(expires.getTime());
        p.writeInt(1);
        p.writeInt(1);
        p.writeString("Premium");
        p.setDataPosition(0);
        return SubscriptionModel.CREATOR.createFromParcel(p);
    }

    @Test
    public void subscriptionAndFavouriteGenresAreStoredAndReadBack() throws Exception {
        UserModel user = logIn();
        // as EditPreferredGenresActivity stores the genres the server confirms
        user.setFavoriteGenres(new HashSet<>(api()
                .setFavoriteGenres("1,3").execute().body().getObject().getGenres()));
        // Drops the milliseconds and adds one day. For example, 5123 ms becomes 5000 + 86400000 =
        // 86405000, so the equality check below does not depend on millisecond precision surviving
        // storage.
        Date expires = new Date(System.currentTimeMillis() / 1000 * 1000 + 86400000L);
        user.setSubscription(subscription("abonament1", expires));
        DatabaseUtils.saveUser(app(), user);

        // Reads the user back from storage through UserHelper rather than using the in-memory
        // object, so each assertion below checks what was actually saved.
        UserModel stored = UserHelper.getInstance(app()).getLoggedUser(true);
        assertEquals(expires, stored.getSubscription().getExpireDate());
        assertEquals("abonament1", stored.getSubscription().getName());
        assertTrue(stored.getSubscription().isSubscribed());
        Set<String> names = new HashSet<>();
        for (GenreModel genre : stored.getFavoriteGenres()) {
            names.add(genre.getName());
        }
        // The genre ids 1 and 3 sent above must come back as exactly these two names; a missing or
        // extra genre fails the set equality.
        assertEquals(new HashSet<>(Arrays.asList("Pop", "Jazz")), names);
        assertEquals(UserModel.LoginType.APPLICATION, stored.getLoginType());

        // another user saved replaces the first; logging out leaves none
        DatabaseUtils.saveUser(app(), new UserModel.Builder().id(user.getId() + 1).hash("h2")
                .loginType(UserModel.LoginType.GOOGLE).build());
        // Saving a second user with a different id leaves one row in the user table, and the login
        // type read next is the new user's.
        assertEquals(1, DatabaseManager.getInstance(app()).getHelper().getUserDao().countOf());
        assertEquals(UserModel.LoginType.GOOGLE, UserHelper.getInstance(app()).getLoggedUser(true).getLoginType());
        UserHelper.getInstance(app()).clearLoggedUser();
        assertFalse(UserHelper.getInstance(app()).userIsLogged());
    }
}
