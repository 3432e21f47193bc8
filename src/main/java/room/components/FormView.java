/*
 * Draws one element of a room plan and serializes it to JSON: either a plain seat shown as a
 * bitmap, or a numbered table with a guest count, a status colour and a booking list. Position and
 * size are kept in plan units and multiplied by DragView.SCALE wherever layout params or drawing
 * sizes are needed. The public constructor stores the fields and calls init(), which works out the
 * scaled size (swapped for 90 degrees) and then calls init(true) to build the rotation matrix,
 * background bitmap, layout params and paints. nTable picks the mode: 0 gives a seat with no text
 * or selection, and a value above 0 gives a table whose onDraw output depends on color, nPeople,
 * selected and the booking state set through initBooking and addBooking.
 */
package room.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.evvador.R;
import com.evvador.datas.bookings.Booking;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import room.DragView;
import room.DrawableContainer;
import room.MyAbsoluteLayout;

public class FormView extends View {
    /**
     * Hex colour strings that onDraw passes to Color.parseColor; the public constructor starts
     * every element with PLACMENT_FREE.
     */
    public static final String PLACMENT_OCCUPY = "#2ecc71";
    public static final String PLACMENT_FREE = "#333333";
    public static final int UNIT = 150;
	/**
	 * Values of type; each one is appended to LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ to build
	 * a preference key, as in getIdSaleMethod and RoomView.getJSON.
	 */
	public static final String TYPE_TRANSAT = "TYPE_TRANSAT";
	public static final String TYPE_BAR = "TYPE_BAR";
    public static final String TYPE_TABLE = "TYPE_TABLE";
    /**
     * Position and size in plan units, before scaling by DragView.SCALE; getJSON writes these
     * unscaled values.
     */
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Bitmap background;
    protected boolean selected;
    protected long id;
	protected String type;
	protected String drawable;
    public String color;
    /**
     * init() swaps the on-screen width and height only when this is 90, while the matrix rotates
     * by whatever value it holds.
     */
    protected int angle;
	protected Matrix matrix;
    public static final String TAG = "FormView";

    /**
     * On-screen size in pixels, set by init() from width and height times DragView.SCALE and
     * swapped when angle is 90; onDraw places every overlay inside it.
     */
    int realWidth, realHeight;

    // used to create the location
    protected Paint nLocationPaint;
    protected Paint nLocationBackgroundPaint;
    /**
     * 0 marks a seat and any positive value a table; paints, bookings and selection all depend on
     * nTable being above 0.
     */
    protected int nTable;
    public int nPeople;
    protected Paint nPeoplePaint;
    protected Paint nPeopleBackgroundPaint;
    // used to draw text
    protected Rect bounds;
    protected Paint selectedBorderPaint;

    // init the booking
    protected Paint nBookingPaint;
    protected Paint bookingBorderPaint;
    protected Paint bookingListPaint;

    /**
     * null means booking mode is off; once initBooking has run, a non-empty list replaces the
     * background bitmap with the booking box in onDraw.
     */
    protected ArrayList<Booking> bookings;

    protected boolean isToday = true;

    /**
     * Run by onSizeChanged when the view first gets a size.
     */
    protected Runnable sizeChangedRunnbale;

    /**
     * Does not call init(), so background, matrix and every paint stay null after this
     * constructor.
     */
    protected FormView(Context context) {
        super(context);
        nTable = 0;
        selected = false;
        isToday = true;
	    angle = 0;
    }

    public FormView(long id, Context context, String drawable, int nTable, String type, int width, int height, int x, int y, int angle) {
        super(context);
        selected = false;
        isToday = true;
        this.nTable = nTable;
        this.x = x;
        this.y = y;
        nPeople = 0;
        this.type = type;
        this.color = PLACMENT_FREE;
        this.angle = angle;
        this.id = id;
        this.width = width;
        this.height = height;
        this.drawable = drawable;
        init();
    }

    /**
     * Create a copy of the FormView...
     */
    public FormView copy() {
        // The copy gets id 0, moves 20 plan units right and down, and takes the next table number:
        // table 4 copies as table 5, and a seat (0) stays 0.
        return new FormView(
                0,
                getContext(),
                drawable,
                ( nTable > 0 ) ? nTable + 1 : 0,
                type,
                width,
                height,
                x + 20,
                y + 20,
                angle
        );
    }

    public void setnTable(int nTable) {
        this.nTable = nTable;
    }

