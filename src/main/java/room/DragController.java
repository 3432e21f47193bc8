package room;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import room.components.FormView;

/**
 * Moves an element of the room plan with the finger: once startDrag is called (on a long press),
 * the drag layer hands it the touches until the finger is lifted; the element follows the finger,
 * divided by the plan's zoom, and stays where it is dropped. The listener is told when a drag
 * starts and ends.
 */
public class DragController {

    public static final int DRAG_ACTION_MOVE = 0;

    /** Told when an element starts and stops moving. */
    public interface DragListener {
        void onDragStart(DragSource source, FormView info, int dragAction);

        void onDragEnd(FormView source, int width, int height);
    }

    private final ArrayList<DragLayer> dropTargets = new ArrayList<>();
    private DragListener listener;
    private FormView dragged;
    private float lastRawX;
    private float lastRawY;
    private float startRawX;
    private float startRawY;
    private int startLeft;
    private int startTop;

    public DragController(Activity activity) {
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void addDropTarget(DragLayer target) {
        dropTargets.add(target);
    }

    public boolean isDragging() {
        return dragged != null;
    }

    /**
     * Starts moving the element from where the finger is now.
     */
    public void startDrag(View view, DragSource source, Object info, int dragAction) {
        dragged = (FormView) view;
        startRawX = lastRawX;
        startRawY = lastRawY;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        startLeft = params instanceof MyAbsoluteLayout.LayoutParams ? ((MyAbsoluteLayout.LayoutParams) params).x : dragged.getLeftPosition();
        startTop = params instanceof MyAbsoluteLayout.LayoutParams ? ((MyAbsoluteLayout.LayoutParams) params).y : dragged.getTopPosition();
        if (listener != null) {
            listener.onDragStart(source, (FormView) info, dragAction);
        }
    }

    /** Keeps where the finger is, for the next drag to start from it. */
    void onTouchSeen(MotionEvent event) {
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
    }

    /**
     * Moves the element with the finger; lifting the finger drops it.
     */
    boolean onTouchEvent(MotionEvent event) {
        onTouchSeen(event);
        if (dragged == null) {
            return false;
        }
        float zoom = DragView.MATRIX_ZOOM > 0 ? DragView.MATRIX_ZOOM : 1f;
        int left = Math.max(0, Math.round(startLeft + (event.getRawX() - startRawX) / zoom));
        int top = Math.max(0, Math.round(startTop + (event.getRawY() - startRawY) / zoom));
        dragged.setLeftPosition(Math.round(left / DragView.SCALE));
        dragged.setTopPosition(Math.round(top / DragView.SCALE));
        for (DragLayer target : dropTargets) {
            target.updateViewPosition(dragged);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            FormView dropped = dragged;
            dragged = null;
            if (listener != null) {
                listener.onDragEnd(dropped, dropped.getWidth(), dropped.getHeight());
            }
        }
        return true;
    }
}
