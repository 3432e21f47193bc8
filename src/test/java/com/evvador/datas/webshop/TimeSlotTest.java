/*
 * Checks that TimeSlot turns the server's "HH:mm:ss" strings into "HH:mm" text, and that a value
 * that is not an hour, such as "null" or an empty string, shows as "00:00".
 */
package com.evvador.datas.webshop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeSlotTest {

    @Test
    public void slotHoursFromTheServerAreShownAsHoursAndMinutes() {
        TimeSlot slot = new TimeSlot(1, "Midi", "11:30:00", "14:05:00");
        assertEquals("11:30", slot.getHourBeginText());
        assertEquals("14:05", slot.getHourEndText());
    }

    @Test
    public void anHourThatIsNotOneShowsMidnight() {
        assertEquals("00:00", new TimeSlot(1, "Soir", "null", "").getHourEndText());
    }
}
