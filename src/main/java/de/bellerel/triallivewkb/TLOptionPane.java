/*
 * Shows modal Swing option and confirm dialogs built from a JOptionPane. Before the dialog is
 * shown, every button found through nested panels is set to 80x25, and the dialog's default button
 * gets a thick gray border. showConfirmDialog picks localized button labels by option type and
 * passes them to showOptionDialog, which blocks until the dialog closes and maps the chosen value
 * back to an index.
 */
package de.bellerel.triallivewkb;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.LineBorder;

/*
 * This is a replacement for JOptionPane which just prepares dialog box from JOptionPane and adjust the button widths
 */
public class TLOptionPane extends JOptionPane {

	private static final long serialVersionUID = -3685709567249200379L;
	
	/**
	 * Descends only into JPanel containers, so buttons held in any other container type keep their
	 * size.
	 */
	private static void changeButtonWidth(Component[] comp) {
		//Recursively modify the buttons
		for(int i=0;i<comp.length;i++) {
			Component c=comp[i];
			if(c instanceof JButton) {
				Dimension d=new Dimension(80,25);
				((JButton)c).setPreferredSize(d);
			} else if (c instanceof JPanel) {
				changeButtonWidth(((JPanel)c).getComponents());
			}
		}
	}
		
	// replace the JOptionPane.showOptionDialog method:
	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) 
	throws HeadlessException {
		JOptionPane pane = new JOptionPane(message, messageType,
				optionType, icon,
				options, initialValue);
		
		pane.setInitialValue(initialValue);
		pane.setComponentOrientation(((parentComponent == null) ?
				JOptionPane.getRootFrame() : parentComponent).getComponentOrientation());
		
		// Resizing and bordering happen after createDialog but before setVisible, which blocks
		// until the modal dialog is closed.
		JDialog dialog = pane.createDialog(parentComponent, title);
		pane.selectInitialValue();
		JRootPane rp = dialog.getRootPane();
		changeButtonWidth(pane.getComponents());
		JButton b = rp.getDefaultButton();
		if (b != null) {
			b.setBorder(new LineBorder(Color.GRAY,4));
		}
		dialog.setVisible(true);
		dialog.dispose();
		
		Object selectedValue = pane.getValue();
		
		// A null value means the window was closed without a choice.
		if(selectedValue == null)
			return CLOSED_OPTION;
		if(options == null) {
			if(selectedValue instanceof Integer)
				return ((Integer)selectedValue).intValue();
			return CLOSED_OPTION;
		}
		// Returns the index of the first option equal to the chosen value, so picking "no" from a
		// yes/no pair gives 1.
		for(int counter = 0, maxCounter = options.length;
				counter < maxCounter; counter++) {
			if(options[counter].equals(selectedValue))
				return counter;
		}
		return CLOSED_OPTION;
	}
	
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) throws HeadlessException {
		Object[] options;
		Object[] options_yn = {TrialLiveWKB.messages.getString("Dialog.yes"), TrialLiveWKB.messages.getString("Dialog.no")};
		Object[] options_ok_cancel= {TrialLiveWKB.messages.getString("Dialog.OK"), TrialLiveWKB.messages.getString("Dialog.cancel")};
		Object[] options_ynz= {TrialLiveWKB.messages.getString("Dialog.yes"), TrialLiveWKB.messages.getString("Dialog.no"), TrialLiveWKB.messages.getString("Dialog.cancel")};
		// The value 2 matches OK_CANCEL_OPTION and 1 matches YES_NO_CANCEL_OPTION; any other
		// value, including 0, gets yes/no.
		if (optionType == 2) {
			options = options_ok_cancel;
		} else if (optionType == 1) {
			options = options_ynz;
		} else {
			options = options_yn;
		}
		// The last label, either no or cancel, becomes the initial value.
		Object initialValue = options[options.length-1];
		return showOptionDialog(parentComponent, message, title,
				optionType, messageType, null,
				options, initialValue);
	}
	
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) throws HeadlessException {
		// Defaults the message type to a question.
		return showConfirmDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE);
	}	

}
