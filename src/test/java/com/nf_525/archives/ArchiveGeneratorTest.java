package com.nf_525.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvador.database.ArchiveHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.TestShop;
import com.evvador.datas.TotalPeriod;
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
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ArchiveGeneratorTest {

    @Test
    public void theMonthIsArchivedFromItsRecordedDays() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        ArrayList<NoteTaxe> taxes = new ArrayList<>();
        taxes.add(new NoteTaxe(-99, 1, "T-1", "", new Tax(1, "TVA 20", 20), 8.33f, 1.67f, 10f, 0f));
        for (String day : new String[]{"2024-03-05", "2024-03-06"}) {
            TotalPeriod daily = new TotalPeriod(-99, TotalPeriod.TYPE_DAILY, Calendar.getInstance(), "D-" + day, 3, 10f, 8.33f, 10f, taxes);
            daily.setDatePeriod(day);
            db.totalPeriodHelper.insertDaily(daily);
        }
        ArrayList<TotalPeriod> days = db.totalPeriodHelper.get(true, "2024-03", null);
        TotalPeriod month = TotalPeriod.fromArray(days, Calendar.getInstance(), "M-2024-03", TotalPeriod.TYPE_MONTHLY);
        month.setId(db.totalPeriodHelper.insertMonthly(month));

        new ArchiveGenerator(MyApplication.getInstance(), month, days, false);

        TotalPeriod archived = db.totalPeriodHelper.get(true, null, new String[]{"2024-01-01", "2025-01-01"}).get(0);
        ArchiveHelper.ArchiveCursor archive = db.archiveHelper.get(archived.getIdArchive());
        assertEquals("M-2024-03", archive.period);
        try (ZipFile zip = new ZipFile(new File(MyApplication.getInstance().getFilesDir(), archive.file))) {
            String cumul = new Scanner(zip.getInputStream(zip.getEntry("cumul_M-2024-03.xml"))).useDelimiter("\\A").next();
            assertTrue(cumul.contains(" tickets-factures=\"6\" "));
            assertTrue(cumul.contains(" cumul-grand-total=\"20.0\" "));
        }
    }
}
