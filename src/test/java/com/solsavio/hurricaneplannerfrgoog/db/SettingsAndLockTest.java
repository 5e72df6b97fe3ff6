/*
 * Checks the settings rows that DBHelper seeds and updates, the personal password lock and the
 * beta expiry. Timing rules are tested against the wall clock with a one-minute tolerance. For the
 * access window, sql rewrites the last-authorisation row directly to place it just inside or just
 * outside the window.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Settings, the personal password lock and the beta check. */
public class SettingsAndLockTest extends DbTestBase {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** MD5 of "secret", as the password screen stores it. */
    private static final String SECRET_MD5 = "5eb65d433a752f20d1da4eb86c784c8a";

    @Test
    public void settingsAreSeededAndUpdated() {
        long now = System.currentTimeMillis();
        assertEquals(13, db.getDefaultMeasurementUnitIndex());
        db.updateDefaultMeasurementUnitIndex(4);
        assertEquals(4, db.getDefaultMeasurementUnitIndex());

        assertTrue(db.getCurrentExportPath().endsWith("/"));
        db.updateExportPath("/sdcard/lists/");
        assertEquals("/sdcard/lists/", db.getCurrentExportPath());

        long nextBackup = Long.parseLong(db.getLastBackupTime());
        // The seeded backup time lies about seven days after the database was opened.
        assertTrue(Math.abs(nextBackup - (now + 7 * DAY)) < 60000);
        db.updateLastBackup();
        assertTrue(Long.parseLong(db.getLastBackupTime()) - now < 60000);

        // No time check has been recorded yet, so one is due. After a check recorded at now none
        // is due; after one recorded two days back, one is due again.
        assertTrue(db.isItTimeToCheckTime());
        db.updateLastTimeCheck(now);
        assertFalse(db.isItTimeToCheckTime());
        db.updateLastTimeCheck(now - 2 * DAY);
        assertTrue(db.isItTimeToCheckTime());

        assertTrue(db.getCloudServerSyncUrl().endsWith("/sync/sync"));
        // The first value is passed padded with spaces. After this call, a check two days old no
        // longer counts as due. The blank and null final arguments leave the forgot-password and
        // login URLs at their defaults.
        db.updateCloudSettings(" 300000000 ", "http://localhost:8080/time", "http://localhost:8080/sync",
                "http://localhost:8080/change", "http://localhost:8080/create", " ", null);
        assertFalse(db.isItTimeToCheckTime());
        assertEquals("http://localhost:8080/time", db.getCloudServerTimeCheckUrl());
        assertEquals("http://localhost:8080/sync", db.getCloudServerSyncUrl());
        assertEquals("http://localhost:8080/change", db.getCloudServerChangePasswordUrl());
        assertEquals("http://localhost:8080/create", db.getCloudServerCreateAccountUrl());
        assertTrue(db.getCloudServerForgotPasswordUrl().endsWith("/account/forgotPassword"));
        assertTrue(db.getCloudServerLoginUrl().endsWith("/account/login"));
    }

    @Test
    public void passwordLocksAndUnlocks() {
        assertFalse(db.isPasswordSet());
        // With no password set, access is granted and any input authorises.
        assertTrue(db.isAccessGranted());
        assertTrue(db.authorizeUser("anything"));

        db.insertPersonalPassword(SECRET_MD5);

        assertTrue(db.isPasswordSet());
        assertTrue(db.isAccessGranted());
        // A wrong or null input fails, while the plain text "secret" passes against the stored
        // hash of it.
        assertFalse(db.authorizeUser("wrong"));
        assertFalse(db.authorizeUser(null));
        assertTrue(db.authorizeUser("secret"));

        db.updatePersonalPassword("0c9669ec677a29edba9daea8a68227df");
        // Once the stored hash is replaced, the old password no longer authorises.
        assertFalse(db.authorizeUser("secret"));
        assertTrue(db.authorizeUser("a"));

        // Clearing the password grants access unconditionally again.
        db.clearPersonalPassword();
        assertFalse(db.isPasswordSet());
        assertTrue(db.isAccessGranted());
    }

    @Test
    public void accessLastsFiveMinutesAfterTheLastAuthorisation() {
        db.insertPersonalPassword(SECRET_MD5);
        long now = System.currentTimeMillis();
        // The l_a row holds the time of the last successful authorisation. 290000 ms ago is inside
        // the 300000 ms window, and exactly 300000 ms ago is outside it.
        sql(context, "UPDATE hpln_settings SET SE_VALUE = ? WHERE SE_KEY = 'l_a'", now - 290000);
        assertTrue(db.isAccessGranted());
        sql(context, "UPDATE hpln_settings SET SE_VALUE = ? WHERE SE_KEY = 'l_a'", now - 300000);
        assertFalse(db.isAccessGranted());
        // A failed attempt keeps the old time, a successful one renews it, and with the row
        // deleted access is refused.
        db.authorizeUser("wrong");
        assertFalse(db.isAccessGranted());
        db.authorizeUser("secret");
        assertTrue(db.isAccessGranted());
        sql(context, "DELETE FROM hpln_settings WHERE SE_KEY = 'l_a'");
        assertFalse(db.isAccessGranted());
    }

    @Test
    public void betaExpiresOnceItsTimeIsPastAndThenAllowsTwoDays() {
        assertEquals("1416027600000", db.getBetaValue());
        long now = System.currentTimeMillis();
        // The seeded beta value already lies in the past. The first check therefore reports expiry
        // and moves the value to two days from now, within a minute.
        assertTrue(db.isAppBetaExpired());
        long next = Long.parseLong(db.getBetaValue());
        assertTrue(next >= now + 2 * DAY && next < now + 2 * DAY + 60000);
        assertFalse(db.isAppBetaExpired());

        // Setting the value one millisecond into the past makes the next check report expiry
        // again.
        db.updateBetaValue(now - 1);
        assertTrue(db.isAppBetaExpired());
    }
}
