/*
 * Checks that the event journal signs each inserted line with RSA, chains each line to the
 * signature of the one before it, and stops verifying a line once its stored description is
 * changed. The helper verified rebuilds the signed text with
 * RSASignatureGenerator.jetStringSignature and checks it against the line's Base64 signature using
 * the tracing public key. DatabaseTestLogin.open must run before the journal is used. Each batch
 * of writes or reads sits between connect and close.
 */
package com.nf_525.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.evvador.database.DatabaseTestLogin;
import com.evvador.utility.MyApplication;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.encryption.RSASignatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TracingDatabaseManagerTest {

    /**
     * Verification recomputes the signed text from the line's current fields, so any field altered
     * in the database after signing makes it return false.
     */
    private static boolean verified(Event line) throws Exception {
        Signature signature = Signature.getInstance(RSASignatureManager.ALGORITHM);
        signature.initVerify(MyApplication.getInstance().getTracing().getPublicKey());
        signature.update(RSASignatureGenerator.jetStringSignature(line).getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.decode(line.getSignature(), Base64.NO_WRAP));
    }

    @Test
    public void eventsAreSignedInAChainAndATamperedLineNoLongerVerifies() throws Exception {
        DatabaseTestLogin.open();
        _MainTracingManager tracing = MyApplication.getInstance().getTracing();
        HashMap<String, String> data = new HashMap<>();
        data.put("data_1", "M-2024-03");
        // Both lines store this JSON as their description, and the test expects getSubtitle to
        // return the value put under data_1.
        String json = TracingDatabaseManager.getJsonLine(MyApplication.getInstance(), NF525_Events.AUDIT_ARCHIVE_PERIOD, data).toString();

        TracingDatabaseManager journal = tracing.getDatabase();
        journal.connect();
        for (int i = 0; i < 2; i++) {
            // The two lines are inserted one after the other with the same content, so the second
            // is the one whose previous signature must point at the first.
            journal.insert(MyApplication.getInstance(), new Event(-99, NF525_Events.AUDIT_ARCHIVE_PERIOD.getCode(), NF525_Events.AUDIT_ARCHIVE_PERIOD.getCode(),
                    json, "2024-04-01", new Date(), "Operator", "1", ""));
        }
        ArrayList<Event> lines = journal.get(null, new int[]{NF525_Events.AUDIT_ARCHIVE_PERIOD.getCode()});
        journal.close();

        assertEquals(2, lines.size());
        assertEquals("M-2024-03", lines.get(0).getSubtitle());
        // This is the chaining rule: in the order get returns them, the second line's previous
        // signature equals the first line's own signature.
        assertEquals(lines.get(0).getSignature(), lines.get(1).getPreviousSignature());
        assertEquals("O", lines.get(1).hasReportSignature());
        assertTrue(verified(lines.get(0)) && verified(lines.get(1)));

        // Opens the journal's SQLite file directly under the app's files directory, bypassing
        // TracingDatabaseManager, so one row can be altered the way outside tampering would do it.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(MyApplication.getInstance().getFilesDir() + "/" + tracing.getDBName("42"), null, SQLiteDatabase.OPEN_READWRITE);
        // Only the second line's description changes, and its signature column is left as it was,
        // so verification of that line must now fail.
        file.execSQL("UPDATE nf525_events SET description = '{}' WHERE _id = ?", new Object[]{lines.get(1).getAuditId()});
        file.close();
        // The journal was closed before the raw write, so it is reconnected here and the read sees
        // the altered row.
        journal.connect();
        ArrayList<Event> read = journal.get(null, new int[]{NF525_Events.AUDIT_ARCHIVE_PERIOD.getCode()});
        journal.close();
        assertFalse(verified(read.get(1)));
    }
}
