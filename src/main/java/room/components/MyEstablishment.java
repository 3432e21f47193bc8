package room.components;

import android.content.Context;

import com.evvador.activities.ui.main.SectionsPagerAdapter;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * The rooms of the point of sale's plan, one tab each, in the same order: a tab's position is its
 * room's index.
 */
public class MyEstablishment {

    private final List<RoomView> rooms;

    public MyEstablishment(List<RoomView> rooms) {
        this.rooms = rooms;
    }

    public List<RoomView> getRooms() {
        return rooms;
    }

    /** Adds the room and its tab at the end. */
    public void addRoom(Context ctx, TabLayout tabs, RoomView room) {
        rooms.add(room);
        TabLayout.Tab tab = tabs.newTab();
        tab.setCustomView(new SectionsPagerAdapter.TabBookingItem(rooms.size() - 1, room.getName(), "#111111", ctx).view);
        tabs.addTab(tab, false);
    }

    /** Removes the room from this device (its tab and its local copy); the back office keeps it. */
    public void deleteRoom(TabLayout tabs, RoomView room) {
        int index = rooms.indexOf(room);
        if (index < 0) {
            return;
        }
        rooms.remove(index);
        tabs.removeTabAt(index);
        MyApplication.getInstance().getDatabase().roomHelper.delete(room.getId());
    }
}
