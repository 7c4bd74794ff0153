package syvidor;

/**
 * A view whose selected bodies the Edit menu works on.
 */
public interface SelectionHost
{
    SelectionModel getSelectionModel();

    void setSelectionModel(SelectionModel model);

    /** Selects every body of the scene. */
    void selectAll();

    /** Clears the selection. */
    void deselectAll();

    /** Selects the one body and centres the view on it. */
    void selectBody(BodyBuilder body);
}
