package syvidor;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Checks the track length typed in the track dialog: a whole number from the field's least value
 * up to the largest history the bodies keep (1000 samples). A good number updates the label that
 * shows the length as a span of time.
 */
final class TimeStepVerifier extends InputVerifier
{
    /** The most samples a body's history holds. */
    static final int MAX_SAMPLES = 1000;

    private final ViewPanel panel;

    private final YearRangeModel model;

    private final javax.swing.JLabel label;

    TimeStepVerifier(ViewPanel panel, YearRangeModel model, javax.swing.JLabel label)
    {
        this.panel = panel;
        this.model = model;
        this.label = label;
    }

    /**
     * Checks run in order: parse, then the field's minimum, then MAX_SAMPLES. The first failure
     * shows its error and returns false, which keeps the focus in the field. With a minimum of 2,
     * the values 1 and 1001 fail and the values 2 and 1000 pass.
     */
    public boolean verify(JComponent input)
    {
        Long value = model.parse();
        if (value == null)
        {
            Dialogs.showError(null, "NumberError", model.input.getText());
            return false;
        }
        if (value < model.minimum)
        {
            Dialogs.showError(null, "?GTETValueError", Integer.toString(model.minimum));
            return false;
        }
        if (value > MAX_SAMPLES)
        {
            Dialogs.showError(null, "?LTETValueError", Integer.toString(MAX_SAMPLES));
            return false;
        }
        // The span label changes only after every check passes.
        label.setText(panel.formatTimeStep(model));
        return true;
    }
}
