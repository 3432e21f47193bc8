/*
 * Shows a tabbed floor plan in which each room's tables and decor are FormView children of a
 * zoomable DragLayer, and works in one of two modes chosen by the EDIT_MODE intent extra. In edit
 * mode, elements are added through dialogs, created on the server by room-plan tasks, dragged or
 * rotated, and written locally by save(). Pressing back then runs a full _RoomPlanSync before
 * leaving. In service mode, a main-thread handler repeats loadData every ten seconds while the
 * activity is resumed: it colors tables from open notes and attaches the selected day's bookings,
 * and a tap on a table opens or creates its note. A drawer, or a plain panel when no drawer
 * exists, hosts three booking fragments switched by showCustomFragment, and BookingPlacement holds
 * the booking whose tables are being picked. Tab selection sets selectedRoomView, which the
 * element, note and booking code reads, so rooms are loaded before that code has a room to work
 * on.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evvador.R;
import com.evvador.activities.ui.main.SectionsPagerAdapter;
import com.evvador.asynctask.DeleteRoomPlanTask;
import com.evvador.asynctask.UpdateDataLevelTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.asynctask.multipos.GetStockTask;
import com.evvador.asynctask.multipos.GetTableTask;
import com.evvador.asynctask.multipos.WebSocketTask;
import com.evvador.asynctask.room_plans.AddRoomPlanElementTask;
import com.evvador.asynctask.room_plans.AddRoomPlanTask;
import com.evvador.asynctask.room_plans.RemoveRoomPlanElementTask;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.bookings.Booking;
import com.evvador.datas.bookings.BookingPlacement;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.PromptDoubleDialog;
import com.evvador.fragments.CreateBookingFragment;
import com.evvador.fragments.SelectAcceptedBookingsFragment;
import com.evvador.http._RoomPlanSync;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.interfaces.BookingHandlerInterface;
import com.evvador.manager.LogManager;
import com.evvador.manager.ResponsiveMenuManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;
import com.otaliastudios.zoom.ZoomEngine;
import com.otaliastudios.zoom.ZoomLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import room.DragController;
import room.DragLayer;
import room.DragSource;
import room.DragView;
import room.ListDialog;
import room.components.FormView;
import room.components.MyEstablishment;
import room.components.RoomView;

public class DragActivity extends MyAppCompatActivity implements BookingHandlerInterface, AutomaticLogOutInterface {

	public static final String TAG = "DragActivity";
	/**
	 * Panel shown only in edit mode; onPrepareOptionsMenu toggles it from editMode.
	 */
	private ViewGroup LinearLayoutMenu;
	/**
	 * Holds the booking being placed and the table numbers picked for it; placeBooking enables it,
	 * and the valid-locations button sends its locations and then disables it.
	 */
	private BookingPlacement bookingPlacement;
	private DragController mDragController;   // Object that sends out drag-drop events while a view is being moved.
    private MyEstablishment myEstablishment;
	/**
	 * Room of the currently selected tab, set in onTabSelected. It stays null until a tab is
	 * selected, and the loaders return early while it is null.
	 */
	private RoomView selectedRoomView;
	private ZoomLayout zoomLayout;
	private TabLayout tabs;
    private DragLayer mDragLayer;
	/**
	 * Same object as this, assigned during onCreate; the listeners and dialogs built below read it
	 * only when they run later.
	 */
	private Activity ctx;
    private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerLinear;
    /**
     * Kept in a field so syncRoomElement can dismiss the number prompt after the server accepts
     * the element, because the prompt's onOkClicked returns false.
     */
    private PromptDialog promptLocationDialog;
	private BottomNavigationView bottomNavigationView;
	private ViewGroup fragmentContainerView;
	/**
	 * Latest open notes used to color tables. It is null until the first load, and
	 * loadTableOnScreen does nothing while it is null.
	 */
	private ArrayList<NoteTicket> notes;
	/**
	 * Read once from the database in onCreate; getKitchenLevelByID searches this list.
	 */
	private ArrayList<KitchenLevel> kitchenLevels;
	/**
	 * Day whose bookings are requested and drawn. It starts as now and is replaced by
	 * onDateChanged.
	 */
	private Date selectedDate;
	/**
	 * Bound to the main looper, so the refresh runnable always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Delay between refreshes in milliseconds: 10000 ms is ten seconds.
	 */
	private static final int interval = 10000;
	/**
	 * A single instance, so onPause can remove exactly the callback that setRefreshTimer keeps
	 * reposting.
	 */
	private final Runnable runnable = this::setRefreshTimer;
	/**
	 * Cache of the fetched bookings. null means the next loadScreenBookings call asks the server
	 * again, so every change of date, service or placement sets it back to null.
	 */
	private ArrayList<Booking> screenBookings;
	/**
	 * Stops a second websocket request from starting while one is pending. It is cleared on the UI
	 * thread once the reply is handled, or right away when no client service exists.
	 */
	private boolean isLoading = false;

	/**
	 * Indicates whether the current "drag starting" action is the result of a
	 * long press of the item or not.
	 */
	private final boolean mLongClickStartsDrag = true;
	/**
	 * Fixed in onCreate from the intent; almost every loader and drawer method checks it first.
	 */
	private boolean editMode = false;
	/**
	 * Sent as id_booking_service with booking requests. It starts at -99 and onDateChanged
	 * replaces it.
	 */
	private int selectedBookingServiceID = -99;
	/**
	 * The three fragments that showCustomFragment hides when another one is shown.
	 */
	private Fragment[] fragments;
	private CreateBookingFragment createBookingFragment = null;
	private SelectAcceptedBookingsFragment selectAcceptedBookingsFragment = null;
	private SelectAcceptedBookingsFragment locationHistoryFragment = null;


    /**
     * Builds the toolbar, buttons, fragments, zoom, tab and drag wiring, then loads rooms from the
     * database as the last step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Debug.d(TAG, "onCreate() is called");
		// Created before the layout so that the drag listener and the drop-target registration
		// below have a controller to attach to.
		mDragController = new DragController(DragActivity.this);

        // The launching intent must carry extras. EDIT_MODE equal to 1 selects edit mode; any
        // other value, or a missing key read as 0, selects service mode.
        editMode = getIntent().getExtras().getInt("EDIT_MODE") == 1;
		selectedDate = Calendar.getInstance().getTime();

        setContentView(R.layout.room_activity);

		MaterialToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if(getSupportActionBar()!= null) {
			getSupportActionBar().setTitle(getString(R.string.room_plan));
			getSupportActionBar().setSubtitle(MyApplication.getPointOfSaleInfos().getName());
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
		}

        ctx = DragActivity.this;
        kitchenLevels = MyApplication.getInstance().getDatabase().kitchenLevelHelper.get();

        // Hidden at start and handed to BookingPlacement, which controls it from then on.
        ExtendedFloatingActionButton validLocationsButton = findViewById(R.id.valid_locations_btn);
        validLocationsButton.setVisibility(View.GONE);
		LinearLayoutMenu = findViewById(R.id.LinearLayoutMenu);

        // The fragments are built once and reused, so showCustomFragment can show or hide the same
        // instances instead of recreating them.
        selectAcceptedBookingsFragment = SelectAcceptedBookingsFragment.Companion.instance(SelectAcceptedBookingsFragment.Companion.getMODE_BOOKINGS_LIST());
        createBookingFragment = new CreateBookingFragment();
        locationHistoryFragment = SelectAcceptedBookingsFragment.Companion.instance(SelectAcceptedBookingsFragment.Companion.getMODE_LOCATION_LIST());
        fragments = new Fragment[]{selectAcceptedBookingsFragment, createBookingFragment, locationHistoryFragment};
		bookingPlacement = new BookingPlacement(validLocationsButton);
        // Confirming a placement clears the cache, shows the booking list and sends the picked
        // tables. It then turns placement off and clears the selection marks on the current room's
        // forms.
        validLocationsButton.setOnClickListener(v -> {
			screenBookings = null;
			showCustomFragment(selectAcceptedBookingsFragment);
			try {
				affectPlacementBooking(bookingPlacement.getLocations());
			} catch (JSONException e) {
				Debug.d(TAG, "JSONException " + e.getMessage());
			}
			bookingPlacement.setEnabled(false);
			bookingPlacement.clear(selectedRoomView.getForms());
		});

        zoomLayout = findViewById(R.id.zoom_layout);
        // Stores the zoom per room under ZOOM_ROOM_PLAN plus "_" plus the room id.
        // loadSelectedRoom reads this value back when the room is shown again.
        zoomLayout.getEngine().addListener(new ZoomEngine.Listener() {
            @Override
            public void onUpdate(@NonNull ZoomEngine zoomEngine, @NonNull Matrix matrix) {
				if (selectedRoomView != null) {
					Debug.d(TAG, "onUpdate() is called");
					// The zoom is rounded to two decimals, e.g. a real zoom of 1.2345 becomes
					// 1.23. The value goes into a static field that DragView reads while dragging.
					DragView.MATRIX_ZOOM = Tools.round(zoomLayout.getRealZoom(), 2);
					Debug.d(TAG, "MATRIX_ZOOM = " + DragView.MATRIX_ZOOM);
					// A zoom of exactly 1.0 is not written, so the stored value for that room
					// stays as it was.
					if (DragView.MATRIX_ZOOM != 1.0f) {
						LocalPreferenceManager.getInstance(ctx).putFloat(LocalPreferenceConstant.ZOOM_ROOM_PLAN + "_" + selectedRoomView.getId(), DragView.MATRIX_ZOOM);
					}
				}
			}

            @Override
            public void onIdle(@NonNull ZoomEngine zoomEngine) {
                Debug.d(TAG, "onIdle() is called");
            }
        });

        tabs = findViewById(R.id.tabs);

        fragmentContainerView = findViewById(R.id.container_fragment);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer exists only in some layouts. When present it is locked closed and the
        // container is made visible inside it; otherwise the container's own visibility plays the
        // drawer's role.
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			fragmentContainerView.setVisibility(View.VISIBLE);
        }
        mDrawerLinear = findViewById(R.id.left_drawer);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.inflateMenu(R.menu.activity_room_booking);
        bottomNavigationView.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        // Bottom items are sent to onOptionsItemSelected, so both menus share one set of id
        // handlers.
        bottomNavigationView.setOnItemSelectedListener(item -> {
			onOptionsItemSelected(item);
			return true;
        });

        FloatingActionButton editRoomBtn = findViewById(R.id.btnRoomEdit);
		// Renames the selected room. If no room is selected yet, null is passed and newRoom treats
		// the request as a creation.
		editRoomBtn.setOnClickListener(v -> newRoom(selectedRoomView));

        FloatingActionButton deleteRoomBtn = findViewById(R.id.btnRoomDelete);
		deleteRoomBtn.setOnClickListener(v -> {
			if (selectedRoomView == null) {
				return;
			}
			deleteRoomChoice();
		});

        final ExtendedFloatingActionButton fab_menu_new = findViewById(R.id.fab_new_menu);
       if (fab_menu_new != null) {
           // The add-element menu is offered only in edit mode.
           fab_menu_new.setVisibility(editMode ? View.VISIBLE : View.GONE);
           fab_menu_new.setOnClickListener(v -> {
			   ArrayList<MyListDialog.MyListOption> listAction = new ArrayList<>();
			   listAction.add(new MyListDialog.MyListOption(ListDialogItem.ROOM_PLAN_NEW_ROOM, ctx.getString(R.string.new_room), null, new IconicsImageHolder(GoogleMaterial.Icon.gmd_meeting_room)));
			   listAction.add(new MyListDialog.MyListOption(ListDialogItem.ROOM_PLAN_NEW_DECOR, ctx.getString(R.string.new_decor), null, new IconicsImageHolder(GoogleMaterial.Icon.gmd_nature)));
			   listAction.add(new MyListDialog.MyListOption(ListDialogItem.ROOM_PLAN_NEW_PLACMENT, ctx.getString(R.string.new_placment), null, new IconicsImageHolder(GoogleMaterial.Icon.gmd_deck)));

			   new MyListDialog(ctx, listAction) {
				   @Override
				   public void onListItemClick(ListDialogItem action) {
					   // Each choice opens its own flow: a room prompt, the decor list or the
					   // table list.
					   if (action.equals(ListDialogItem.ROOM_PLAN_NEW_ROOM)) {
						   newRoom(null);
					   }
					   else if (action.equals(ListDialogItem.ROOM_PLAN_NEW_DECOR)) {
						   newDecor();
					   }
					   else if (action.equals(ListDialogItem.ROOM_PLAN_NEW_PLACMENT)) {
						   newLocation();
					   }
				   }

				   @Override
				   public void onListItemClick(int actionCode) {
				   }
			   }.show();

		   });
       }

		// The end of a drag saves all rooms; save() writes only in edit mode, so in service mode
		// this call has no effect.
		mDragController.setDragListener(new DragController.DragListener() {
	        public void onDragStart(DragSource source, FormView info, int dragAction) {
		        Log.d(TAG, "onDragStart() is called");
				Log.d(TAG, "dragAction " + dragAction);
				Log.d(TAG, "getX " + info.getLeft());
				Log.d(TAG, "getY " + (info.getTop() + info.getHeight()));
	        }
	        public void onDragEnd(FormView source, int width, int height) {
		        Debug.d(TAG, "onDragEnd() is called");
				save();
	        }
        });

    	// Setup the drag layer
        mDragLayer = findViewById(R.id.drag_layer);
        // The same layer hosts the dragged views and receives their drops.
        mDragLayer.setDragController(mDragController);

        // Register the drag layer as drop target
        mDragController.addDropTarget(mDragLayer);
		

		// Selecting a tab highlights it, switches selectedRoomView, rebuilds the room's views and
		// recolors them from notes and bookings. Placement marks are refreshed last, because the
		// rebuilt forms need them again.
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				Debug.d(TAG, "onTabSelected " + tab.getPosition());
				tabSelected(tab.getPosition(), true);
				// The tab position is used as an index into the room list, so tabs and rooms must
				// stay in the same order.
				selectedRoomView = myEstablishment.getRooms().get(tab.getPosition());
				loadSelectedRoom();
				loadTableOnScreen();
				loadScreenBookings(selectedDate, selectedBookingServiceID);
				bookingPlacement.refreshSelected(selectedRoomView.getForms());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				Debug.d(TAG, "onTabUnselected " + tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				Debug.d(TAG, "onTabReselected " + tab.getPosition());
			}
		});

		// Runs last, once the tab listener, drag layer and placement state are in place.
		loadRooms();
    }

	/**
	 * Starts a login through the LogManager that onCreateOptionsMenu sets up; nothing happens
	 * before the menu exists.
	 */
	@Override
	public void _logIn() {
		if (getLogManager() != null) {
			getLogManager().logIn(true);
		}
	}

	/**
	 * Opens the booking panel and switches the list to its FILTER_LAST filter. A list that is
	 * already visible reloads in place; otherwise it is brought to front, which loads it.
	 */
	public void updateBookingList() {
		Debug.d(TAG, "updateBookingList() is called");
		if (fragmentContainerView != null) {
			openBookingDrawer();
			selectAcceptedBookingsFragment.setFilterType(SelectAcceptedBookingsFragment.Companion.getFILTER_LAST());
			if (selectAcceptedBookingsFragment.isVisible()) {
				selectAcceptedBookingsFragment.loadBookings(true);
			} else {
				showCustomFragment(selectAcceptedBookingsFragment);
			}
		}
	}

	/**
	 * Offers two removals. Hide removes the room on this device only. Delete asks for confirmation
	 * and removes the room locally only after DeleteRoomPlanTask reports success on the server,
	 * then rebuilds the tabs from the database.
	 */
	private void deleteRoomChoice() {
		ArrayList<MyListDialog.MyListOption> listAction = new ArrayList<>();
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_DELETE_DEVICE, ctx.getString(R.string.hide), ctx.getString(R.string.room_plan_hide_des), MyIcons.Companion.getBan()));
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_DELETE_FOREVER, ctx.getString(R.string.delete), ctx.getString(R.string.room_plan_delete_des), MyIcons.Companion.getTrash()));

		new MyListDialog(ctx, listAction) {
			@Override
			public void onListItemClick(int actionCode) {
				if (actionCode == MyListDialog.MyListOption.ROOM_PLAN_DELETE_DEVICE) {
					myEstablishment.deleteRoom(tabs, selectedRoomView);
					loadRooms();
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_PLAN_DELETE_FOREVER) {
					new ConfirmDialog(R.string.valid, R.string.back, selectedRoomView.getName(), getString(R.string.confirm_delete_configuration), ctx) {
						@Override
						public void onValid() {
							dismiss();
							new DeleteRoomPlanTask(ctx, selectedRoomView.getCloudId()) {
								@Override
								public void onSuccess() {
									myEstablishment.deleteRoom(tabs, selectedRoomView);
									loadRooms();
								}
							}.execute();
						}

						@Override
						public void onCancel() {
							dismiss();
						}
					}.show();
				}
            }

			@Override
			public void onListItemClick(ListDialogItem action) {
			}
		}.show();
	}

	/**
	 * Prompts for a room name: a null bed means a new room, otherwise bed is renamed. The default
	 * name for a new room counts the existing rooms, e.g. with two rooms it proposes "<room> 3".
	 */
	public void newRoom(RoomView bed) {
		int type = R.string.new_room;
		String contentText = "";
		if (bed == null) {
			contentText = getString(R.string.room) + " " + (myEstablishment.getRooms().size() + 1);
		}
		else {
			type = R.string.edit;
			contentText = bed.getName();
		}
		new PromptDialog(ctx, type, contentText, InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isChecked) {
				// Blank or whitespace-only input returns false and does nothing else.
				if( !input.trim().isEmpty()) {
					if (bed == null) {
						// A new room is not stored locally here; doInBackgroundCreate creates it
						// on the server first and inserts it only once a server id comes back.
						RoomView room = new RoomView(0, 0, input, new ArrayList<>(), 0, 0, 0);
						doInBackgroundCreate(room);
					}
					else{
						bed.setName(input);
						MyApplication.getInstance().getDatabase().roomHelper.update(bed);
						try {
							// Renaming rebuilds the tab's custom view at the room's index. Any
							// failure, such as a missing tab, is logged and the database rename is
							// kept.
							int n = myEstablishment.getRooms().indexOf(bed);
							View customView = new SectionsPagerAdapter.TabBookingItem(0, bed.getName(), "#111111", tabs.getContext()).view;
							tabs.getTabAt(n).setCustomView(null);
							tabs.getTabAt(n).setCustomView(customView);
						} catch (Exception ignored) {
							Debug.e("MyDialog", "Exception : can't select tab");
						}
					}
					return true;
				}
				return false;
            }
        }.show();
    }

	/**
	 * With allSelected true, the method first calls itself for every room with false, setting each
	 * tab to alpha 100, and then sets position to 255. For example, with three rooms and position
	 * 1, tabs 0, 1 and 2 get 100 and tab 1 then gets 255.
	 */
	private void tabSelected(int position, boolean allSelected) {

		if (allSelected) {
			for (int i = 0; i < myEstablishment.getRooms().size(); i++) {
				tabSelected(i, false);
			}
		}

		if (tabs.getTabAt(position) != null) {
			if (tabs.getTabAt(position).getCustomView() != null) {
				TextView customView = tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_text);
				if (allSelected) {
					customView.getBackground().setAlpha(255);
				} else {
					customView.getBackground().setAlpha(100);
				}
			}
		}
	}

	/**
	 * Decor items are matched by their index in the dialog list. They get a null type and
	 * showDialog false, so addRoomElement sends them to the server without asking for a table
	 * number.
	 */
	private void newDecor() {
		ListDialog dialog = new ListDialog(this);
		dialog.setItems(new CharSequence[]{
				getString(R.string.room_plan_wall),
				getString(R.string.room_plan_bar_tray),
				getString(R.string.room_plan_plant),
				getString(R.string.room_plan_tree),
				getString(R.string.room_plan_pool),
		}, (dialogInterface, which) -> {
			if (which == 0) {
				addRoomElement(new FormView(0, ctx, "drawable/wall", 0, null, 37, 150, 10, 10, 0), false);
			} else if (which == 1) {
				addRoomElement(new FormView(0, ctx, "drawable/room_item_bar", 0, null, 225, 75, 10, 10, 0), false);
			} else if (which == 2) {
				addRoomElement(new FormView(0, ctx, "drawable/plant", 0, null, 75, 75, 10, 10, 0), false);
			} else if (which == 3) {
				addRoomElement(new FormView(0, ctx, "drawable/tree", 0, null, 225, 225, 10, 10, 0), false);
			} else if (which == 4) {
				addRoomElement(new FormView(0, ctx, "drawable/room_item_pool", 0, null, 300, 150, 10, 10, 0), false);
			}
		});
		dialog.show();
	}

	/**
	 * Numbered places differ by drawable and by a type string: TYPE_TABLE, TYPE_BAR or
	 * TYPE_TRANSAT. That string later selects the sale-method preference in placementSM and
	 * onSearchTable. Each one passes showDialog true, so a table number is asked for.
	 */
	private void newLocation() {
		ArrayList<MyListDialog.MyListOption> listAction = new ArrayList<>();
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_RECT2_TABLE, getString(R.string.room_plan_table_2), null, MyIcons.Companion.getUtensils()));
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_RECT4_TABLE, getString(R.string.room_plan_table_4), null, MyIcons.Companion.getUtensils()));
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_RECT8_TABLE, getString(R.string.room_plan_table_8), null, MyIcons.Companion.getUtensils()));
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_BARCHAIR, getString(R.string.room_plan_chair_1), null, MyIcons.Companion.getUtensils()));
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_BARREL, getString(R.string.room_plan_tonel), null, MyIcons.Companion.getUtensils()));
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_TRANSAT1, getString(R.string.room_plan_transat_1), null, MyIcons.Companion.getChair()));

		new MyListDialog(ctx, listAction) {
			@Override
			public void onListItemClick(int actionCode) {
				if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_RECT2_TABLE) {
					addRoomElement(new FormView(0, ctx, "drawable/table_2", 0, "TYPE_TABLE", 150, 150, 10, 10, 0), true);
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_RECT4_TABLE) {
					addRoomElement(new FormView(0, ctx, "drawable/table_4", 0, "TYPE_TABLE", 150, 150, 10, 10, 0), true);
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_RECT8_TABLE) {
					addRoomElement(new FormView(0, ctx, "drawable/table_8", 0, "TYPE_TABLE", 300, 150, 10, 10, 0), true);
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_BARCHAIR) {
					addRoomElement(new FormView(0, ctx, "drawable/room_item_chair", 0, "TYPE_BAR", 75, 75, 10, 10, 0), true);
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_BARREL) {
					addRoomElement(new FormView(0, ctx, "drawable/item_room_bartable", 0, "TYPE_BAR", 150, 150, 10, 10, 0), true);
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_TRANSAT1) {
					addRoomElement(new FormView(0, ctx, "drawable/room_item_transat1", 0, "TYPE_TRANSAT", 150, 150, 10, 10, 0), true);
				}
			}

			@Override
			public void onListItemClick(ListDialogItem action) {
			}
		}.show();
	}

	/**
	 * Builds the responsive menu and attaches a LogManager to its log button; _logIn and the
	 * menu_log item depend on this manager.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ResponsiveMenuManager mResponsiveMenuManager = createResponsiveOptionsMenu(menu, R.menu.activity_room);
		setLogManager(new LogManager(this , mResponsiveMenuManager.getActionViewButton(R.id.menu_log), false) {
			@Override
			public void onLogged() {
			}
		});
		getLogManager().initialize();
		getLogManager().updateLogButton();
		return true;
	}

	/**
	 * The server removal comes first. Only on success is the view removed from the layer and from
	 * the room's forms, the room rebuilt and the rooms saved.
	 */
	private void removeRoomElement(FormView element) {
		new RemoveRoomPlanElementTask(ctx, element.getCloudId()) {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				mDragLayer.removeView(element);
				selectedRoomView.getForms().remove(element);
				loadSelectedRoom();
				save();
			}
		}.execute();
	}

	/**
	 * Edit menu for one element. The sale-method entry appears only for numbered elements, whose
	 * title and subtitle show the type name with its number and the cloud id, e.g. "#42" and
	 * "Table - 5".
	 */
	public void onEditLocationSelected(FormView element) {
		ArrayList<MyListDialog.MyListOption> listAction = new ArrayList<>();
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_REMOVE, getString(R.string.delete), null, MyIcons.Companion.getTrash()));
		if (element.getnTable() > 0) {
			listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_SALE_METHOD, getString(R.string.sale_method), null, MyIcons.Companion.getEdit()));
		}
		listAction.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_DUPLICATE, getString(R.string.duplicate), null, MyIcons.Companion.getClone()));

		MyListDialog dialog = new MyListDialog(ctx, listAction) {
			@Override
			public void onListItemClick(int actionCode) {
				if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_REMOVE) {
					removeRoomElement(element);
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_DUPLICATE) {
					// A numbered copy goes through the number prompt, which opens prefilled with
					// the copied number, e.g. "5". An unnumbered copy is sent right away.
					FormView copy = element.copy();
					addRoomElement(copy, copy.getnTable() > 0);
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_ITEM_SALE_METHOD) {
					placementSM(element.getType());
				}
			}

			@Override
			public void onListItemClick(ListDialogItem action) {
			}
		};
		if (element.getnTable() > 0) {
			dialog.setSubTitle("#" + element.getCloudId());
			if (element.getnTable() > 0) {
				dialog.setTitle(Tools.getStringResourceByName(this, element.getType()) + " - " + element.getnTable());
			}
			else {
				dialog.setTitle(Tools.getStringResourceByName(this, element.getType()));
			}
		}
		dialog.show();
	}

	/**
	 * In edit mode any element opens its edit menu. In service mode only numbered elements react.
	 * Placement mode toggles the table's selection. Otherwise an open panel with the
	 * RESERVE_GESTION option shows that table's booking history, and any other case opens the
	 * table's note.
	 */
	public void onClick(FormView element) {
		Debug.d(TAG, "onClick() is called");
		if (editMode) {
			Debug.d(TAG, "editMode");
			onEditLocationSelected(element);
		}
		else if (element.getnTable() > 0){
			Debug.d(TAG, "v.getnTable() > 0");
			if (bookingPlacement.isEnabled()){
				// addLocation returns the new selected state, so a second tap on the same table
				// unselects it.
				element.setSelected(bookingPlacement.addLocation(element.getnTable()));
				element.invalidate();
			}
			else {
				if (isDrawerOpen() && MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
					openBookingDrawer();
					locationHistoryFragment.setLocation(element, selectedDate);
					showCustomFragment(locationHistoryFragment);
				} else {
					onSearchTable(element.getType(), element.getnTable());
				}
			}
		}
	}

	/**
	 * Loads once and reposts itself. onResume starts the chain and onPause removes the pending
	 * runnable to stop it.
	 */
	public void setRefreshTimer() {
		Debug.d(TAG, "setRefreshTimer() is called");
		loadData();
		handler.postDelayed(runnable, interval);
	}

	/**
	 * Fetches open notes, then recolors tables and refreshes bookings. It does nothing in edit
	 * mode or while a websocket request is pending.
	 */
	public void loadData() {
		if (editMode) {
			return;
		}
		if (isLoading) {
			return;
		}
		Debug.d(TAG, "loadData() is called");

		// A multi-POS client asks the server over the websocket; otherwise notes come from the
		// local database on a background thread through Observable.
		if (MultiPosClientService.isMultiposClientActive(this)) {
			isLoading = true;
			WebSocketTask task = new WebSocketTask(WebSocketTask.getListNotes(this, 0, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID())) {
				@Override
				public void onResponseCallback(JsonObject data) {
					Debug.d(TAG, "getNotes() sendTask is finished");
					// Starts as an empty list, so an empty reply or a parsing error leaves no
					// notes rather than the previous ones.
					notes = new ArrayList<>();
					try {
						Debug.d(TAG, "GsonBuilder start");
						if (data.getAsJsonObject("response").getAsJsonArray("list").size() > 0) {

							// Only fields carrying Gson's @Expose annotation are read from each
							// note.
							Gson gson = new GsonBuilder()
									.excludeFieldsWithoutExposeAnnotation()
									.create();

							notes = gson.fromJson(data.getAsJsonObject("response").getAsJsonArray("list").toString(), new TypeToken<ArrayList<NoteTicket>>() {
							}.getType());
						}
						Debug.d(TAG, "GsonBuilder end notes = " + notes.size());
					} catch (Exception e) {
						Debug.e(TAG, "Exception " + e.getMessage());
					}
					// The reply may arrive off the main thread, so the flag reset and the redraw
					// are posted to the UI thread.
					runOnUiThread(() -> {
						isLoading = false;
						loadTableOnScreen();
						loadScreenBookings(selectedDate, selectedBookingServiceID);
					});
				}
			};

			if (MyApplication.getInstance().getMultiposClientservice() != null) {
				Debug.d(TAG, "getNotes() sendTask is called");
				MyApplication.getInstance().getMultiposClientservice().sendTask(getApplicationContext(), task);
			} else {
				// Without a client service no request is sent, so the flag is cleared at once and
				// the next tick can try again.
				isLoading = false;
			}
		}
		else {
			// This path never sets isLoading, so overlapping local reads are not blocked.
			Observable.Companion.fromCallable(this::getNotes, (ArrayList<NoteTicket> ns) -> {
				notes = ns;
				Debug.d(TAG, "getNotes() is finished / notes = " + notes.size());
				loadTableOnScreen();
				loadScreenBookings(selectedDate, selectedBookingServiceID);
				return null;
			});
		}
	}

	/**
	 * Runs on the background thread started by loadData and reads the logged operator's notes with
	 * fixed query arguments.
	 */
	private ArrayList<NoteTicket> getNotes() {
		Debug.d(TAG, "getNotes() is called");
		return MyApplication.getInstance().getDatabase().sharedNoteHelper.get(0, 1, false, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
	}

	/**
	 * Starts a GetStockTask on every start, with empty callbacks.
	 */
	@Override
	public void onStart() {
		super.onStart();
		new GetStockTask(true, -99, false) {
			@Override
			public void onError() {
			}

			@Override
			public void onTaskSuccess(JSONArray jsonArray) {

			}
		}.launch(getActivity());
	}

	/**
	 * Reloads whichever booking fragment is visible, the history first, then starts the refresh
	 * chain and redraws bookings from the cache when one exists.
	 */
	@Override
	public void onResume() {
		Debug.d(TAG, "onResume() is called");
		super.onResume();
		SnackBarWrapper.showPrintTicket(findViewById(R.id.coordinator), this, SnackBarWrapper.SNACKBAR_STANDARD_DURATION);

		if (locationHistoryFragment != null && locationHistoryFragment.isVisible()) {
			locationHistoryFragment.loadBookings(false);
		}
		else if (selectAcceptedBookingsFragment != null && selectAcceptedBookingsFragment.isVisible()) {
			selectAcceptedBookingsFragment.loadBookings(false);
		}

		// Sets the opened-note marker to -99; onSearchTable compares a blocked note's id with
		// TakeNoteActivity.NOTE_OPENED.
		TakeNoteActivity.setNoteOpened(-99);
		setRefreshTimer();
		loadScreenBookings(selectedDate, selectedBookingServiceID);
	}

	@Override
	public void onPause() {
		Debug.d(TAG, "onPause() is called");
		super.onPause();
		// Without this, the runnable would keep reposting and loading while the activity is in the
		// background.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Uses the cached bookings when present; otherwise it requests the bookings of one day and one
	 * service. It does nothing in edit mode.
	 */
	private void loadScreenBookings(Date selectedDate, int idBookingService) {
		Debug.d(TAG, "loadScreenBookings() is called");

		if (editMode) {
			return;
		}

		if (screenBookings != null) {
			displayBookingsOnScreen();
			return;
		}
		// The same formatted day is sent as both from_date and to_date, so exactly one day is
		// asked for.
		String date = Tools.secondsToString(selectedDate.getTime(), Tools.DATE_PATTERN);

		try {
			JSONObject data = new JSONObject();
			data.put("from_date", date);
			data.put("to_date", date);
			data.put("id_booking_service", idBookingService);
			// min_date is the current time minus 60 minutes, not a time on selectedDate; e.g. at
			// 20:30 it is 19:30 today, formatted with DEFAULT_DATE_PATTERN.
			SimpleDateFormat simpleDateformat = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, -60);
			String min_date = simpleDateformat.format(cal.getTime());
			data.put("min_date", min_date);

			new ApiFulleAppsAsyncTask(this) {
				@Override
				public void onSuccess(JSONObject response) {
					// A null response leaves the cache null, so the next call asks again.
					if (response == null) {
						return;
					}
					screenBookings = new ArrayList<>();
					// If a list entry fails to parse, the entries read before it are kept and
					// still drawn.
					try {
						for (int i = 0; i < response.getJSONArray("list").length(); i++) {
							screenBookings.add(new Booking(response.getJSONArray("list").getJSONObject(i).toString()));
						}
					} catch (JSONException e) {
						Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
					}

					displayBookingsOnScreen();
				}

				@Override
				public void onError() {
				}
			}.executeRoutine(new ApiFulleApps(this).getBookings(data), null);

		} catch (JSONException e) {
			Debug.d(TAG, "JSONException " + e.getMessage());
		}
	}

	/**
	 * Needs both a selected room and cached bookings. It resets every form, then attaches each
	 * booking that is not cancelled to the forms named in its locations.
	 */
	private void displayBookingsOnScreen() {
		Debug.d(TAG, "displayBookingsOnScreen() is called");
		if (selectedRoomView == null) {
			return;
		}
		if (screenBookings == null) {
			return;
		}
		Debug.d(TAG, "bookings.size = " + screenBookings.size());
		// By default banished booking.
		for (FormView formRoom : selectedRoomView.getForms()) {
			// Every form is reset first; initBooking is told whether the selected day is today.
			formRoom.initBooking(Tools.secondsToString(selectedDate.getTime(), Tools.DATE_PATTERN).equals(Tools.today()));
		}

		try {
			for (Booking booking : screenBookings) {
				if (!booking.isCancelled()) {
					if (booking.getJSONArray("locations").length() > 0) {
						for (int j = 0; j < booking.getJSONArray("locations").length(); j++) {
							int myLocation = booking.getJSONArray("locations").getInt(j);
							for (FormView formRoom : selectedRoomView.getForms()) {
								if (formRoom.getnTable() > 0) {
									// Only the first form with a matching table number gets the
									// booking, because of the break. If two forms share a number,
									// the later one stays without the booking.
									if (myLocation == formRoom.getnTable()) {
										formRoom.addBooking(booking);
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Debug.d(TAG, "JSONException " + e.getMessage());
		}

		for (FormView formRoom : selectedRoomView.getForms()) {
			formRoom.invalidate();
		}
	}

	/**
	 * Colors each numbered table from the first note, in list order, whose locations contain its
	 * number, and shows that note's people count. For example, with note A on tables 2 and 4 and
	 * note B on table 4, table 4 takes A's color and people.
	 */
	private void loadTableOnScreen() {

		if (editMode) {
			return;
		}

		if (selectedRoomView == null) {
			return;
		}
		if (notes == null) {
			return;
		}

		Debug.d(TAG, "loadTableOnScreen() is called");

		// Reset every item before applying the notes
		for (FormView formRoom : selectedRoomView.getForms()) {
			formRoom.setColor("#333333");
			formRoom.setPeople(0);
		}

		for (FormView formRoom : selectedRoomView.getForms()) {
			if (formRoom.getnTable() > 0) {
				boolean found = false;
				for (NoteTicket note : notes) {
					if (note.getLocations() != null) {
						for (int myLocation : note.getLocations().getIntValues()) {
							// Location values of zero or below never match a table.
							if (myLocation > 0 && formRoom.getnTable() == myLocation) {
								String color = "#2ecc71";
								// Only an ongoing note whose sale method is at kitchen level takes
								// its color from the kitchen level found by currentSendedPosition.
								// If no level matches, it keeps the default color.
								if (note.level == NoteTicket.ONGOING && note.getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN) {
									KitchenLevel kitchenLevel = getKitchenLevelByID(note.currentSendedPosition);
									if (kitchenLevel != null) {
										color = kitchenLevel.getColor();
									}
								}
								formRoom.setColor(color);
								formRoom.setPeople(note.getNPeople());
								found = true;
								break;
							}
						}
					}
					// The found flag breaks out of the notes loop too, so later notes cannot
					// override the first match.
					if (found) {
						break;
					}
				}
			}
		}


		for (FormView formRoom : selectedRoomView.getForms()) {
			formRoom.init(false);
			formRoom.invalidate();
		}

		Debug.d(TAG, "loadTableOnScreen() is finished");
	}

	/**
	 * Linear search by id; returns null when the list was never loaded or no level has that id.
	 */
	private KitchenLevel getKitchenLevelByID(long id) {
		if (kitchenLevels != null) {
			for (KitchenLevel kl : kitchenLevels) {
				if (kl.getId() == id) {
					return kl;
				}
			}
		}
		return null;
	}
	/**
	 * Lets the user pick the sale method for an element type. The preference key is
	 * ROOM_PLAN_TYPE_SM_ plus the type, e.g. plus "TYPE_TABLE", and the method currently stored
	 * under it is shown in bold.
	 */
	private void placementSM(String type) {
		final String pref = LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + type;
		final long checkedItem = LocalPreferenceManager.getInstance(ctx).getLong(pref, 0);

		final List<SaleMethod> saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInBilling();
		ArrayList<MyListDialog.MyListOption> listAction = new ArrayList<>();
		for (int i = 0; i < saleMethods.size(); i++) {
			// The action code is the index in saleMethods, so onListItemClick can map the click
			// back to the method by position.
			MyListDialog.MyListOption action = new MyListDialog.MyListOption(i, saleMethods.get(i).getName(), null, null);
			if (checkedItem == saleMethods.get(i).getId()) {
				action.setBold(true);
			}
			listAction.add(action);
		}

		MyListDialog dialog = new MyListDialog(ctx, listAction) {
			@Override
			public void onListItemClick(int actionCode) {
				Debug.d("MyDialog", "pref = " + pref);
				updatePlacementSM(saleMethods.get(actionCode).getId(), pref);
			}

			@Override
			public void onListItemClick(ListDialogItem action) {
			}
		};
		dialog.setTitle(String.format(getString(R.string.error_placment_sale_method), Tools.getStringResourceByName(this, type)));
		dialog.show();
	}

	/**
	 * Sends the choice to the server for the selected room on a background thread. A false result
	 * or an exception both show the sync error toast.
	 */
	private void updatePlacementSM(long idSM, String pref) {
		Observable.Companion.fromCallable(() -> new _RoomPlanSync(ctx).updateType(selectedRoomView.getCloudId(), pref, idSM), (Boolean result) -> {
			if (result) {
				Toast.makeText(ctx, R.string.saved_configuration, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
			}
			return null;
		}, e -> {
			Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
			return null;
		});
	}

	/**
	 * Opens the note of one table. The sale method for the table's type comes from local
	 * preferences; an unset value, read as 0, shows an error naming the type and stops.
	 */
	@Override
	public void onSearchTable(String type, int nTable) {
		Debug.d(TAG, "searchTable() is called / " + nTable);
		String pref = LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + type;
		Debug.d(TAG, "pref " + pref);
		final long idSaleMethod = LocalPreferenceManager.getInstance(ctx).getLong(pref, 0);
		if (idSaleMethod <= 0) {
			Toast.makeText(ctx, String.format(getString(R.string.error_placment_sale_method), Tools.getStringResourceByName(this, type)), Toast.LENGTH_LONG).show();
			return;
		}

		new GetTableTask(getProgressDialog()) {
			@Override
			public void onSuccess(NoteTicket noteTicket) {
				Debug.d(TAG, "GetTableTask onSuccess noteTicket / " + noteTicket.toString());
				// A blocked note can be opened only when it is the note marked as opened;
				// otherwise the blocking device name and its log are shown.
				if (noteTicket.blocked && TakeNoteActivity.NOTE_OPENED != noteTicket.idNote) {
					MyAlertDialog dialog = new MyAlertDialog(noteTicket.blockedDevice != null ? noteTicket.blockedDevice.deviceName + " / " + noteTicket.blockedDevice.nLog : null, ctx.getString(R.string.error_used_note), ctx, () -> null);
					dialog.show();
				} else {
					// Permission 8, or being the operator who owns the note, is required to open
					// it.
					if (MyApplication.getInstance().getUserLogManager().hasPermission(8) || MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() == noteTicket.getIdLog()) {
						AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "edit", "room_plan_note");
						// An ongoing note opens for taking orders and a payable note opens in
						// MovementActivity with EDIT_MODE 1. A note at any other level is not
						// opened.
						if (noteTicket.level == NoteTicket.ONGOING) {
							Intent i = new Intent(ctx, TakeNoteActivity.class);
							i.putExtra("NOTE", noteTicket.idNote);
							i.putExtra("SALE_METHOD", noteTicket.getSaleMethod().getId());
							startActivity(i);
						} else if (noteTicket.level == NoteTicket.PAYABLE) {
							Intent i = new Intent(ctx, MovementActivity.class);
							i.putExtra("NOTE", noteTicket.idNote);
							i.putExtra("EDIT_MODE", 1);
							startActivity(i);
						}
					} else {
						AlertView.showError(R.string.error_authorization_log, ctx);
					}
				}
			}

			@Override
			public void onNotFound() {
				Debug.d(TAG, "GetTableTask onNotFound");
				AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "new", "room_plan_note");
				Intent i = new Intent(ctx, TakeNoteActivity.class);
				i.putExtra("SALE_METHOD", idSaleMethod);
				ArrayList<Integer> locations = new ArrayList<>();
				locations.add(nTable);
				i.putExtra("LOCATIONS", locations);
				startActivity(i);
			}

			@Override
			public void onError() {
				Debug.e(TAG, "GetTableTask onError");
			}
		}.launch(this, -99, idSaleMethod, nTable);
	}

	/**
	 * Marks the selected booking as accepted on these tables. The label joins the numbers with
	 * commas, e.g. tables 3 and 5 give "<room plan> / 3,5". A non-null response reloads the
	 * visible list and clears the cache so the new placement is drawn.
	 */
	private void affectPlacementBooking(ArrayList<Integer> locations) throws JSONException {
		new UpdateDataLevelTask(ctx, bookingPlacement.getBookingSelected().getId(), Booking.ACCEPTED, ctx.getString(R.string.room_plan) + " / " + Tools.implodeInt(",", locations), UpdateDataLevelTask.TYPE_BOOKING, 0, locations, new ProgressDialog(ctx, null)) {
			@Override
			public void onPostRequest(JSONObject response) {
				if (response != null) {
					if (selectAcceptedBookingsFragment.isVisible()) {
						selectAcceptedBookingsFragment.loadBookings(false);
					}
					screenBookings = null;
					loadScreenBookings(selectedDate, selectedBookingServiceID);
				}
			}
		}.execute();
	}

	/**
	 * Starts a note for a booking that already has tables. The booking's location numbers are
	 * gathered, and the first form of the current room carrying one of them is located. A missing
	 * or unreadable locations array leaves the list empty, which shows an alert.
	 */
	public void createNoteFromBooking(final Booking booking) {

		ArrayList<Integer> locations = new ArrayList<>();
		try {
			for (int i = 0; i < booking.getJSONArray("locations").length(); i++) {
				locations.add(booking.getJSONArray("locations").getInt(i));
			}
		} catch (Exception ignored) {
		}
		if (locations.isEmpty()) {
			AlertView.showAlert(getString(R.string.error), getString(R.string.choose_table_booking_accepted), ctx, null);
			return;
		}
		Debug.d(TAG, "location = " + locations.size());
		FormView formViewFound = null;
		if (selectedRoomView != null) {
			for (FormView formView : selectedRoomView.getForms()) {
				if (locations.contains(formView.getnTable())) {
					formViewFound = formView;
					break;
				}
			}
		}
		if (formViewFound == null) {
			Toast.makeText(ctx, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
			return;
		}
		final FormView nForm = formViewFound;
		// A found form without a sale method above 0 leaves the call without any effect.
		if (nForm.getIdSaleMethod() > 0) {
			new GetTableTask(getProgressDialog()) {
				@Override
				public void onSuccess(NoteTicket noteTicket) {
					Debug.d(TAG, "GetTableTask onSuccess noteTicket / " + noteTicket.toString());
					// Any existing note on these tables blocks the operation.
					AlertView.showAlert(getString(R.string.impossible_operation), getString(R.string.error_used_location), ctx, null);
				}

				@Override
				public void onNotFound() {
					Debug.d(TAG, "GetTableTask onNotFound");
						// The booking is marked finished first, labelled with its first table. The
						// note is opened only after that request returns a non-null response, with
						// the booking's tables, people count and client.
						new UpdateDataLevelTask(ctx, booking.getId(), Booking.FINISHED, ctx.getString(R.string.room_plan) + " / " + locations.get(0), UpdateDataLevelTask.TYPE_BOOKING, 0, null, new ProgressDialog(ctx, null)) {
							@Override
							public void onPostRequest(JSONObject response) {
								if (response != null) {
									Intent i = new Intent(ctx, TakeNoteActivity.class);
									i.putExtra("SALE_METHOD", nForm.getIdSaleMethod());
									i.putExtra("LOCATIONS", locations);
									i.putExtra("N_PEOPLE", booking.getN_people());
									i.putExtra("CLIENT", booking.getClient().getId());
									startActivity(i);
								}
							}
						}.execute();
				}

				@Override
				public void onError() {
					Debug.e(TAG, "GetTableTask onError");
				}
			}.launch(this, -99, nForm.getIdSaleMethod(), locations);
		}
	}

	/**
	 * Import and share are offered only in edit mode; login and bookings only in service mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (menu.findItem(R.id.menu_import) != null) {
			menu.findItem(R.id.menu_import).setVisible(editMode);
		}
		if (menu.findItem(R.id.menu_share) != null) {
			menu.findItem(R.id.menu_share).setVisible(editMode);
		}
		if (menu.findItem(R.id.menu_log) != null) {
			menu.findItem(R.id.menu_log).setVisible(!editMode);
		}
		if (menu.findItem(R.id.menu_bookings) != null) {
			menu.findItem(R.id.menu_bookings).setVisible(!editMode);
		}

		if (LinearLayoutMenu != null) {
			LinearLayoutMenu.setVisibility(editMode ? View.VISIBLE : View.GONE);
		}

		return true;
	}

	/**
	 * In edit mode, back first saves locally, then syncs all rooms in the background. The activity
	 * closes only when the sync returns true; false or an exception keeps it open with an error
	 * toast. In service mode an open end drawer is closed instead of leaving.
	 */
	@Override
	public void onBackPressed() {
		if (editMode) {
			save();

			if (getProgressDialog() != null) {
				getProgressDialog().setTitle(ctx.getString(R.string.synchronize_rooms));
				getProgressDialog().show();
			}

			Observable.Companion.fromCallable(this::doInBackgroundSave, aBoolean -> {
				if (getProgressDialog() != null) {
					getProgressDialog().dismiss();
				}
				if (aBoolean) {
					Toast.makeText(ctx, R.string.saved_configuration, Toast.LENGTH_SHORT).show();
					super.onBackPressed();
				} else {
					Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
				}
				return null;
			}, throwable -> {
				if (getProgressDialog() != null) {
					getProgressDialog().dismiss();
				}
				Debug.e(TAG, "Throwable " + throwable.getMessage());
				Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
				return null;
			});
		} else {
			if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.END)) {
				mDrawerLayout.closeDrawer(mDrawerLinear);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Called off the main thread through Observable; its boolean decides whether onBackPressed
	 * leaves.
	 */
	private boolean doInBackgroundSave() {
	    _RoomPlanSync roomPlanSync = new _RoomPlanSync(ctx);
		return roomPlanSync.execute();
	}

	/**
	 * Creates the room on the server first. A returned id above 0 becomes its cloud id and the
	 * room is then inserted locally; 0 or below, or an exception, shows an error and nothing is
	 * stored.
	 */
	private void doInBackgroundCreate(RoomView room) {
		Debug.d(TAG, "doInBackgroundCreate() is called");
		if (getProgressDialog() != null) {
			getProgressDialog().setTitle(ctx.getString(R.string.synchronize_rooms));
			getProgressDialog().show();
		}

		Observable.Companion.fromCallable(() -> {
			_RoomPlanSync roomPlanSync = new _RoomPlanSync(ctx);
			return roomPlanSync.create(room.getJSON(ctx));
		}, (Long result) -> {
			Debug.d(TAG, "result = " + result);
			if (getProgressDialog() != null) {
				getProgressDialog().dismiss();
			}
			if (result > 0) {
				room.setCloudId(result);
				insertLocal(room);
			} else {
				Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
			}
			return null;
		}, (Throwable throwable) -> {
			Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
			Debug.e(TAG, "Throwable " + throwable.getMessage());
			if (getProgressDialog() != null) {
				getProgressDialog().dismiss();
			}
			return null;
		});
	}

	/**
	 * The database insert returns the local id, which is set on the room before it is added to the
	 * establishment and its tabs. The last tab, index size minus 1, is then selected; e.g. with
	 * four rooms, tab 3.
	 */
	private void insertLocal(RoomView room) {
		Debug.d(TAG, "insertLocal() is called");
		room.setId(MyApplication.getInstance().getDatabase().roomHelper.insert(room));
		myEstablishment.addRoom(ctx, tabs, room);
		try {
			tabs.getTabAt(myEstablishment.getRooms().size() - 1).select();
		} catch (Exception ignored) {
			Debug.e(TAG, "Exception : can't select tab");
		}
		Toast.makeText(ctx, R.string.saved_configuration, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs the RESERVE_GESTION option. It toggles the panel, and when the container is visible it
	 * selects the bookings item, whose listener shows the booking list.
	 */
	public void onClickBookingsBtn() {
		if (MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
			if (isDrawerOpen()) {
				closeBookingDrawer();
			} else {
				openBookingDrawer();
			}
			if (fragmentContainerView.getVisibility() == View.VISIBLE) {
				bottomNavigationView.setSelectedItemId(R.id.menu_list_bookings);
			}
		} else {
			AlertView.showAlert(getString(R.string.bookings), getString(R.string.unavailable_feature), this, null);
		}
	}

	/**
	 * Dispatches both toolbar and bottom-bar items. The result of super is always returned, even
	 * for items handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		else if (item.getItemId() == R.id.menu_bookings) {
			onClickBookingsBtn();
		}
		else if (item.getItemId() == R.id.menu_log) {
			if (getLogManager() != null) {
				getLogManager().logIn(false);
			}
		}
		else if (item.getItemId() == R.id.menu_import) {
			importRoom();
		}
		else if (item.getItemId() == R.id.menu_share) {
			shareRoom();
		}
		else if (item.getItemId() == R.id.menu_new_booking) {
			showCustomFragment(createBookingFragment);
		}
		else if (item.getItemId() == R.id.menu_list_bookings) {
			showCustomFragment(selectAcceptedBookingsFragment);
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * With a drawer layout, the end drawer's state counts; without one, the container's visibility
     * stands for open or closed.
     */
    private boolean isDrawerOpen() {
        if (mDrawerLayout != null) {
            return mDrawerLayout.isDrawerOpen(Gravity.END);
        } else {
			return fragmentContainerView.getVisibility() == View.VISIBLE;
        }
    }

	/**
	 * Does nothing in edit mode.
	 */
	private void closeBookingDrawer() {
		if (!editMode) {
			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawer(mDrawerLinear);
			} else {
				fragmentContainerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns early when already open, and does nothing in edit mode.
	 */
	private void openBookingDrawer() {
		if (isDrawerOpen()) {
			return;
		}
		if (!editMode) {
			if (mDrawerLayout != null) {
				mDrawerLayout.openDrawer(Gravity.END);
			} else {
				fragmentContainerView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Loads the booking into the form fragment and brings it to front.
	 */
	@Override
	public void swipeCreateModifyBooking(Booking booking) {
		createBookingFragment.setBooking(booking);
		showCustomFragment(createBookingFragment);
	}

	@Override
	public void onCancelModifyBooking() {
		showCustomFragment(selectAcceptedBookingsFragment);
		updateBookingList();
	}

	@Override
	public void onSuccessCreateBooking() {
		showCustomFragment(selectAcceptedBookingsFragment);
		updateBookingList();
	}

	/**
	 * Switches the booking panel in one transaction: adds the fragment into fragment_booking the
	 * first time and shows it later, hiding every other added fragment from the fragments array.
	 */
	private void showCustomFragment(Fragment mdf) {
		Debug.d(TAG, "showCustomFragment() is called");
		Debug.d(TAG, mdf.toString());
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(com.evvador.R.anim.fade_in_fast, com.evvador.R.anim.fade_out_fast);
		if (mdf.isAdded()) {
			transaction.show(mdf);
		} else {
			transaction.add(R.id.fragment_booking, mdf);
		}

		for (Fragment fragment : fragments)	{
			if (!fragment.equals(mdf) && fragment.isAdded()) {
				transaction.hide(fragment);
			}
		}

		transaction.commit();
	}

	/**
	 * Enters placement mode for a booking and redraws the bookings of the booking's own date and
	 * service. selectedDate and selectedBookingServiceID keep their values. The drawer is closed
	 * only when a drawer layout exists.
	 */
	public void placeBooking(Booking booking) {

		Debug.d(TAG, "placeBooking() is called");

		Debug.d(TAG, "getReference = " + booking.getReference());
		Debug.d(TAG, "getDateExecution = " + booking.getDateExecution());

		Toast.makeText(ctx, getString(R.string.choose_table_booking_accepted), Toast.LENGTH_SHORT).show();

		bookingPlacement.setBookingSelected(booking);
		bookingPlacement.setEnabled(true);
		bookingPlacement.refreshSelected(selectedRoomView.getForms());
		screenBookings = null;
		loadScreenBookings(booking.getDateCalendarExecution().getTime(), booking.getServiceID());

		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mDrawerLinear);
		}
	}

	/**
	 * Offers import from the room plans list or by share code.
	 */
	private void importRoom() {
		ArrayList<MyListDialog.MyListOption> listAction = new ArrayList<>();
		listAction.add(new MyListDialog.MyListOption(
				MyListDialog.MyListOption.ROOM_PLAN_IMPORT_LIST,
				ctx.getString(R.string.room_plan_import_list),
				ctx.getString(R.string.room_plan_import_list_des),
				MyIcons.Companion.getDownload()
		));
		listAction.add(new MyListDialog.MyListOption(
				MyListDialog.MyListOption.ROOM_PLAN_IMPORT_CODE,
				ctx.getString(R.string.room_plan_import_code),
				ctx.getString(R.string.room_plan_import_code_des),
				MyIcons.Companion.getDownload()
		));

		new MyListDialog(ctx, listAction) {
			@Override
			public void onListItemClick(int actionCode) {
				if (actionCode == MyListDialog.MyListOption.ROOM_PLAN_IMPORT_LIST) {
					importRoomFromPos();
				}
				else if (actionCode == MyListDialog.MyListOption.ROOM_PLAN_IMPORT_CODE) {
					importRoomByCode();
				}
			}

			@Override
			public void onListItemClick(ListDialogItem action) {
			}
		}.show();
	}

	/**
	 * Lists only the rooms whose id is not already stored locally. The action code stays the index
	 * in response, so a click maps straight back to its entry; e.g. with three rooms where entry 1
	 * exists locally, codes 0 and 2 are shown. An empty result shows a no-data error.
	 */
	private void displayRoomFromPos(JSONArray response) throws JSONException {
		ArrayList<MyListDialog.MyListOption> items = new ArrayList<>();
		for (int i = 0; i < response.length(); i++) {
			MyListDialog.MyListOption action = new MyListDialog.MyListOption(i, response.getJSONObject(i).getString("name"), null, null);
			if (!MyApplication.getInstance().getDatabase().roomHelper.isset(response.getJSONObject(i).getLong("id"))) {
				items.add(action);
			}
		}

		if (items.isEmpty()) {
			AlertView.showError(R.string.no_data, ctx);
			return;
		}

		new MyListDialog(ctx, items) {
			@Override
			public void onListItemClick(int actionCode) {
				try {
					JSONObject roomJson = response.getJSONObject(actionCode);
					Debug.d("MyDialog", "object " + roomJson);
					// The listed id goes to the RoomView, and the room is inserted locally without
					// a server create. Any error while reading the chosen entry is ignored.
					RoomView room = new RoomView(0, roomJson.getLong("id"), roomJson.getString("name"), new ArrayList<>(), 0, 0, 0);
					room.loadFromJson(ctx, roomJson.getJSONArray("room"));

					insertLocal(room);
				} catch (Exception ignored) {
				}
			}

			@Override
			public void onListItemClick(ListDialogItem action) {
			}
		}.show();
	}

	/**
	 * Fetches the room plans list with the progress dialog and hands it to displayRoomFromPos.
	 */
	private void importRoomFromPos() {
		new ApiFulleAppsAsyncTask(getActivity()) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray rooms = response.getJSONArray("list");
					displayRoomFromPos(rooms);
				} catch (JSONException e) {
					Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
				}
			}

			@Override
			public void onError() {
			}
		}.executeRoutine(new ApiFulleApps(getActivity()).getRoomPlans(), getProgressDialog());
	}

	/**
	 * Acts only when exactly one plan matches the code and its id is not stored locally. The plan
	 * is rebuilt with id 0 and created on the server as a new room, so it gets its own cloud id.
	 */
	private void createRoomByCode(JSONObject response) throws JSONException {
		Debug.d(TAG, "importRoomByCode() is called / response = " + response);
		if (response.getJSONArray("list").length() == 1) {
			JSONObject room = response.getJSONArray("list").getJSONObject(0);
			if (!MyApplication.getInstance().getDatabase().roomHelper.isset(room.getLong("id"))) {
				RoomView roomView = new RoomView(0, 0, room.getString("name"), new ArrayList<>(), 0, 0, 0);
				roomView.loadFromJson(ctx, room.getJSONArray("room"));

				doInBackgroundCreate(roomView);
			}
		}
	}

	/**
	 * Non-blank input looks the code up on the server. onOkClicked returns false in every case,
	 * and the prompt is dismissed from onSuccess instead.
	 */
	private void importRoomByCode() {
		PromptDialog codeDialog = new PromptDialog(ctx, R.string.share_code, null, InputType.TYPE_CLASS_TEXT, 0) {
				@Override
				public boolean onOkClicked(String input, boolean isChecked) {
					if (!input.trim().isEmpty()) {
						new ApiFulleAppsAsyncTask(DragActivity.this.getActivity()) {
							@Override
							public void onSuccess(JSONObject response) {
								try {
									dismiss();
									createRoomByCode(response);
								} catch (JSONException e) {
									Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
								}
							}

							@Override
							public void onError() {
							}
						}.executeRoutine(new ApiFulleApps(DragActivity.this.getActivity()).getRoomPlanByCode(input), DragActivity.this.getProgressDialog());
					}
					return false;
				}
			};
		codeDialog.show();
	}

	/**
	 * Uploads the selected room. The returned code is shown to the user with the room name and
	 * also recorded in analytics.
	 */
	public void shareRoom() {
		new AddRoomPlanTask(this, selectedRoomView) {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				if (response != null) {
					Debug.d("AddRoomPlanTask","response " + response.toString());

					AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, response.getString("code"), "room_plan_export");
					AlertView.showAlert(response.getString("name"), String.format(getString(R.string.room_plan_sync_ok), response.getString("code")), ctx,null);
				}
			}
		}.execute();
	}

	/**
	 * Returns false so the touch is not consumed and the view's own long-click handling still
	 * runs.
	 */
	public boolean onElementTouch(View v, MotionEvent event) {
		Debug.d(TAG, "onElementTouch() is called");
		if (mLongClickStartsDrag) {
			Debug.d(TAG, "mLongClickStartsDrag");
		}
		return false;
	}

	/**
	 * Only FormViews get the listener that calls this, so the cast holds. Returning true consumes
	 * the long click.
	 */
	public boolean startDrag(View v) {
		FormView formView = (FormView) v;
		mDragController.startDrag(formView, mDragLayer, formView, DragController.DRAG_ACTION_MOVE);
		return true;
	}

	/**
	 * Rebuilds the drag layer from the selected room's forms, then restores that room's stored
	 * zoom, default 1, once the zoom layout has been laid out.
	 */
	private void loadSelectedRoom() {
		if (selectedRoomView != null) {
			Debug.d(TAG, "loadSelectedRoom() is called");
			Debug.d(TAG, "selected = " + selectedRoomView.getName());

			mDragLayer.removeAllViews();
			for (FormView e : selectedRoomView.getForms()) {
				addFormView(e);
			}
			
			zoomLayout.post(() -> {
				float zoom = LocalPreferenceManager.getInstance(ctx).getFloat(LocalPreferenceConstant.ZOOM_ROOM_PLAN + "_" + selectedRoomView.getId(), 1);
				Debug.d(TAG, "ZOOM_ROOM_PLAN = " + zoom);
				zoomLayout.moveTo(zoom, 0, 0, false);
			});
		}
	}

	/**
	 * Rebuilds tabs and the establishment from the database. With no rooms, edit mode prompts for
	 * a first room and service mode closes the activity; otherwise the first tab is highlighted.
	 */
	private void loadRooms() {
		Debug.d(TAG, "loadRooms() is called");
		tabs.removeAllTabs();
		ArrayList<RoomView> rooms = MyApplication.getInstance().getDatabase().roomHelper.get(this, null, -99);
		myEstablishment = new MyEstablishment(new ArrayList<>());
		for (RoomView room : rooms) {
			myEstablishment.addRoom(ctx, tabs, room);
		}
		Debug.d(TAG, "loadRooms() is finished");
		if (myEstablishment.getRooms().isEmpty()) {
			Debug.d(TAG, "myEstablishment.getRooms().isEmpty()");
			if (editMode) {
				newRoom(null);
			} else {
				finish();
			}
		} else {
			tabSelected(0, true);
		}
	}

	/**
	 * Writes only in edit mode. The ROOM_GESTION preference records whether any room exists, then
	 * every room is updated in the database.
	 */
	private void save() {
		if (editMode) {
			LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ROOM_GESTION, !myEstablishment.getRooms().isEmpty());
			for (RoomView room : myEstablishment.getRooms()) {
				MyApplication.getInstance().getDatabase().roomHelper.update(room);
			}
		}
	}

    /**
     * Works only when the selected room has a cloud id above 0; otherwise the element is dropped.
     * With showDialog the table number is asked for first, and without it the element is sent as
     * is.
     */
    public void addRoomElement(FormView element, boolean showDialog) {
    	
    	if (selectedRoomView.getCloudId() > 0) {
    			
    		if (showDialog) {
                promptLocationDialog = new PromptDialog(ctx, R.string.placment_number, element.getnTable() > 0 ? String.valueOf(element.getnTable()) : "", InputType.TYPE_CLASS_NUMBER, 0) {

					@Override
					public boolean onOkClicked(String inputText, boolean isChecked) {
						// The number must parse and be above 0; e.g. "0", "-3" and "abc" all keep
						// the prompt unaccepted.
						int number = 0;
						try {
							number = Integer.parseInt(inputText.toString());
							if (number <= 0) {
								return false;
							}
						} catch (Exception e) {
							return false;
						}

						element.setnTable(number);
						ArrayList<FormView> elements = new ArrayList<>();
						elements.add(element);
						syncRoomElement(elements);

						return false;
					}
				};
                // The range entry exists only in debug builds.
                if (Debug.debug) {
                    promptLocationDialog.setNeutralVisibility(View.VISIBLE);
                    promptLocationDialog.setNeutralButton(R.string.multiple_entry, null);
                    promptLocationDialog.setNeutralListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            promptLocationDialog.dismiss();
                            new PromptDoubleDialog(ctx, ctx.getString(R.string.placment_number), ctx.getString(R.string.begin_location), ctx.getString(R.string.end_location), "", "", InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER) {
                                public boolean onOkClicked(String number1, String number2) {

									int begin;
									int end;
                                    try {
                                        begin = Integer.parseInt(number1.toString());
                                        end = Integer.parseInt(number2.toString());
                                        // The range is inclusive and needs 0 < begin < end with
                                        // end - begin at most 100. For example, 10 to 15 makes six
                                        // copies numbered 10 through 15, and 1 to 102 is refused
                                        // because the difference is 101.
                                        if (begin <= 0 || end <= 0 || end <= begin) {
                                            return false;
                                        }
                                        if (end - begin > 100) {
                                            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.error_to_much_locations), Toast.LENGTH_LONG).show();
                                            return false;
                                        }
                                    } catch (Exception e) {
                                        return false;
                                    }

									ArrayList<FormView> forms = new ArrayList<>();

                                    for (int i = begin; i <= end; i++) {
										FormView copy = element.copy();
										copy.setnTable(i);
										forms.add(copy);
                                    }

									syncRoomElement(forms);

                                    return true;
                                }
                            }.show();
                        }
                    });
                }
                promptLocationDialog.show();
    		}
    		else {
				ArrayList<FormView> elements = new ArrayList<>();
				elements.add(element);
                syncRoomElement(elements);
    		}
    	}
    }

	/**
	 * Sends the elements to the server for the selected room. Only those that receive an id are
	 * added to the room and the layer, and the rooms are then saved.
	 */
	private void syncRoomElement(ArrayList<FormView> forms) {
		AddRoomPlanElementTask addRoomPlanElementTask = new AddRoomPlanElementTask(ctx, selectedRoomView.getCloudId(), forms) {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				if (promptLocationDialog != null && promptLocationDialog.isShowing()) {
					promptLocationDialog.dismiss();
				}
				// The ids array is read by the same index as forms, so the server must answer in
				// send order. An id of 0 or below skips that form.
				for (int i = 0; i < response.getJSONArray("ids").length(); i++) {
					if (response.getJSONArray("ids").getLong(i) > 0) {
						forms.get(i).setId(response.getJSONArray("ids").getLong(i));
						selectedRoomView.getForms().add(forms.get(i));
						addFormView(forms.get(i));
					}
				}

				save();
			}
		};
		addRoomPlanElementTask.execute();
	}

    /**
     * Wires one element and adds it to the drag layer. It stays invisible until after layout, when
     * the drag layer positions it and shows it.
     */
    public void addFormView(FormView formView) {

		formView.setVisibility(View.INVISIBLE);
		// In edit mode a long press starts a drag, but only in touch mode. In service mode, with
		// the RESERVE_GESTION option, it shows this table's history for the placed booking's date,
		// or for now. Returning false leaves the press unconsumed.
		formView.setOnLongClickListener(v -> {
			if (editMode) {
				if (!v.isInTouchMode()) {
					return false;
				}
				return startDrag(v);
			} else {
				if (MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
					openBookingDrawer();
					if (bookingPlacement.isEnabled()) {
						locationHistoryFragment.setLocation((FormView) v, bookingPlacement.getBookingSelected().getDateCalendarExecution().getTime());
					} else {
						locationHistoryFragment.setLocation((FormView) v, Calendar.getInstance().getTime());
					}
					showCustomFragment(locationHistoryFragment);
				}
			}
			return false;
		});

		formView.setOnTouchListener(new View.OnTouchListener() {

			// Creating Gesture Detector.
			private final GestureDetector gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {

				// A double tap rotates the element only in edit mode.
				public boolean onDoubleTap(MotionEvent e) {
					Debug.d(TAG, "onDoubleTap");
					// A double tap rotates the element in edit mode.
					if (editMode) {
						formView.rotate();
					}
					return super.onDoubleTap(e);
				}

				// Confirmed single taps wait until a double tap is ruled out, so the first tap of
				// a double tap does not also call onClick.
				public boolean onSingleTapConfirmed(MotionEvent e) {
					Debug.d(TAG, "onSingleTapConfirmed");
					onClick(formView);
					return false;
				}
			});

			// Calling Gesture Detector Class and on Touch method.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every event, and the return value comes from onElementTouch,
				// which does not consume it.
				gestureDetector.onTouchEvent(event);
				return onElementTouch(v, event);
			}
		});

		formView.post(() -> {
			formView.setVisibility(View.VISIBLE);
			mDragLayer.updateViewPosition(formView);
		});
		formView.init();

		mDragLayer.addView(formView);
    }

	/**
	 * Stores the new day and service, clears the cache and fetches bookings for them.
	 */
	@Override
	public void onDateChanged(Date date, int idBookingService) {
		Debug.d(TAG, "onDateChanged() is called / idBookingService = " + idBookingService);
		this.selectedDate = date;
		this.selectedBookingServiceID = idBookingService;
		screenBookings = null;
		loadScreenBookings(date, idBookingService);
	}

	/**
	 * A notification refreshes the booking list through updateBookingList.
	 */
	@Override
	public void onNewNotification() {
		updateBookingList();
	}

	@Override
	public AppCompatActivity getActivity() {
		return this;
	}
}
