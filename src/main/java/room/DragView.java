package room;

/**
 * Scales of the room plan while elements are drawn and dragged. SCALE turns the plan's units into
 * pixels; MATRIX_ZOOM is the zoom the user gave the plan, by which a finger's movement on screen
 * is divided to move an element on the plan.
 */
public final class DragView {

    public static float SCALE = 1f;
    public static float MATRIX_ZOOM = 1f;

    private DragView() {
    }
}
