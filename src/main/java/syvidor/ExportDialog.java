package syvidor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Asks which bodies and which columns to record, and the output file. On OK it registers a new
 * ElementExporter on the scene's element list and starts it, so that the next run (Evolve To...)
 * is recorded one line per step; the recording ends with that run.
 */
final class ExportDialog extends JDialog {

	/**
	 * The program whose scene is recorded.
	 */
	final AppContext app;

	/**
	 * The file the elements are written to, set on OK.
	 */
	File outputFile;

	/**
	 * Kinds of bodies to record.
	 */
	final JCheckBox blackHoles, stars, planets, moons, comets, asteroids, smallBodies;

	/**
	 * Groups of columns to record.
	 */
	final JCheckBox basicColumns, positionColumns, hierarchyColumns, orbitalStateColumns,
		orbitalElementColumns, angleColumns;

	/**
	 * Path of the output file.
	 */
	final JTextField fileField;

	/**
	 * Starts the recording and closes the dialog.
	 */
	final JButton okButton;

	ExportDialog(final Window owner, final AppContext app)
	{
		// The dialog blocks all other windows of the program until it closes.
		super(owner, label("RecordElements"), Dialog.ModalityType.APPLICATION_MODAL);
		this.app = app;
		final JPanel kinds = new JPanel(new GridLayout(0, 1));
		kinds.setBorder(BorderFactory.createTitledBorder(label("ExportBodies")));
		kinds.add(blackHoles = new JCheckBox(label("ExportBlackHoles")));
		kinds.add(stars = new JCheckBox(label("ExportStars")));
		// Planets are the only kind preselected.
		kinds.add(planets = new JCheckBox(label("ExportPlanets"), true));
		kinds.add(moons = new JCheckBox(label("ExportMoons")));
		kinds.add(comets = new JCheckBox(label("ExportComets")));
		kinds.add(asteroids = new JCheckBox(label("ExportAsteroids")));
		kinds.add(smallBodies = new JCheckBox(label("ExportSmallBodies")));
		final JPanel groups = new JPanel(new GridLayout(0, 1));
		groups.setBorder(BorderFactory.createTitledBorder(label("ExportColumns")));
		// The basic, position and orbital element columns are preselected.
		groups.add(basicColumns = new JCheckBox(label("ExportBasic"), true));
		groups.add(positionColumns = new JCheckBox(label("ExportPosition"), true));
		groups.add(hierarchyColumns = new JCheckBox(label("ExportHierarchy")));
		groups.add(orbitalStateColumns = new JCheckBox(label("ExportOrbitalState")));
		groups.add(orbitalElementColumns = new JCheckBox(label("ExportOrbitalElements"), true));
		groups.add(angleColumns = new JCheckBox(label("ExportAngles")));
		final JPanel choices = new JPanel(new GridLayout(1, 2, 10, 0));
		choices.add(kinds);
		choices.add(groups);

		// The default output is elements.txt in the user's home folder.
		fileField = new JTextField(new File(System.getProperty("user.home"), "elements.txt").getPath(), 30);
		final JButton browse = new JButton(label("ExportBrowse"));
		browse.addActionListener(e -> {
			final JFileChooser chooser = new JFileChooser();
			// The chooser opens at the path now in the field.
			chooser.setSelectedFile(new File(fileField.getText()));
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				fileField.setText(chooser.getSelectedFile().getPath());
			}
		});
		final Box fileBox = Box.createHorizontalBox();
		fileBox.add(new JLabel(label("ExportFile") + " "));
		fileBox.add(fileField);
		fileBox.add(browse);

		okButton = new JButton(label("OK"));
		// A recording starts while the scene is idle, and follows the next run.
		okButton.setEnabled(!app.scene.isBusy());
		okButton.addActionListener(e -> {
			// The path is read from the field at OK time, so a path typed after browsing also
			// counts.
			outputFile = new File(fileField.getText());
			// The window closes before the recording starts, but the dialog is still passed to the
			// exporter.
			dispose();
			// The start event, sent while the scene is idle, writes the header; the run's steps
			// then add a line each, and its end event closes the file and removes the listener.
			final ElementExporter exporter = new ElementExporter(this);
			exporter.handleEvent(new TaskEvent(4));
			// An exporter whose file could not be opened (reported) stays off the list.
			if (exporter.writer != null) app.scene.elements.addListener(exporter);
		});
		final AbstractAction cancelAction = new AbstractAction() {
			public void actionPerformed(final ActionEvent e) {dispose();}
		};
		final JButton cancel = new JButton(label("Cancel"));
		cancel.addActionListener(cancelAction);
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancel);

		final JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(choices, BorderLayout.NORTH);
		content.add(fileBox, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		// Escape anywhere in the window runs the same action as the Cancel button.
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		content.getActionMap().put("cancel", cancelAction);
		setContentPane(content);
		// Enter presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
		// Centred over the owner.
		setLocationRelativeTo(owner);
	}

	private static String label(final String key)
	{
		// Labels come from the Label bundle, unlike the Message bundle that Dialogs uses.
		return Labels.lookup("Resources/Bundles/Label/Label", key);
	}
}
