/*
 * Exercises the shared DatabaseHelper under Robolectric. Each test opens a database by user id
 * string, writes with the addOrUpdate calls and reads rows back by id, blocking on every RxJava
 * result. setUp gives the utility library its application context before any access. tearDown
 * closes the database, so the next test begins with it closed.
 */
package com.evdarex.datacenter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The logged-in user's database keeps users and their extended infos between reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {
    /**
     * The instance from getInstance is shared by all tests, so each test must open a database
     * first, and tearDown must close it.
     */
    private final DatabaseHelper db = DatabaseHelper.getInstance();

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.closeAsync().blockingGet();
    }

    /**
     * Every field gets its own value, so a column that is dropped or swapped in storage shows up
     * as a failed assert below.
     */
    private static TUser user(long id, String nick) {
        return new TUser(id, nick, "no" + id, "http://127.0.0.1/p" + id + ".png", 1, "sign", "region",
                946684800000L, "job", 3, "remark", 5, 6, 1, true, false, true, Boolean.TRUE, Boolean.FALSE);
    }

    @Test
    public void usersRoundTripAndUpdateByUserId() {
        db.openAsync("1001").blockingGet();
        TUser full = user(7, "seven");
        // newInstance sets only the user id, which lets the test check that unset fields come back
        // from storage unset.
        TUser sparse = TUser.newInstance(8);
        db.addOrUpdateUsers(Arrays.asList(full, sparse)).blockingGet();

        // ids that are not stored are left out
        List<TUser> users = db.getUsers(Arrays.asList(7L, 9L, 8L)).blockingGet();
        // Rows come back in the order of the requested ids, 7 before 8, and the missing 9 is
        // skipped. The asserts below index on that order.
        assertEquals(2, users.size());
        TUser a = users.get(0);
        assertEquals(7, a.getUserId());
        assertEquals("seven", a.getNickName());
        assertEquals("no7", a.getChatNo());
        assertEquals("http://127.0.0.1/p7.png", a.getPortrait());
        assertEquals(1, a.getGender());
        assertEquals("sign", a.getSign());
        assertEquals("region", a.getRegion());
        assertEquals(Long.valueOf(946684800000L), a.getBirthday());
        assertEquals("job", a.getJob());
        assertEquals(Integer.valueOf(3), a.getStar());
        assertEquals("remark", a.getShowName());
        assertEquals(5, a.getLevel());
        assertEquals(6, a.getCharmLvl());
        assertTrue(a.isVip());
        assertTrue(a.getIsCertified());
        assertFalse(a.getIsCharged());
        assertTrue(a.getIsRealPerson());
        assertEquals(Boolean.TRUE, a.getIsShowMyLevel());
        assertEquals(Boolean.FALSE, a.getShowMedal());
        // unset boxed values come back as null, not as 0 or false
        TUser b = users.get(1);
        assertEquals(8, b.getUserId());
        assertNull(b.getNickName());
        assertNull(b.getBirthday());
        assertNull(b.getAge());
        assertNull(b.getStar());
        assertNull(b.getIsShowMyLevel());
        assertFalse(b.isVip());

        // a write of a stored id replaces the row
        a.setLevel(9);
        // The update writes the whole row. Level 9 is stored, and with the remark null the test
        // expects getShowName to fall back to the nickname "seven".
        a.setRemark(null);
        db.addOrUpdateUsers(Collections.singletonList(a)).blockingGet();
        TUser updated = db.getUsers(Collections.singletonList(7L)).blockingGet().get(0);
        assertEquals(9, updated.getLevel());
        assertEquals("seven", updated.getShowName());

        // Extended infos are also keyed by user id. Asking for 7 and 8 gives user 7's row first,
        // and the attributes JSON comes back as the same text.
        db.addOrUpdateUserExtendInfos(Collections.singletonList(
                new TUserExtendInfo(7, "city", "home", "{\"height\":{\"id\":1,\"name\":\"170cm\"}}", "[]"))).blockingGet();
        TUserExtendInfo info = db.getUserExtendInfos(Arrays.asList(7L, 8L)).blockingGet().get(0);
        assertEquals("city", info.getCity());
        assertEquals("home", info.getHometown());
        assertEquals("{\"height\":{\"id\":1,\"name\":\"170cm\"}}", info.getAttributes());
    }

    @Test
    public void eachUserHasOwnDatabaseAndClosedOneRefusesAccess() {
        db.openAsync("1001").blockingGet();
        db.addOrUpdateUsers(Collections.singletonList(user(7, "seven"))).blockingGet();

        // Opening another id switches to that user's own database, where user 7 was never written.
        db.openAsync("1002").blockingGet();
        assertTrue(db.getUsers(Collections.singletonList(7L)).blockingGet().isEmpty());

        // Reopening 1001 shows that its rows were kept after switching away.
        db.openAsync("1001").blockingGet();
        assertEquals("seven", db.getUsers(Collections.singletonList(7L)).blockingGet().get(0).getNickName());

        db.closeAsync().blockingGet();
        // After closeAsync a read must fail. The test expects the RuntimeException from
        // blockingGet to carry a DatabaseException as its cause.
        try {
            db.getUsers(Collections.singletonList(7L)).blockingGet();
            fail("read of a closed database");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof DatabaseException);
        }
    }
}
