package room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import room.components.FormView;

/**
 * The room plan's surface, where its elements are dropped: while an element is dragged it takes
 * the touches from it and hands them to the drag controller.
 */
public class DragLayer extends MyAbsoluteLayout implements DragSource {

    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dragController == null) {
            return false;
        }
        dragController.onTouchSeen(event);
        return dragController.isDragging();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dragController != null && dragController.onTouchEvent(event);
    }

    /** Places the element where its plan position says, keeping its size. */
    public void updateViewPosition(FormView formView) {
        ViewGroup.LayoutParams params = formView.getLayoutParams();
        formView.setLayoutParams(new MyAbsoluteLayout.LayoutParams(params.width, params.height, formView.getLeftPosition(), formView.getTopPosition()));
    }
}
