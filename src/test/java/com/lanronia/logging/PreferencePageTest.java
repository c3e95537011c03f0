/*
 * Opens the real Logging preference page in a PreferenceDialog that does not block, then drives it
 * on the UI thread by finding widgets in the control tree and sending them selection events. The
 * first test reads the stored categories into the page, restores defaults, edits a category
 * through its editor and presses OK, then checks both the stored values and the Log4j levels. The
 * second test opens the category editor directly and compares the category it returns after OK and
 * after Cancel.
 */
package com.lanronia.logging;

import static org.junit.Assert.assertEquals;

import java.util.function.Predicate;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Logging preference page in a preference dialog, as Window > Preferences shows it, and the category editor.
 */
@RunWith(EclipseRunner.class)
public class PreferencePageTest {

	@Test
	public void pageShowsEditsAndStoresTheCategories() {
		// Creates the configurator first so the Root and Category0 entries exist before the page
		// reads them.
		LogConfigurator.getInstance();
		LoggingPreferencesPage page = new LoggingPreferencesPage();
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("logging", page));
		PreferenceDialog dialog = new PreferenceDialog(null, manager);
		// open() then returns at once and the test keeps running on the same UI thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Composite control = (Composite) page.getControl();

		// find() searches depth-first, so the first Combo is the root level and the first Table
		// the category list.
		Combo rootLevel = find(control, Combo.class, any -> true);
		assertEquals(LoggingPlugin.get("Root").getLevel(), rootLevel.getText());
		Table table = find(control, Table.class, any -> true);
		assertEquals(1, table.getItemCount());
		assertEquals("Test Category", table.getItem(0).getText(0));
		assertEquals(LoggingPlugin.get("Category0").getLevel(), table.getItem(0).getText(1));

		rootLevel.select(rootLevel.indexOf("OFF"));
		// The JFace "defaults" string is the label of the Restore Defaults button; pressing it
		// puts the combo back to the stored Root level.
		click(find(control, Button.class, button -> button.getText().equals(JFaceResources.getString("defaults"))));
		assertEquals(LoggingPlugin.get("Root").getLevel(), rootLevel.getText());

		table.select(0);
		// select() sends no event, so Selection is fired by hand for the page to react to the
		// chosen row.
		table.notifyListeners(SWT.Selection, new Event());
		// Edit opens the editor modally, so the click below returns only when the editor closes;
		// this runnable runs inside the editor's event loop, sets ERROR and presses OK there.
		Display.getCurrent().asyncExec(() -> {
			Shell editor = Display.getCurrent().getActiveShell();
			Combo level = find(editor, Combo.class, any -> true);
			level.select(level.indexOf("ERROR"));
			press(editor, IDialogConstants.OK_ID);
		});
		click(find(control, Button.class, button -> button.getText().equals("&Edit...")));
		assertEquals("ERROR", table.getItem(0).getText(1));

		rootLevel.select(rootLevel.indexOf("INFO"));
		// OK on the preference dialog stores both levels and applies them to Log4j, as the checks
		// below show.
		press(dialog.getShell(), IDialogConstants.OK_ID);
		assertEquals("INFO", LoggingPlugin.get("Root").getLevel());
		assertEquals("ERROR", LoggingPlugin.get("Category0").getLevel());
		assertEquals(Level.INFO, Logger.getRootLogger().getLevel());
		assertEquals(Level.ERROR, Logger.getLogger("test.a").getLevel());
	}

	@Test
	public void editorReturnsTheEditedCategoryOnOkAndLeavesItOnCancel() {
		LogCategoryImpl category = new LogCategoryImpl(false, true, false, "/tmp/a.log", "DEBUG", new String[] { "x", "y" }, "Edited");
		CategoryEditorDialog dialog = open(category);
		Shell shell = dialog.getShell();
		Combo level = find(shell, Combo.class, any -> true);
		level.select(level.indexOf("WARN"));
		find(shell, Button.class, button -> button.getText().equals("Eclipse Error View")).setSelection(false);
		find(shell, Button.class, button -> button.getText().equals("File")).setSelection(true);
		find(shell, Button.class, button -> button.getText().equals("Console")).setSelection(true);
		find(shell, Text.class, any -> true).setText("/tmp/b.log");
		press(shell, IDialogConstants.OK_ID);
		// The toString form joins the fields with semicolons and the loggers with commas, ending
		// with a trailing comma and semicolon.
		assertEquals("true;false;true;/tmp/b.log;WARN;x,y,;Edited;", dialog.getCategory().toString());

		dialog = open(category);
		shell = dialog.getShell();
		level = find(shell, Combo.class, any -> true);
		level.select(level.indexOf("WARN"));
		press(shell, IDialogConstants.CANCEL_ID);
		// Cancel leaves the returned category equal to the original even though the combo was
		// changed.
		assertEquals(category.toString(), dialog.getCategory().toString());
	}

	private static CategoryEditorDialog open(ILogCategory category) {
		CategoryEditorDialog dialog = new CategoryEditorDialog(category, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Presses the dialog button with the given id.
	 */
	private static void press(Composite parent, int id) {
		// Dialog buttons carry their id as an Integer in their data, which is how OK and Cancel
		// are told apart.
		click(find(parent, Button.class, button -> Integer.valueOf(id).equals(button.getData())));
	}

	private static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * @return the first control of the given type below parent that passes the test, or null
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		// A child that matches is returned before its own children are searched; null comes back
		// only when no control in the subtree matches.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
