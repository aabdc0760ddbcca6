/*
 * Adds three login users to the database, then checks the substring query, the exact-name check, a
 * password update and a delete. The database is closed at the end.
 */
package com.renlalio.cloudlib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renlalio.cloudlib.bean.YFUser;

/** The login screen's history drop-down rests on these rows. */
@RunWith(RobolectricTestRunner.class)
public class LoginDBMangerTest {

    /**
     * Only the name and password are set, and the other YFUser fields keep their defaults.
     */
    private static YFUser user(String name, String pw) {
        YFUser u = new YFUser();
        u.setDr_Name(name);
        u.setDr_PW(pw);
        return u;
    }

    @Test
    public void savedUsersAreFoundByAnyPartOfTheNameAndDeleted() {
        LoginDBManger db = new LoginDBManger(RuntimeEnvironment.getApplication());
        db.add(Arrays.asList(user("zhang01", "a1"), user("li02", "b2"), user("zhang03", "c3")));

        // query matches any part of the name, so zhang finds zhang01 and zhang03, with zhang01
        // first.
        List<YFUser> found = db.query("zhang");
        assertEquals(2, found.size());
        assertEquals("a1", found.get(0).getDr_PW());
        // Every name contains a 0, so all three match.
        assertEquals(3, db.query("0").size());
        assertTrue(db.queryName("li02"));

        db.updatePassword(user("li02", "new"));
        assertEquals("new", db.query("li").get(0).getDr_PW());

        // A delete needs only the name, and the password here is null.
        db.deleteOldPerson(user("li02", null));
        assertFalse(db.queryName("li02"));
        assertEquals(0, db.query("li").size());
        db.closeDB();
    }
}
