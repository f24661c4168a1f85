/*
 * Checks how CommonUtils saves and finds users and gateways in the app's SQLite store, reading
 * rows back both through CommonUtils and through AbsSmartHomeDB directly. Users are matched by
 * name and gateway serial, and gateways by serial. One test checks that an old sign-in is expired
 * by its login time. The last test turns the database file back into an older schema and checks
 * that the app upgrades it when the store is rebuilt.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Users and gateways kept in SQLite through KjfDbAdapter, as the sign-in and gateway screens keep them. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Builds an unsaved user row; CommonUtils.updateByNameAndGw stores it.
     */
    private static UserEntity user(String name, String pwd, String gwSn) {
        UserEntity u = new UserEntity();
        u.setUserName(name);
        u.setUserPassword(pwd);
        u.setGwSn(gwSn);
        return u;
    }

    @Test
    public void aUserAndAGatewayAreSavedAndFoundAgain() {
        GWInfoEntity gw = new GWInfoEntity();
        gw.setGateWaySn("219801A0TY0001");
        gw.setGateWayName("home");
        gw.setIpAddress("192.168.50.1");
        CommonUtils.updateGwInfo(gw);
        CommonUtils.updateByNameAndGw(user("13800138000", "md5pwd", "219801A0TY0001"));

        assertEquals("home", CommonUtils.getGwInfo("219801A0TY0001").getGateWayName());
        assertEquals("192.168.50.1", CommonUtils.getGwIpBySn("219801A0TY0001"));
        // Looked up by gateway serial; the password comes back as stored, with no re-hashing.
        UserEntity last = CommonUtils.getLastLoginUser("219801A0TY0001");
        assertEquals("13800138000", last.getUserName());
        assertEquals("md5pwd", last.getUserPassword());
    }

    @Test
    public void signingInAgainKeepsOneRowWithTheNewPassword() {
        CommonUtils.updateByNameAndGw(user("13800138000", "old", "sn1"));
        CommonUtils.updateByNameAndGw(user("13800138000", "new", "sn1"));

        // The same name and serial replace the row in place, so the count stays at one.
        assertEquals(1, AbsSmartHomeDB.getInstance().findAll(UserEntity.class).size());
        assertEquals("new", CommonUtils.getLastLoginUser().getUserPassword());
    }

    @Test
    public void theLastUserIsTheLatestPhoneNumberAndExpiresAfterThirtyDays() {
        CommonUtils.updateByNameAndGw(user("13800138000", "a", "sn1"));
        // A name that is not a phone number is saved after the other one but is not returned as
        // the last user.
        CommonUtils.updateByNameAndGw(user("not-a-phone", "b", "sn1"));
        assertEquals("13800138000", CommonUtils.getLastLoginUser().getUserName());

        UserEntity stored = AbsSmartHomeDB.getInstance().findAll(UserEntity.class).get(0);
        // Thirty-one days back, one past the limit: 31L * 86,400,000 = 2,678,400,000 ms, which is
        // above the int range, hence the long literal.
        stored.setUserLoginTime(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        AbsSmartHomeDB.getInstance().update(stored);
        assertEquals("", CommonUtils.getLastLoginUser().getUserPassword());
        // An expired password is blanked in the stored row too, not only in the returned copy.
        assertEquals("", AbsSmartHomeDB.getInstance().findAll(UserEntity.class).get(0).getUserPassword());
    }

    @Test
    public void aGatewayIsUpdatedBySerialAndForgottenWithTheUsers() {
        GWInfoEntity gw = new GWInfoEntity();
        gw.setGateWaySn("sn1");
        gw.setGateWayName("old");
        CommonUtils.updateGwInfo(gw);
        // The same serial again, so the row is updated rather than duplicated.
        gw.setGateWayName("new");
        CommonUtils.updateGwInfo(gw);
        assertEquals("new", CommonUtils.getGwInfo("sn1").getGateWayName());

        CommonUtils.clearUserAndGwAll();
        assertNull(CommonUtils.getGwInfo("sn1"));
    }

    @Test
    public void aStoreOfAnEarlierVersionThatNeverKeptAGatewayIsUpgradedAtTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // OPEN_READWRITE without the create flag, so the file must already exist when the test
        // begins.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("kjdb.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("drop table if exists gw");
        // The tests expect version 9 afterwards, so going back to 4 and dropping the gw table
        // makes the rebuild run the upgrade path.
        old.setVersion(4);
        old.close();
        // Clears the static instance so the store is rebuilt from the changed file.
        Field holder = AbsSmartHomeDB.class.getDeclaredField("ashDB"); // as in a new process
        holder.setAccessible(true);
        holder.set(null, null);

        AbsSmartHomeDB.newInstance(app);
        GWInfoEntity gw = new GWInfoEntity();
        gw.setGateWaySn("sn1");
        gw.setGateWayName("home");
        CommonUtils.updateGwInfo(gw);
        // A gateway can be saved and read again, so the upgrade recreated its table.
        assertEquals("home", CommonUtils.getGwInfo("sn1").getGateWayName());
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(app.getDatabasePath("kjdb.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(9, upgraded.getVersion());
        upgraded.close();
    }
}