	/**
	 * Example: width 100, height 50, SCALE 2 and angle 90 give realWidth 100 and realHeight 200,
	 * which matches the bitmap after the 90 degree rotation in init(true).
	 */
	public void init(){
		realWidth	= (int)(width * DragView.SCALE);
		realHeight	= (int)(height * DragView.SCALE);
		if(angle == 90){
			realWidth	= (int)(height * DragView.SCALE);
			realHeight	= (int)(width * DragView.SCALE);
		}
		init(true);
	}
    /**
     * Toggles between 0 and 90, so any other angle becomes 90, then rebuilds the size, bitmap and
     * layout params and redraws.
     */
    public void rotate(){
		angle = (angle == 90) ? 0 : 90;
	    init();
	    invalidate();
    }
    public void init(boolean init) {


        // Passing false skips the matrix, bitmap, layout params and text paints, and only
        // recreates the fill and border paints below.
        if( init ) {
	        // The plan has changed, so we update the matrix ...
	        matrix = new Matrix();
	        matrix.postRotate(angle);

	        // CHAISE MODE
	        if( nTable == 0 ) {
		        // Resolves drawable as a resource name in the app package, scales it to the
		        // unrotated size, then rotates it by matrix so that a 90 degree angle gives a
		        // realWidth by realHeight bitmap; any failure is swallowed, leaving the last
		        // bitmap that succeeded, possibly null, which onDraw skips.
		        try {
			        background = BitmapFactory.decodeResource(
					        getResources(),
					        getResources().getIdentifier(
							        drawable,
							        null,
							        getContext().getPackageName()
					        )
			        );
			        background = Bitmap.createScaledBitmap(
					        background,
					        (int) (width * DragView.SCALE),
					        (int) (height * DragView.SCALE),
					        true
			        );
			        background = Bitmap.createBitmap(
					        background,
					        0,
					        0,
					        background.getWidth(),
					        background.getHeight(),
					        matrix,
					        true
			        );
		        } catch( Exception ignored ) {}

		        // Layout params take the pixel size and the scaled position, so the parent places
		        // the view at x and y times DragView.SCALE.
		        setLayoutParams( new MyAbsoluteLayout.LayoutParams(realWidth, realHeight, getLeftPosition(), getTopPosition()) );
	        } else { // TABLE MODE
		        background = DrawableContainer.getInstance( getContext().getApplicationContext()).getBitmap(drawable, angle == 90);
		        background = Bitmap.createScaledBitmap( background, (int)(width * DragView.SCALE), (int)(height * DragView.SCALE), true );
		        // Here the matrix is applied only at 90 degrees, whereas the seat branch applies
		        // it for any angle.
		        if (angle == 90) background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);
		        setLayoutParams( new MyAbsoluteLayout.LayoutParams( realWidth, realHeight, getLeftPosition(), getTopPosition()) );

		        nLocationPaint = new Paint();
		        nLocationPaint.setColor(android.graphics.Color.WHITE); // Text Color
		        nLocationPaint.setTextSize(25); // Text Size
		        nLocationPaint.setAntiAlias(true);
		        nLocationPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		        nLocationPaint.setTextAlign(Paint.Align.CENTER);
		        bounds = new Rect();
		        nLocationPaint.getTextBounds(String.valueOf(nTable), 0, String.valueOf(nTable).length(), bounds);

		        nPeoplePaint = new Paint();
		        nPeoplePaint.setColor(android.graphics.Color.WHITE); // Text Color
		        nPeoplePaint.setTextSize(15); // Text Size
		        nPeoplePaint.setAntiAlias(true);
		        nPeoplePaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		        nPeoplePaint.setTextAlign(Paint.Align.CENTER);
		        bounds = new Rect();
		        nPeoplePaint.getTextBounds(String.valueOf(nTable), 0, String.valueOf(nTable).length(), bounds);

		        nBookingPaint = new Paint();
		        nBookingPaint.setColor(Color.BLACK); // Text Color
		        nBookingPaint.setTextSize(17); // Text Size
		        nBookingPaint.setAntiAlias(true);
		        nBookingPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		        bounds = new Rect();
		        nBookingPaint.getTextBounds(String.valueOf(nTable), 0, String.valueOf(nTable).length(), bounds);

		        selectedBorderPaint = new Paint();
		        // This paint exists only in table mode, which matches setSelected ignoring seats.
		        selectedBorderPaint.setColor(getResources().getColor(R.color.green));
		        selectedBorderPaint.setStyle(Paint.Style.STROKE); // Border
		        selectedBorderPaint.setStrokeWidth(6);
	        }
        }

        // These paints are rebuilt on every call whatever the flag is; onDraw sets the two
        // background colours on each draw.
        nLocationBackgroundPaint = new Paint();
        nLocationBackgroundPaint.setStyle(Paint.Style.FILL);

        nPeopleBackgroundPaint = new Paint();
        nPeopleBackgroundPaint.setStyle(Paint.Style.FILL);

        bookingListPaint = new Paint();
        bookingListPaint.setStyle(Paint.Style.FILL);
        bookingListPaint.setColor(getResources().getColor(R.color.light_grey));

