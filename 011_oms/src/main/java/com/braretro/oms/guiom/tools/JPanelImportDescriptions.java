/*
 * Reads description records from a file into a table when the panel is constructed, and lets the
 * user import the selected rows through the browser. Each selected row is first reset to a new id.
 * It is then checked against existing records twice: by description id plus language, and by
 * domain/name/language. Depending on which records exist and whether they agree, the row is
 * created or updated, or the user picks an option in a dialog. An "all" answer is kept for each
 * kind of conflict for the rest of one Import click, so later conflicts of that kind skip the
 * dialog.
 */
package com.braretro.oms.guiom.tools;

import com.braretro.oms.exchange.DataExchange;
import com.braretro.oms.exchange.DataExchangeInstance;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.tablemodel.InstanceSetTable;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.xml.stream.XMLStreamException;

public class JPanelImportDescriptions extends JPanel {

	private CLBrowser browser;

	/**
	 * Reader opened by importDescriptions and closed in its finally block.
	 */
	private DataExchange.IODelegate ioDelegate;
	public JPanelImportDescriptions(File file) {
		// The components must exist before listeners are attached and before the file fills the
		// table, since both use the fields set here.
		initComponents();

		browser = CLGuiom.getStaticBrowser();
		
		addListeners();
		importDescriptions(file);
	}
	
	
	
