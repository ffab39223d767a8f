package app.tordazo.mv.widget.floatlayer;

/**
 * Told when the delete or edit button of a selected layer is tapped, and when the user has moved
 * or scaled the layer.
 */
public interface FloatLayerListener {

    void onEditClick();

    void onDeleteClick();

    void onLayerChanged();
}
