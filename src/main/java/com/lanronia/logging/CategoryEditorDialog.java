/*
 * Modal JFace dialog that edits one log category: its level, whether the Eclipse error view,
 * console and file appenders are on, and the file path. The constructor copies the given category,
 * and createContents fills the widgets from that copy. Pressing OK rebuilds the category from the
 * widgets and keeps its name and logger list. Callers open the dialog and then read getCategory.
 * Only okPressed replaces the category, so after Cancel it is still the unchanged copy.
 */
package com.lanronia.logging;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CategoryEditorDialog extends Dialog {
	
	/**
	 * These widgets are created in createContents and read by setCategoryInfo, so they are null
	 * until the dialog contents exist.
	 */
	private Text fileText;
	private Button consoleButton;
	private Button fileButton;
	private Button eclipseView;
	private Combo levelCombo;
	
	/**
	 * This is the working copy of the edited category. Code in this class replaces it as a whole
	 * on OK and never calls its setters.
	 */
	private LogCategoryImpl category;

	public CategoryEditorDialog(ILogCategory category, Shell parent) {
		super(parent);
		this.category = new LogCategoryImpl(category);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setMinimumSize(new Point(200, 100));
		// The title is built from the category name: for example, a name of Core gives "Core
		// Category Editor".
		shell.setText(category.getName() + " Category Editor");
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	  	// The buttons go into their own two-column panel of equal width. createButton registers
	  	// each button with its id, so a press reaches okPressed or cancelPressed. Passing true
	  	// makes OK the default button.
	  	Composite panel = new Composite(parent, SWT.NONE); 
	  	GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true; 
		layout.numColumns = 2;
		layout.marginWidth = 10;
		layout.marginHeight = 0;
		layout.marginBottom = 5;
		panel.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(gridData);
	
		Button okButton = createButton(panel, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true); 
		setGridData(okButton, SWT.FILL, false, GridData.CENTER, false); 
	  
		Button closeButton = createButton(panel, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	    setGridData(closeButton, SWT.FILL, false, GridData.CENTER, false);  
	}
	
	private void setGridData(Control component, int horizontalAlignment, boolean grabExcessHorizontalSpace, int verticalAlignment, 
	                         boolean grabExcessVerticalSpace) { 
	  GridData gd = new GridData(); 
	  gd.horizontalAlignment = horizontalAlignment; 
	  gd.grabExcessHorizontalSpace = grabExcessHorizontalSpace; 
	  gd.verticalAlignment = verticalAlignment; 
	  gd.grabExcessVerticalSpace = grabExcessVerticalSpace;
	  component.setLayoutData(gd); 
	}

	@Override
	protected void okPressed() {
		// The widgets must be read before super.okPressed closes the dialog, because closing
		// disposes them and reading a disposed widget throws.
		setCategoryInfo();
		super.okPressed();
	}

	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout contentsLayout = new GridLayout();
		contents.setLayout(contentsLayout);
		Composite composite = new Composite(contents, SWT.NONE);
		GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gdComposite);
		GridLayout compositeLayout = new GridLayout();
		composite.setLayout(compositeLayout);
		
		// This call is made here because createContents is overridden without calling the
		// superclass, and the superclass is what normally builds the button bar. The button panel
		// is added to parent after contents, so it appears below the editor area.
		createButtonsForButtonBar(parent);

		Group categoryGroup = new Group(composite, SWT.NONE);
		GridData gdCategoryGroup = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		gdCategoryGroup.widthHint = 472;
		categoryGroup.setLayoutData(gdCategoryGroup);
		GridLayout categoryLayout = new GridLayout();
		categoryLayout.numColumns = 3;
		categoryGroup.setLayout(categoryLayout);
		categoryGroup.setText(category.getName() + " Category");
		
		Label levelLabel = new Label(categoryGroup, SWT.NONE);
		levelLabel.setText("Level:");
		
		// The combo is read-only, so the level can only be one of the seven names added below. It
		// starts on the category's current level.
		levelCombo = new Combo(categoryGroup, SWT.READ_ONLY);
		levelCombo.add("ALL");
		levelCombo.add("DEBUG");
		levelCombo.add("INFO");
		levelCombo.add("WARN");
		levelCombo.add("ERROR");
		levelCombo.add("FATAL");
		levelCombo.add("OFF");
		levelCombo.setText(category.getLevel());
		
		// This group spans all three columns of the category group, so it wraps onto its own row
		// below the level label and combo.
		Group appendersGroup = new Group(categoryGroup, SWT.NONE);
		GridLayout appendersLayout = new GridLayout();
		appendersLayout.numColumns = 3;
		appendersGroup.setLayout(appendersLayout);
		GridData gdAppendersGroup = new GridData(SWT.LEFT, SWT.CENTER, true, true, 3, 1);
		gdAppendersGroup.widthHint = 461;
		appendersGroup.setLayoutData(gdAppendersGroup);
		appendersGroup.setText("Appenders");
	    
		eclipseView = new Button(appendersGroup, SWT.CHECK);
		eclipseView.setSelection(category.getEclipseAppender());
		GridData gdEclipseView = new GridData();
		eclipseView.setLayoutData(gdEclipseView);
		eclipseView.setText("Eclipse Error View");
	    
		// Two empty labels fill the remaining cells of this three-column row, so the File checkbox
		// starts the next row together with its path field and Browse button.
		new Label(appendersGroup, SWT.NONE);
	    
		new Label(appendersGroup, SWT.NONE);

		fileButton = new Button(appendersGroup, SWT.CHECK);
		fileButton.setSelection(category.getFileAppender());
		GridData gdFileButton = new GridData();
		fileButton.setLayoutData(gdFileButton);
		fileButton.setText("File");
		
		fileText = new Text(appendersGroup, SWT.BORDER);
		GridData gdFileText = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gdFileText.widthHint = 258;
		fileText.setLayoutData(gdFileText);
		fileText.setText(category.getFileAppenderPath());
	    
		Button browseButton = new Button(appendersGroup, SWT.NONE);
		browseButton.setLayoutData(new GridData(70, SWT.DEFAULT));
		browseButton.setText("&Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the user cancelled the file dialog, and the path already
				// typed is kept.
				FileDialog fileDialog = new FileDialog(CategoryEditorDialog.this.getShell(), SWT.NONE);
				String firstFile = fileDialog.open();
				if (firstFile != null) {
					fileText.setText(firstFile);
				}		
			}
		});
		
		consoleButton = new Button(appendersGroup, SWT.CHECK);
		consoleButton.setSelection(category.getConsoleAppender());
		GridData gdConsoleButton = new GridData();
		consoleButton.setLayoutData(gdConsoleButton);
		consoleButton.setText("Console");
		
		// These fillers complete the Console row in the same way as the Eclipse row above.
		new Label(appendersGroup, SWT.NONE);
	    
		new Label(appendersGroup, SWT.NONE);
	    
		return contents;
	}

	private void setCategoryInfo() {
		// Name and loggers cannot be edited in this dialog, so they come from the current
		// category. The level is the selected combo item: for example, index 1 gives DEBUG.
		category = new LogCategoryImpl(consoleButton.getSelection(), 
				                       eclipseView.getSelection(), 
				                       fileButton.getSelection(), 
				                       fileText.getText(), 
				                       levelCombo.getItem(levelCombo.getSelectionIndex()),
				                       category.getLoggers(),
				                       category.getName());
	}
	/**
	 * Returns the edited category after OK, and otherwise the copy made in the constructor.
	 */
	public ILogCategory getCategory() {
		return category;
	}
}
