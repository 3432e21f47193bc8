/*
 * Checks ArchiveGenerator against a freshly opened test shop. The first test stores two daily
 * totals, builds the month from them with TotalPeriod.fromArray, archives the month and reads the
 * cumulative XML inside the zip that the archive row names. The second makes one end-of-day
 * archive per day, waits for each callback, and checks that the XML in the last archive carries
 * that archive's own row id. Archive files are read from the application's files directory.
 */
package com.nf_525.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvador.database.ArchiveHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.TestShop;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.datas.taxes.Tax;
import com.evvador.utility.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ArchiveGeneratorTest {

    @Test
    public void theMonthIsArchivedFromItsRecordedDays() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        ArrayList<NoteTaxe> taxes = new ArrayList<>();
        // One tax line at 20%, with amounts 8.33 and 1.67 that add up to 10.
        taxes.add(new NoteTaxe(-99, 1, "T-1", "", new Tax(1, "TVA 20", 20), 8.33f, 1.67f, 10f, 0f));
        for (String day : new String[]{"2024-03-05", "2024-03-06"}) {
            // Each day counts 3 and totals 10, so the month's cumulative values are 2 × 3 = 6
            // tickets and 2 × 10 = 20.0.
            TotalPeriod daily = new TotalPeriod(-99, TotalPeriod.TYPE_DAILY, Calendar.getInstance(), "D-" + day, 3, 10f, 8.33f, 10f, taxes);
            daily.setDatePeriod(day);
            db.totalPeriodHelper.insertDaily(daily);
        }
        // The month's days are read back from the database, which gives the two rows just
        // inserted.
        ArrayList<TotalPeriod> days = db.totalPeriodHelper.get(true, "2024-03", null);
        TotalPeriod month = TotalPeriod.fromArray(days, Calendar.getInstance(), "M-2024-03", TotalPeriod.TYPE_MONTHLY);
        // The monthly row's id is set back, and after archiving that row carries the archive id
        // read below.
        month.setId(db.totalPeriodHelper.insertMonthly(month));

        new ArchiveGenerator(MyApplication.getInstance(), month, days, false);

        // The stored month, read back over a whole-year range, now holds the id of its archive
        // record.
        TotalPeriod archived = db.totalPeriodHelper.get(true, null, new String[]{"2024-01-01", "2025-01-01"}).get(0);
        ArchiveHelper.ArchiveCursor archive = db.archiveHelper.get(archived.getIdArchive());
        assertEquals("M-2024-03", archive.period);
        try (ZipFile zip = new ZipFile(new File(MyApplication.getInstance().getFilesDir(), archive.file))) {
            // The \A delimiter makes next() return the whole entry as one token.
            String cumul = new Scanner(zip.getInputStream(zip.getEntry("cumul_M-2024-03.xml"))).useDelimiter("\\A").next();
            assertTrue(cumul.contains(" tickets-factures=\"6\" "));
            assertTrue(cumul.contains(" cumul-grand-total=\"20.0\" "));
        }
    }

    /** The second end of day's archive names the row it is recorded in, not the first one's. */
    @Test
    public void eachEndOfDayArchiveCarriesItsOwnId() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        for (String day : new String[]{"2024-03-05", "2024-03-06"}) {
            TotalPeriod daily = new TotalPeriod(-99, TotalPeriod.TYPE_DAILY, Calendar.getInstance(), "D-" + day, 0, 0f, 0f, 0f, new ArrayList<>());
            daily.setDatePeriod(day);
            daily.setId(db.totalPeriodHelper.insertDaily(daily));
            EndOfPeriod endOfDay = new EndOfPeriod(MyApplication.getInstance(), day, "", 0);
            endOfDay.totalPeriod = daily;
            AtomicBoolean done = new AtomicBoolean();
            new ArchiveGenerator(MyApplication.getInstance(), endOfDay, () -> done.set(true));
            // Polls up to 200 × 50 ms, idling the main looper so that the callback posted there
            // can run.
            for (int i = 0; i < 200 && !done.get(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        // getLastRow()[0] is the id of the newest archive row, as text.
        String id = db.archiveHelper.getLastRow()[0];
        ArchiveHelper.ArchiveCursor archive = db.archiveHelper.get(Long.parseLong(id));
        try (ZipFile zip = new ZipFile(new File(MyApplication.getInstance().getFilesDir(), archive.file))) {
            // The XML entry is named like the zip file without its .zip suffix.
            String xml = new Scanner(zip.getInputStream(zip.getEntry(archive.file.replace(".zip", "")))).useDelimiter("\\A").next();
            assertEquals("2", id);
            // After two archives the last one is row 2, and its XML names 2, not the first
            // archive's 1.
            assertTrue(xml.contains(" id-archive=\"2\" "));
        }
    }
}