        bookingBorderPaint = new Paint();
        bookingBorderPaint.setStyle(Paint.Style.STROKE);
        bookingBorderPaint.setColor(getResources().getColor(R.color.light_black));
        bookingBorderPaint.setStrokeWidth(4);
    }

    public void setLeftPosition(int x) {
        this.x = x;
    }

    public void setTopPosition(int y) {
        this.y = y;
    }

    /**
     * Converts plan units to pixels and truncates: x 15 with SCALE 1.5 gives 22.
     */
    public int getLeftPosition() {
        return (int)(x * DragView.SCALE);
    }

    public int getTopPosition() {
        return (int)(y * DragView.SCALE);
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the sale-method id saved for this element's type, or 0 when none is stored; a null
     * type gives a key ending in "null".
     */
    public long getIdSaleMethod(){
    	String key = LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + type;
    	return LocalPreferenceManager.getInstance( getContext()).getLong( key, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs the callback only on a change from 0 by 0, such as the first layout, and not on
        // ordinary resizes.
        if( oldw == 0 && oldh == 0 ) {
            if(sizeChangedRunnbale != null ) {
                sizeChangedRunnbale.run();
            }
        }
    }

    /**
     * Seats ignore this; for tables it starts an empty booking list and records whether the plan
     * shows today, which onDraw uses to choose status colours or black.
     */
    public void initBooking(boolean isToday) {
        if( nTable > 0 ) {
            this.isToday = isToday;
            bookings = new ArrayList<>();
        }
    }

    /**
     * Must come after initBooking for a table, because bookings is null until then; bookings for
     * seats are dropped.
     */
    public void addBooking(Booking booking) {
        if ( nTable > 0 ) {
            bookings.add(booking);
        }
    }

    /**
     * Setting this back to null restores the plain rendering: background bitmap, status colours
     * and guest count.
     */
    public void resetBookings() {
        bookings = null;
    }

    @Override
    public void setSelected(boolean selected) {
        if( nTable > 0 ) {
            this.selected = selected;
        }
    }

    public void setPeople(int nPeople) {
        this.nPeople = nPeople;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getnTable() {
        return nTable;
    }

    public long getCloudId(){
        return id;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is hidden whenever the booking list has entries, so the booking box is drawn
        // on an otherwise empty view.
        if( background != null && !(bookings != null && !bookings.isEmpty()) ) {    // Elements
            canvas.drawBitmap(background, 0, 0, null);
        }

        if(nTable > 0) { // TABLE MODE
            // The guest bubble appears only for a positive count, and never while booking mode
            // shows a day other than today.
            boolean showPeople = !(bookings != null && !isToday) && nPeople > 0;

            // With bookings, the number circle sits at y 25, above the booking box that starts at
            // 40; otherwise it is centred vertically.
            int ownerTop = (bookings != null && !bookings.isEmpty()) ? 25 : (realHeight / 2); // with booking or not, the position of the round owner must be different

            // settings the colors
            if( bookings != null && !isToday ) {    // Render the element as planning
                nLocationBackgroundPaint.setColor(getResources().getColor(R.color.black));
                nPeopleBackgroundPaint.setColor(getResources().getColor(R.color.black));
            } else {
                nLocationBackgroundPaint.setColor(Color.parseColor(color));
                nPeopleBackgroundPaint.setColor(Color.parseColor(color));
            }

            canvas.drawCircle(realWidth / 2, ownerTop, 25, nLocationBackgroundPaint);
            // Adding 10 to the circle centre lowers the baseline of the 25 px centred text, so the
            // digits sit roughly in the middle of the circle.
            canvas.drawText(String.valueOf(nTable), realWidth / 2, ownerTop + 10, nLocationPaint);

            if( showPeople ) {
                // The smaller bubble is centred on the right edge of the number circle, whose
                // radius is 25.
                canvas.drawCircle((realWidth / 2) + 25, ownerTop, 12, nPeopleBackgroundPaint);
                canvas.drawText(String.valueOf(nPeople), (realWidth / 2) + 25, ownerTop + 5, nPeoplePaint);
            }

            if( bookings != null && !bookings.isEmpty()) {
                // The box is filled and then stroked, spans y 40 to 110, and is inset 10 px on
                // each side.
                canvas.drawRect(10, 40, realWidth - 10, 110, bookingListPaint);
                canvas.drawRect(10, 40, realWidth - 10, 110, bookingBorderPaint);

                // at most three bookings are listed
                int bookingTop = 60;
                // Baselines at 60, 80 and 100 fit three 17 px lines inside the box, which ends at
                // 110, so the count stops at three.
                int nbBooking = 3;
                for( Booking booking : bookings ) {
                    if( nbBooking == 0 ) {
                        break;
                    }
                    canvas.drawText(
                            booking.getHourExecutionText() + " (" + booking.getN_people() + ")",
                            20,
                            bookingTop,
                            nBookingPaint
                    );
                    bookingTop += 20;
                    nbBooking--;
                }
            }

            if(selected) {// draw border
                canvas.drawRect(0, 0, realWidth, realHeight, selectedBorderPaint);
            }
        }
    }

    public void setId(long id){
        this.id = id;
    }

    /**
     * Writes unscaled plan values under the keys that RoomView.loadFromJson reads back, so a form
     * round-trips; angle is stored directly and the rotate flag is never written.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject values = new JSONObject();
        values.put("form", "FormView");
        values.put("left", x);
        values.put("top", y);
        values.put("type", type);
        values.put("width", width);
        values.put("height", height);
        values.put("id", id);
	    values.put("angle", angle);
        values.put("n_table", nTable);
        values.put("drawable", drawable);
        return values;
    }

    public View getView(){
        return this;
    }
}