	private void addListeners() {
		importButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doImport(evt);
			}
		});
		closeButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doClose(evt);
			}
		});
	}
	
	
	/**
	 * Climbs the parent chain to the first Frame, Dialog or JInternalFrame and disposes it; a
	 * panel inside none of these reaches a null parent and throws.
	 */
	private void closeWindow(Component component) {
		if (component instanceof java.awt.Frame) {
			((java.awt.Frame)component).dispose();
		} else 
		if (component instanceof java.awt.Dialog) {
			((java.awt.Dialog)component).dispose();				
		} else 
		if (component instanceof javax.swing.JInternalFrame) {
			((javax.swing.JInternalFrame)component).dispose();				
		} else {
			closeWindow(component.getParent());
		}
	}	
		
	protected void doClose(ActionEvent evt) {
		closeWindow(this);
	}

	protected void doImport(ActionEvent evt) {
		// One remembered answer per conflict kind, local to a single click, so the next Import
		// click asks again.
		Object replaceByNameDomLang =null;
		Object differentDescId =null;
		Object differentNameDomLang =null;
		if ( instanceTable.getSelectedRowCount() ==0 ) {
			JOptionPane.showMessageDialog(this, "Please select description records to be imported");
		} else {
			int[] rows = instanceTable.getSelectedRows();
			for (int i=0; i<rows.length; i++) {
				Instance aInstance = instanceTable.getInstanceByModelRow(rows[i]);
				// Id 0 marks the row as new; the update branches below overwrite it with the
				// matching record's id.
				aInstance.setId(0L); //New
				try {					 
					Long descId = (Long) aInstance.getValue("description_id");
					String name = (String) aInstance.getValue("name");
					String domain = (String) aInstance.getValue("domain");
					String lang = (String) aInstance.getValue("lang");
					// A missing description_id throws here, and the catch below skips the row; the
					// null state of the two lookups picks the branch.
					DescriptionVO descriptionIdVO = browser.getDescriptionVOFromDB(descId.longValue(),lang);
					DescriptionVO domainNameLangVO = browser.getDescriptionVOFromDB(domain, name, lang);
					
					// Neither lookup matched, so the row is created as is.
					if (descriptionIdVO==null) {
						if (domainNameLangVO==null) {
							browser.create(aInstance);
						} else {
							final String title = "Confirm description overwrite";
							final String message = 
								"An existing record already exist for the same domain/name/lang ("+
								domainNameLangVO.getDomain()+"/"+
								domainNameLangVO.getName()+"/"+
								domainNameLangVO.getLang()+
								"). Please select an option:";
							final String options[] = {	
									"Overwrite record with same domain/name/lang. Preserve existing description id.",
									"Overwrite record with same domain/name/lang. Change description id.",									
									"Ignore (do not overwrite)",
									"Ignore all",
									"Overwrite all (preserving description ids)", 
									"Overwrite all (update description ids)" 								
							};
							final String initialSelectionValue=options[0];
							// The dialog appears unless the previous answer was one of the three
							// "all" options; after Ignore all, no branch below matches, so nothing
							// is written, and a cancelled dialog (null) asks again on the next
							// row.
							if (replaceByNameDomLang==null || 
									!( 	  replaceByNameDomLang.equals(options[3]) ||
											replaceByNameDomLang.equals(options[4]) ||
											replaceByNameDomLang.equals(options[5])
									)
								
							) 
							replaceByNameDomLang = JOptionPane.showInputDialog(
								this,
								message,
								title,
								JOptionPane.INFORMATION_MESSAGE,
								null,
								options,
								initialSelectionValue
							);
							if (replaceByNameDomLang!=null) {
								// Takes both the existing row id and its description id, so the
								// stored description id survives.
								if (replaceByNameDomLang.equals(options[0]) || replaceByNameDomLang.equals(options[4])) {
									//Overwrite record with same domain/name/lang. Preserve existing description id.
									aInstance.setId(domainNameLangVO.getId());
									aInstance.setValue("description_id", new Long(domainNameLangVO.getDescId()));
									browser.update(aInstance);
								}
								// Takes the existing row id but keeps the description_id read from
								// the file.
								if (replaceByNameDomLang.equals(options[1]) || replaceByNameDomLang.equals(options[5])) {
									//Overwrite record with same domain/name/lang. Change description id.
									aInstance.setId(domainNameLangVO.getId());
									browser.update(aInstance);
								}
							}
						}
					} else {
						// A record has this description id and language, but no record has this
						// domain/name/language.
						if (domainNameLangVO==null) {
							final String title = "Confirm description overwrite";
							final String message = 
								"An existing record already exist for the same desc.id ("+
								descriptionIdVO.getDescId()+
								"). The domain/name/lang does not match."+
								" Please select an option:";
							final String options[] = {	
									"Overwrite record with new domain/name/lang",									
									"Import and generate a new description id",									
									"Ignore", 
									"Ignore all",
									"Import all -with new description id",
									"Overwrite all" 
							};
							final String initialSelectionValue=options[0];
							if (differentNameDomLang==null || 
									!( 	  differentNameDomLang.equals(options[3]) ||
											differentNameDomLang.equals(options[4]) ||
											differentNameDomLang.equals(options[5])
									)
								
							) 
							differentNameDomLang = JOptionPane.showInputDialog(
								this,
								message,
								title,
								JOptionPane.INFORMATION_MESSAGE,
								null,
								options,
								initialSelectionValue
							);
							if (differentNameDomLang!=null) {
								// Overwrite updates the record found by id with the file's
								// domain/name/lang, while the new-id choice asks the browser for a
								// fresh description id and creates a separate record.
								if (differentNameDomLang.equals(options[0]) | differentNameDomLang.equals(options[5])) {
									//Overwrite record with new domain/name/lang.
									aInstance.setId(descriptionIdVO.getId());
									browser.update(aInstance);
								}
								if (differentNameDomLang.equals(options[1]) | differentNameDomLang.equals(options[4])) {
									//Import and generate a new description id.
									aInstance.setValue("description_id", browser.createDescriptionId());
									browser.create(aInstance);
								}
							}
						} else {
							// When both lookups carry the same description id, the
							// domain/name/lang record is updated without asking.
							if (descriptionIdVO.getDescId()==domainNameLangVO.getDescId()) {
								aInstance.setId(domainNameLangVO.getId());
								browser.update(aInstance);
							} else {
								// Both lookups matched, but they belong to different description
								// ids; this dialog's "all" options are indices 2 and 3.
								final String title = "Confirm description overwrite";
								final String message = 
									"An existing record already exist for the desc.id="+
									descriptionIdVO.getDescId()+
									". In addition, an existing record (desc.id="
									+domainNameLangVO.getId()+") with same domain/name/lang already exist ("+
									domainNameLangVO.getDomain()+"/"+
									domainNameLangVO.getName()+"/"+
									domainNameLangVO.getLang()+
									"). Please select an option:";
								final String options[] = {	
										"Overwrite record with same domain/name/lang",									
										"Ignore (do not overwrite)",									
										"Ignore all",
										"Overwrite all"
								};
								final String initialSelectionValue=options[0];
								if (differentDescId==null || 
										!( 	  differentDescId.equals(options[2]) ||
												differentDescId.equals(options[3])
												
										)
								) 
								differentDescId = JOptionPane.showInputDialog(
									this,
									message,
									title,
									JOptionPane.INFORMATION_MESSAGE,
									null,
									options,
									initialSelectionValue
								);
								if (differentDescId!=null) {
									// Overwrites the domain/name/lang match and keeps its
									// description id, so the file's id is not used.
									if (differentDescId.equals(options[0]) | differentDescId.equals(options[3])) {
										//Overwrite record with same domain/name/lang.
										aInstance.setId(domainNameLangVO.getId());
										aInstance.setValue("description_id", new Long(domainNameLangVO.getDescId()));
										browser.update(aInstance);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// A failure on one row is only printed, and the loop moves on to the next
					// selected row.
					e.printStackTrace();
				}
			}
			
		}
		
	}

	/**
	 * Reads instances until read returns null or raises an XMLStreamException, so a truncated file
	 * still shows the records read before the error.
	 */
	public void importDescriptions(File file) {
		
		try {
			DataExchange exchange = new DataExchange();
			ioDelegate = exchange.new IODelegate( 1,false,file);
	
			boolean fileToRead = true;
			// The set is typed by the oms_descriptions class, which gives rows the description_id,
			// name, domain and lang values that doImport reads.
			DataInstanceSet instanceSet = new DataInstanceSet( CLGuiom.getStaticBrowser().getClass("oms_descriptions") );
			do {
				try {
					DataExchangeInstance dataExchangeInstance = ( DataExchangeInstance) ioDelegate.read();
					if (dataExchangeInstance!=null) {
						instanceSet.addInstance(dataExchangeInstance);
					} else
						fileToRead = false;
				} catch (XMLStreamException e) {
					fileToRead = false;
				}
			} while (fileToRead);
			instanceTable.refresh(instanceSet);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing runs whether reading succeeded or not, and a failure to close is only
			// printed.
			try {
				ioDelegate.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The table stretches horizontally from 800 pixels and has a fixed height of 250, while the
	 * flexible gap pushes Import and Done to opposite ends.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		descriptionsLabel = new JLabel();
		scrollPane = new JScrollPane();
		instanceTable = new InstanceSetTable();
		importButton = new JButton();
		closeButton = new JButton();

		descriptionsLabel.setText("Descriptions Found:");

		scrollPane.setViewportView(instanceTable);

		importButton.setText("Import");

		closeButton.setText("Done");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
					.addComponent(descriptionsLabel, GroupLayout.PREFERRED_SIZE, 600, GroupLayout.PREFERRED_SIZE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(importButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 250, Short.MAX_VALUE)
						.addComponent(closeButton)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(descriptionsLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(importButton)
					.addComponent(closeButton))
				.addGap(6, 6, 6))
		);
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton closeButton;
	private JLabel descriptionsLabel;
	private JButton importButton;
	private InstanceSetTable instanceTable;
	private JScrollPane scrollPane;
	// End of variables declaration//GEN-END:variables

}
