package room;

/**
 * A view a plan element is dragged from: the drag layer of the room plan.
 */
public interface DragSource {
}
