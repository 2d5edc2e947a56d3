package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/* @todo this is termporary. We should be managing a TableModel
 */
public class InstanceSetTable extends com.braretro.swing.Table {

	private InstanceSet rs;
	private InstanceSetTableModel instanceModel;
	private org.apache.log4j.Logger logger;
	
	/**
	 * Row height comes from the RowHeight property, default 20. The logger is created first; a
	 * non-numeric value is printed.
	 */
	private void init(){
		logger=org.apache.log4j.Logger.getLogger(getClass());
		try{
			setAutoCreateRowSorter(false);
			String sRowHeight= CLGuiom.getDesk().getConfig().getConfigProperty("RowHeight","20");
			setRowHeight(Integer.parseInt(sRowHeight));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public InstanceSetTable(){
		super(new BaseTableModel());	
		init();
	}

	public InstanceSetTable(BaseTableModel model){
		super(model);	
		init();
	}

	public InstanceSetTable(BaseTableModel model, javax.swing.table.TableColumnModel columnModel){
		super(model,columnModel);	
		init();
	}

	public InstanceSetTable(BaseTableModel model, javax.swing.table.TableColumnModel columnModel, javax.swing.ListSelectionModel selectionModel){
		super(model,columnModel,selectionModel);	
		init();
	}

	public InstanceSetTable(int numRows, int numColumns){
		super(numRows,numColumns);	
		init();
	}

	public InstanceSetTable(java.util.Vector dataVector, java.util.Vector columnIdentifiers){
		super(dataVector,columnIdentifiers);	
		init();
	}

	public InstanceSetTable(Object[][] data, Object[] columnNames){
		super(data,columnNames);	
		init();
	}

	public void setResults(InstanceSet rs){
		refresh(rs);
	}

	public void refresh(){
		refresh(rs);
	}

	/** Add left-margin column with icons and convert object type to matching columns. */
	public void refresh(InstanceSet rs){
		// With a null argument the current model's instance set is reused; without a model nothing
		// is loaded.
		super.refresh();	
		if(rs!=null){
			//second call happens on refresh!
			this.rs=rs;
		} else {
			if (instanceModel==null)
				return;
			this.rs=instanceModel.getInstanceSet();
			rs=this.rs;
		}
		/** Keep the previous sorting */
		javax.swing.RowSorter<? extends javax.swing.table.TableModel> oldRowSorter=getRowSorter();
		java.util.List<? extends javax.swing.RowSorter.SortKey> keys=null;
		if (oldRowSorter!=null){
			keys=oldRowSorter.getSortKeys();
		}
		// getSelectedRows is overridden here to return model rows.
		int[] selrows=getSelectedRows();
		try{
			InstanceSetTableModelFactory rstmf= InstanceSetTableModelFactory.getInstance();
			// Sort keys and selection are read above, before this new model replaces the old one.
			instanceModel=rstmf.createTableModel(rs);
			setModel(instanceModel);
			setFiltered(true);
			/* @todo use Preference Delegate */
			ValueCellRenderer cellRenderer=new ValueCellRenderer();
			ValueCellEditor cellEditor=new ValueCellEditor();
			for (int col=0;col<getColumnModel().getColumnCount();col++){
				javax.swing.table.TableColumn tc=getColumnModel().getColumn(col);
				tc.setCellRenderer(cellRenderer);
				tc.setCellEditor(cellEditor);
			}
			// Width starts with the 24-pixel icon column, and column 1 is not added. For example,
			// two further columns of 80 each give 184.
			int totalwidth=24;
			setColumnSize(0,24,24,24);
			setRowSize(0,24);
			setColumnSize(1,0,24,48); //UUID Or PK should not show
			/* @todo should set row height? Perhaps in preference panel? */
			for (int col=2;col<getColumnModel().getColumnCount();col++){
				javax.swing.table.TableColumn tc=getColumnModel().getColumn(col);
				// Widths come from the first instance only. With an empty set, columns keep their
				// default widths and totalwidth stays 24.
				if (rs.getInstanceCount()>0) {
					/* Get data from first record */
					Object value= rs.getInstance(0).getValue(col-1);
					// Value index is col-1 because view column 0 holds the icon, which the
					// instance does not have.
					java.awt.Component c= 
						cellRenderer.getTableCellRendererComponent(
										this,
										value,
										false,
										false,
										0,col);
					setColumnSize(col,-1,c.getPreferredSize().width,-1);
					totalwidth+=tc.getWidth();
				}
			}
			
			/** Use custom sorting for basic filter feature */
			final java.util.Comparator<Object> comparatorFilter= new java.util.Comparator<Object>(){
				// Returns 1 when o1 is the FILTER component, so with column 0 sorted descending
				// the filter row comes first. All other pairs compare equal, which leaves their
				// order to the next sort key.
				public int compare(Object o1, Object o2){
					if(o1 instanceof javax.swing.JComponent &&((javax.swing.JComponent)o1).getName().equals("FILTER"))
						return 1;
					if(o2 instanceof javax.swing.JComponent &&((javax.swing.JComponent)o2).getName().equals("FILTER"))
						return -1;
				
					return 0;
				}
			};

			TableRowSorter<TableModel> newRowSorter= new TableRowSorter<TableModel>(instanceModel);
			/** Select only two columsn for sorting so sort does not get very complicated */
			newRowSorter.setMaxSortKeys(2);
			setRowSorter(newRowSorter);
			if(oldRowSorter!= null && keys!=null){
				try{
					// The comparator is set before the keys so the restored sort already uses it.
					newRowSorter.setComparator(0,comparatorFilter);
					
					newRowSorter.setSortKeys(keys);
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				java.util.List<javax.swing.RowSorter.SortKey> sortKeys= new java.util.ArrayList<javax.swing.RowSorter.SortKey>();
				sortKeys.add(new javax.swing.RowSorter.SortKey(0,javax.swing.SortOrder.DESCENDING));
				newRowSorter.setComparator(0,comparatorFilter);
				newRowSorter.setSortKeys(sortKeys);
			}

			/** Keep first sort on 0 column */
			newRowSorter.addRowSorterListener(new javax.swing.event.RowSorterListener(){
				// Whenever a sort leaves another column first, column 0 descending is put in front
				// so the filter row stays on top. The setSortKeys call below fires another SORTED
				// event, which then stops at the column 0 check.
				public void sorterChanged(javax.swing.event.RowSorterEvent e){
					//Enable filtering operations if column0 is first sorted.
					if(e.getType()==javax.swing.event.RowSorterEvent.Type.SORTED){
						java.util.List<? extends javax.swing.RowSorter.SortKey> sk=e.getSource().getSortKeys();
						if (sk==null || sk.isEmpty() || sk.get(0)==null){
							return;
						}
						if (sk.get(0).getColumn()==0)
							return;
						java.util.List<javax.swing.RowSorter.SortKey> sortKeys= new java.util.ArrayList<javax.swing.RowSorter.SortKey>();
						sortKeys.add(new javax.swing.RowSorter.SortKey(0,javax.swing.SortOrder.DESCENDING));
						sortKeys.addAll(sk);
						e.getSource().setSortKeys(sortKeys);
					}
				}
			});
			if (selrows!=null){
				int length= selrows.length;
			}
			// Height assumes 24 pixels per row; for example, 10 rows give 240.
			setPreferredSize(new java.awt.Dimension(totalwidth,24 * getRowCount()));
			revalidate();
			repaint();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setAutoCreateRowSorter(boolean b){
		super.setAutoCreateRowSorter(b);
	}

	/** Get list of selected rows as View rows */
	public int[] getViewSelectedRows(){
		return super.getSelectedRows();
	}

	/** Get list of selected rows as model rows */
	public int[] getModelSelectedRows(){
		// The returned array is converted in place from view to model indexes.
		int[] selection=super.getSelectedRows();
		for(int i=0;i<selection.length;i++){
			selection[i]=convertRowIndexToModel(selection[i]);
		}
		return selection;
	}
	/** Get list of selected rows as model rows */
	public int[] getSelectedRows(){
		// Unlike JTable, this returns model rows; use getViewSelectedRows for view rows.
		return getModelSelectedRows();
	}

	/** Given a view row (from the GUI) give back an OMSInstance */
	public Instance getInstanceByViewRow(int viewrow){
		int modelRow=convertRowIndexToModel(viewrow);
		return instanceModel.getInstance(modelRow);
	}

	/** Given a model row (internal) give back an OMSInstance */
	public Instance getInstanceByModelRow(int modelrow){
		return instanceModel.getInstance(modelrow);
	}


	/** Set maximum size for column 'col' */
	public void setColumnSize(int col,int min,int pref, int max){
		// A negative argument leaves that limit unchanged. pref sets both the preferred width and
		// the current width.
		if(min>=0)
			getColumnModel().getColumn(col).setMinWidth(min);
		if(pref>=0)
			getColumnModel().getColumn(col).setPreferredWidth(pref);
		if(pref>=0)
			getColumnModel().getColumn(col).setWidth(pref);
		if (max>=0)
			getColumnModel().getColumn(col).setMaxWidth(max);
	}

	/** Set row height for given row */
	public void setRowSize(int col, int size){
		// The first argument is passed to setRowHeight as a row index.
		setRowHeight(col,size);
	}

	/** Get primary key */
	public Object getPK(int i){
		return instanceModel.getPK(i);
	}

	/** Get selected instances */
	public Instance[] getInstanceSelected(){
		return instanceModel.getInstanceSelected(getModelSelectedRows());
	}

	/** Get instance table model.*/
	public InstanceSetTableModel getInstanceModel(){
		return instanceModel;	
	}

	/** Set instance table model. */
	public void setInstanceModel(InstanceSetTableModel instanceModel){
		this.instanceModel=instanceModel;
	}

	/**
	 * instanceModel must have been built by refresh before this is called.
	 */
	public void setEditable(boolean editable){
		super.setEditable(editable);
		instanceModel.setEditable(editable);
	}
}
