/*
 * Builds an Eclipse preference page that edits logging categories read from LoggingPlugin and
 * writes them back when OK is pressed. createContents lays out two fixed groups, Root and
 * Lanronia, each with a level combo and checkboxes for the Eclipse view, file and console
 * appenders. Below them sit a table of the numbered extra categories and an Edit button. It
 * finishes by calling initCategory to fill those widgets and the categories map, then setTableInfo
 * to list the extras. The map is the shared state: editCategory replaces entries from a dialog,
 * and performOk copies the two groups' widgets into their entries, stores every entry through
 * LoggingPlugin and reconfigures logging.
 */
package com.lanronia.logging;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Logging Preference's window.
 */
public class LoggingPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Lists only the numbered extra categories, with the name in column 0 and the level in column
	 * 1; editCategory reads the name back from column 0 to find the map entry.
	 */
	private Table infoTable;
	private Text fileLanroniaText;
	private Combo levelLanroniaCombo;
	private Text fileRootText;
	private Combo levelRootCombo;
	private Button eclipseRootView;
	private Button fileRootButton;
	private Button consoleRoot;
	private Button eclipseLanroniaView;
	private Button fileLanroniaButton;
	private Button consoleLanroniaButton;
	private Button editButton;
	/**
	 * Keyed by the name passed to LoggingPlugin.get (Root, Lanronia, then Category0, Category1 and
	 * so on); performOk stores each value back under the same key.
	 */
	private Map<String, ILogCategory> categories = new HashMap<String, ILogCategory>();

	public LoggingPreferencesPage() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		
	}
	
	/**
	 *  Initialize the different categories.
	 */
	private void initCategory() {
		
		// Widgets are filled only when the plugin has the category; otherwise they keep the
		// defaults set in createContents, such as level WARN. This must therefore run after
		// createContents has built them.
		ILogCategory category = LoggingPlugin.get("Root"); //$NON-NLS-1$
		if (category != null) {
			categories.put("Root", category); //$NON-NLS-1$
			levelRootCombo.setText(category.getLevel());
			eclipseRootView.setSelection(category.getEclipseAppender());
			fileRootButton.setSelection(category.getFileAppender());
			fileRootText.setText(category.getFileAppenderPath());
			consoleRoot.setSelection(category.getConsoleAppender());
		}
		category = LoggingPlugin.get("Lanronia"); //$NON-NLS-1$
		if (category != null) {
			categories.put("Lanronia", category); //$NON-NLS-1$
			levelLanroniaCombo.setText(category.getLevel());
			eclipseLanroniaView.setSelection(category.getEclipseAppender());
			fileLanroniaButton.setSelection(category.getFileAppender());
			fileLanroniaText.setText(category.getFileAppenderPath());
			consoleLanroniaButton.setSelection(category.getConsoleAppender());
		}
		// Probes Category0, Category1 and onward, and stops at the first missing index. With
		// Category0 and Category1 present and Category2 absent, two extras are loaded and any
		// Category3 is never looked at. The index advances only on a hit, so the loop ends on the
		// first null.
		int i = 0;
		do {
			category = LoggingPlugin.get("Category" + i); //$NON-NLS-1$
			if (category != null) {
				categories.put("Category" + i, category); //$NON-NLS-1$
				i++;
			}
		}
		while (category != null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		
		// A single-column grid, so the Root group, the Lanronia group, the table and the Edit
		// button stack vertically.
		Composite composite = new Composite(parent ,  SWT.NONE);
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.marginRight = 5;
		compositeLayout.marginBottom = 5;
		compositeLayout.horizontalSpacing = 0;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		
		/** Root Category. */
		Group rootCategoryGroup = new Group(composite, SWT.NONE);
		GridData gdRootCategoryGroup = new GridData(SWT.FILL, SWT.CENTER, true, false);
		rootCategoryGroup.setLayoutData(gdRootCategoryGroup);
		GridLayout rootCategoryLayout = new GridLayout();
		rootCategoryLayout.marginBottom = 5;
		// Two columns: the label and combo share the first row, and the Appenders group below
		// spans both.
		rootCategoryLayout.numColumns = 2;
		rootCategoryLayout.marginRight = 5;
		rootCategoryLayout.marginLeft = 5;
		rootCategoryGroup.setLayout(rootCategoryLayout);
		rootCategoryGroup.setText("Root Category"); //$NON-NLS-1$
		
		Label levelLabel = new Label(rootCategoryGroup, SWT.NONE);
		levelLabel.setText("Level:"); //$NON-NLS-1$
		
		levelRootCombo = new Combo(rootCategoryGroup, SWT.READ_ONLY);
		levelRootCombo.add("ALL"); //$NON-NLS-1$
		levelRootCombo.add("DEBUG"); //$NON-NLS-1$
		levelRootCombo.add("INFO"); //$NON-NLS-1$
		levelRootCombo.add("WARN"); //$NON-NLS-1$
		levelRootCombo.add("ERROR"); //$NON-NLS-1$
		levelRootCombo.add("FATAL"); //$NON-NLS-1$
		levelRootCombo.add("OFF"); //$NON-NLS-1$
	    // On a read-only combo, setText selects the matching item, so WARN is the starting choice
	    // until initCategory sets the stored level.
	    levelRootCombo.setText("WARN"); //$NON-NLS-1$
	    
	    Group appendersGroup = new Group(rootCategoryGroup, SWT.NONE);
	    GridLayout appendersLayout = new GridLayout();
	    // Three cells per row: the file row uses checkbox, path text and Browse, while the two
	    // empty labels after the Eclipse and Console checkboxes pad those rows so each checkbox
	    // starts a new row.
	    appendersLayout.numColumns = 3;
	    appendersGroup.setLayout(appendersLayout);
	    GridData gdAppendersGroup = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
	    appendersGroup.setLayoutData(gdAppendersGroup);
	    appendersGroup.setText("Appenders"); //$NON-NLS-1$
	    
	    eclipseRootView = new Button(appendersGroup, SWT.CHECK);
		eclipseRootView.setLayoutData(new GridData());
		eclipseRootView.setText("Eclipse Error View"); //$NON-NLS-1$
		new Label(appendersGroup, SWT.NONE); 
		new Label(appendersGroup, SWT.NONE);
		
		fileRootButton = new Button(appendersGroup, SWT.CHECK);
		fileRootButton.setLayoutData(new GridData());
		fileRootButton.setText("File"); //$NON-NLS-1$
		fileRootText = new Text(appendersGroup, SWT.BORDER);
		GridData gdFileRootText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fileRootText.setLayoutData(gdFileRootText);
		
		Button browseButton = new Button(appendersGroup, SWT.NONE);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// open returns null when the dialog is cancelled, so the path field changes only
				// when a file was picked.
				FileDialog fileDialog = new FileDialog(getShell(), SWT.NONE);
		        
		        String firstFile = fileDialog.open();
		        
		        if ( firstFile != null) {
		        	fileRootText.setText(firstFile);
		        }

			}
		});
		browseButton.setLayoutData(new GridData());
		browseButton.setText("&Browse...");  //$NON-NLS-1$
		
		consoleRoot = new Button(appendersGroup, SWT.CHECK);
		consoleRoot.setLayoutData(new GridData());
		consoleRoot.setText("Console"); //$NON-NLS-1$
		new Label(appendersGroup, SWT.NONE); 
		new Label(appendersGroup, SWT.NONE); 
		/** Lanronia Category. */
		Group lanroniaCategoryGroup = new Group(composite, SWT.NONE);
		GridLayout lanroniaCategoryLayout = new GridLayout();
		lanroniaCategoryLayout.marginRight = 5;
		lanroniaCategoryLayout.marginLeft = 5;
		lanroniaCategoryLayout.marginBottom = 5;
		// Three columns here, so the label and combo leave one empty cell and the Appenders group
		// below spans all three.
		lanroniaCategoryLayout.numColumns = 3;
		lanroniaCategoryGroup.setLayout(lanroniaCategoryLayout);
		GridData gdLanroniaCategoryGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
		lanroniaCategoryGroup.setLayoutData(gdLanroniaCategoryGroup);
		lanroniaCategoryGroup.setText("Lanronia Category"); //$NON-NLS-1$
		
		Label lanroniaLevelLabel = new Label(lanroniaCategoryGroup, SWT.NONE);
		lanroniaLevelLabel.setText("Level:"); //$NON-NLS-1$
		
		levelLanroniaCombo = new Combo(lanroniaCategoryGroup, SWT.READ_ONLY);
		levelLanroniaCombo.add("ALL"); //$NON-NLS-1$
		levelLanroniaCombo.add("DEBUG"); //$NON-NLS-1$
		levelLanroniaCombo.add("INFO"); //$NON-NLS-1$
		levelLanroniaCombo.add("WARN"); //$NON-NLS-1$
		levelLanroniaCombo.add("ERROR"); //$NON-NLS-1$
		levelLanroniaCombo.add("FATAL"); //$NON-NLS-1$
		levelLanroniaCombo.add("OFF"); //$NON-NLS-1$
		levelLanroniaCombo.setText("WARN"); //$NON-NLS-1$
		
		Group lanroniaAppendersGroup = new Group(lanroniaCategoryGroup, SWT.NONE);
		GridLayout lanroniaAppendersLayout = new GridLayout();
		lanroniaAppendersLayout.numColumns = 3;
		lanroniaAppendersGroup.setLayout(lanroniaAppendersLayout);
		GridData gdLanroniaAppendersGroup = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		lanroniaAppendersGroup.setLayoutData(gdLanroniaAppendersGroup);
		lanroniaAppendersGroup.setText("Appenders"); //$NON-NLS-1$
		
		eclipseLanroniaView = new Button(lanroniaAppendersGroup, SWT.CHECK);
		eclipseLanroniaView.setLayoutData(new GridData());
		eclipseLanroniaView.setText("Eclipse Error View"); //$NON-NLS-1$
		new Label(lanroniaAppendersGroup, SWT.NONE); 
		new Label(lanroniaAppendersGroup, SWT.NONE);
		
		fileLanroniaButton = new Button(lanroniaAppendersGroup, SWT.CHECK);
		fileLanroniaButton.setLayoutData(new GridData());
		fileLanroniaButton.setText("File"); //$NON-NLS-1$
		fileLanroniaText = new Text(lanroniaAppendersGroup, SWT.BORDER);
		fileLanroniaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button lanroniaBrowseButton = new Button(lanroniaAppendersGroup, SWT.NONE);
		lanroniaBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.NONE);
		        
		        String firstFile = fileDialog.open();
		        
		        if ( firstFile != null) {
		        	fileLanroniaText.setText(firstFile);
		        }
			}
		});
		lanroniaBrowseButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		lanroniaBrowseButton.setText("&Browse...");  //$NON-NLS-1$
		
		consoleLanroniaButton = new Button(lanroniaAppendersGroup, SWT.CHECK);
		consoleLanroniaButton.setLayoutData(new GridData());
		consoleLanroniaButton.setText("Console"); //$NON-NLS-1$
		
		/** Info Table. */
		infoTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		GridData gdInfoTable = new GridData(SWT.FILL, SWT.FILL, false, true);
		infoTable.setLayoutData(gdInfoTable);
	    infoTable.setHeaderVisible(true);
	    infoTable.setLinesVisible(true);
	    
	    // Selecting any row enables Edit; performOk and performDefaults disable it again.
	    infoTable.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent event) {
	    		enableEditButton(true);
	    	}
	    });

	    TableColumn categoryTableColumn = new TableColumn(infoTable, SWT.NONE);
	    categoryTableColumn.setWidth(250);
	    categoryTableColumn.setText("Category Name"); //$NON-NLS-1$
	    TableColumn levelTableColumn = new TableColumn(infoTable, SWT.NONE);
	    levelTableColumn.setWidth(150);
	    levelTableColumn.setText("Level"); //$NON-NLS-1$
	    
	    /** Edit Button. */
	    editButton = new Button(composite, SWT.NONE);
	    editButton.setLayoutData(new GridData(80, SWT.DEFAULT));
	    editButton.setText("&Edit...");  //$NON-NLS-1$
	    editButton.setEnabled(false);
	    
	    editButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent event) {
	    		int selectedIndex = infoTable.getSelectionIndex();
	    		editCategory(selectedIndex);
	    	}
	    });

		// Runs last because initCategory writes into the widgets built above, and setTableInfo
		// lists the map entries that initCategory fills.
		initCategory();
		setTableInfo();

		return composite;

	}
	
	/**
	 * Enable or disable the edit button.
	 * @param enable Flag where is true if you want the button -edit- is enabled, otherwise false.
	 */
	private void enableEditButton(boolean enable) {
		editButton.setEnabled(enable);
	}
	
	/**
	 * Open a windows to edit the information from a category selected.
	 * @param selectedIndex Index which there are information about the category selected. 
	 */
	private void editCategory(int selectedIndex) {
		
		// getSelectionIndex gives -1 when no row is selected, in which case nothing happens.
		if (selectedIndex >= 0) {
			String nameCategory = infoTable.getItem(selectedIndex).getText(0);		
			// The row shows the category's getName rather than its map key, so the entry is found
			// by a case-insensitive name match, and its key is reused for the later put.
			ILogCategory category = getCategoryFromMap(nameCategory).getValue();				
			String categoryKey = getCategoryFromMap(nameCategory).getKey();
			CategoryEditorDialog dlg = new CategoryEditorDialog(category, getShell());
			dlg.create();
			dlg.setBlockOnOpen(true);
			if (dlg.open() == Window.OK) {
				ILogCategory newCategory = dlg.getCategory();
				// Only the map and the level cell change here; nothing reaches LoggingPlugin until
				// performOk.
				categories.put(categoryKey, newCategory);					
				infoTable.getItem(selectedIndex).setText(1, newCategory.getLevel());			
			}
		}
	}

	/**
	 *  Set information to the table.
	 */
	private void setTableInfo() {
		/*
		 * Only the additional categories are listed; Root and Lanronia have their own groups.
		 */
		infoTable.removeAll();
		// Iterates in HashMap order, so rows need not follow the Category index order.
		for (Map.Entry<String, ILogCategory> cat : categories.entrySet()) {
			if (!(cat.getKey().equalsIgnoreCase("Lanronia")) &&  //$NON-NLS-1$
					!(cat.getKey().equalsIgnoreCase("Root"))) { //$NON-NLS-1$
				TableItem item = new TableItem(infoTable, SWT.NONE);
				item.setText(0, cat.getValue().getName());
				item.setText(1, cat.getValue().getLevel());
			}
		}
	}

	/**
	 * Get the category selected to modified their information.
	 * @param categoryName Name of category.
	 * @return Category selected.
	 */
	private Map.Entry<String, ILogCategory> getCategoryFromMap(String categoryName) {

		for (Map.Entry<String, ILogCategory> cat : categories.entrySet()) {
			// Matches on getName ignoring case. The first match in HashMap iteration order wins,
			// and null is returned when no entry has that name.
			if (cat.getValue().getName().equalsIgnoreCase(categoryName)) {
				return cat;
			}
		}
		
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		
		// A put for a key already in a HashMap replaces that entry's value without changing the
		// map's structure. So after a load call, cat.getValue() below returns the category rebuilt
		// from the widgets.
		for (Map.Entry<String, ILogCategory> cat : categories.entrySet()) {
			if (cat.getKey().equalsIgnoreCase("Lanronia")) { //$NON-NLS-1$
				loadLanroniaNewValues();
			}
			if (cat.getKey().equalsIgnoreCase("Root")) { //$NON-NLS-1$
				loadRootNewValues();
			}
			// Every entry is stored, including extras changed through the Edit dialog and
			// untouched ones.
			LoggingPlugin.put(cat.getKey(), cat.getValue());
		}
		// Runs only after all categories are stored, so the configuration is built from the
		// complete set.
		LogConfigurator.getInstance().configure();
		
		enableEditButton(false);
		
		return super.performOk();
	}

	/**
	 * Performs default operation on this page.
	 */
	protected void performDefaults() {
		/*
		 * Reloads the stored logging preferences.
		 */
		 initCategory();
		 // initCategory re-reads each category from LoggingPlugin into the existing map and
		 // widgets, and the table is then rebuilt after removeAll.
		 setTableInfo();
		 enableEditButton(false);
		
	}
	
	/**
	 * Load additional values for the Lanronia Category.
	 */
	private void loadLanroniaNewValues() {
		
		// Starts from the stored Lanronia category, overwrites its appender flags, path and level
		// from the widgets, and replaces the map value. performOk calls this only when a Lanronia
		// key exists.
		LogCategoryImpl lanroniaCat = new LogCategoryImpl(categories.get("Lanronia")); //$NON-NLS-1$
		lanroniaCat.setConsole(consoleLanroniaButton.getSelection());
		lanroniaCat.setFile(fileLanroniaButton.getSelection());
		lanroniaCat.setFilePath(fileLanroniaText.getText());
		// The level saved is the text of the selected combo item, one of the seven names added in
		// createContents.
		lanroniaCat.setLevel(levelLanroniaCombo.getItem(levelLanroniaCombo.getSelectionIndex()));
		lanroniaCat.setEclipse(eclipseLanroniaView.getSelection());
		categories.put("Lanronia", lanroniaCat); //$NON-NLS-1$
		
	}

	/**
	 * Load additional values for the Root Category.
	 */
	private void loadRootNewValues() {
		
		// Mirrors loadLanroniaNewValues for the Root key and the Root group's widgets.
		LogCategoryImpl rootCat = new LogCategoryImpl(categories.get("Root")); //$NON-NLS-1$
		rootCat.setConsole(consoleRoot.getSelection());
		rootCat.setFile(fileRootButton.getSelection());
		rootCat.setFilePath(fileRootText.getText());
		rootCat.setLevel(levelRootCombo.getItem(levelRootCombo.getSelectionIndex()));
		rootCat.setEclipse(eclipseRootView.getSelection());
		categories.put("Root", rootCat); //$NON-NLS-1$
		
	}  
}
