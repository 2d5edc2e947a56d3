/*
 * Keeps derived fields of a new finance-detail record in step with the user's edits. After
 * super.init, focus-lost listeners go on the product field and on the four price and quantity
 * fields. Leaving a price or quantity field recomputes the purchase and sales amounts as quantity
 * times price. Leaving the product field looks the product up by name and copies its density and
 * id into the record. Both handlers read and write the Instance from getInstance, then refresh the
 * panel so the new values appear.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class CLJInternalFrameNewInstanceFinDetail extends CLJInternalFrameNewInstance
{
	private Instance product;
	/**
	 * Name of the last product looked up. It is set before the lookup, so a name that failed or
	 * found nothing is not queried again until the field holds another name.
	 */
	private Object productName;
	
	public CLJInternalFrameNewInstanceFinDetail (Object[] args)
	{
		super (args);
		logger = Logger.getLogger (getClass ());
		logger.info ("CLJInternalFrameOpenInstanceFinDetail (args)");
	}

	
	public CLJInternalFrameNewInstanceFinDetail ()
	{
		logger = Logger.getLogger (getClass ());
		logger.info ("CLJInternalFrameNewInstanceFinDetail ()");
	}

	public void init(Object[] args)
	{
		super.init (args);
		// Relies on super.init having built jPanelInstance with components under these names.
		jPanelInstance.getComponent ("product").addFocusListener (new FocusListener() 
		              {
						public void focusLost (FocusEvent e)
						{
							productChanged ();
						}
						public void focusGained (FocusEvent e) {}
					  });

		String[] fields = {"purchase_unit_price","purchase_unit_qty","sales_unit_price","sales_unit_qty"};

		// One handler serves all four fields, so leaving any of them recomputes both amounts.
		for (String s : fields)
		{
			jPanelInstance.getComponent (s).addFocusListener (new FocusListener() 
						  {
							public void focusLost (FocusEvent e)
							{
								amountsChanged ();
							}
							public void focusGained (FocusEvent e) {}
						  });
		}
	}   
	   
		protected void amountsChanged ()
		{
			// get finance detail 
			Instance finDetail = getInstance ();
			if (finDetail == null)
				return;

			try {
				Float purchase_unit_price = asFloat (finDetail.getValue ("purchase_unit_price"));
				Float purchase_unit_qty =   asFloat (finDetail.getValue ("purchase_unit_qty"));
				
				// Each amount is written only when both of its inputs are present; a null input
				// leaves the earlier amount untouched.
				if (purchase_unit_price != null && purchase_unit_qty != null)
				{
					// new BigDecimal(float) keeps the float's exact binary value, and DECIMAL32
					// rounds the product to seven significant digits: price 2.5 and quantity 4
					// give 10, stored back as a Float.
					BigDecimal bdPrice = new BigDecimal (purchase_unit_price.floatValue ());
					BigDecimal bdQty = new BigDecimal (purchase_unit_qty.floatValue ());
					BigDecimal bdRes = bdQty.multiply (bdPrice, MathContext.DECIMAL32);

					finDetail.setValue ("purchase_amount", new Float (bdRes.floatValue ()));
				}
				
				Float sales_unit_price = asFloat (finDetail.getValue ("sales_unit_qty"));
				Float sales_unit_qty =   asFloat (finDetail.getValue ("sales_unit_price"));
				
				if (sales_unit_price != null && sales_unit_qty != null)
				{
					BigDecimal bdPrice = new BigDecimal (sales_unit_price.floatValue ());
					BigDecimal bdQty = new BigDecimal (sales_unit_qty.floatValue ());
					BigDecimal bdRes = bdQty.multiply (bdPrice, MathContext.DECIMAL32);

					finDetail.setValue ("sales_amount", new Float (bdRes.floatValue ()));
				}
			}
			catch (ClassCastException cce) {
				// Reached when a value is not a number. The purchase amount may already be written
				// when a sales value fails, and the refresh below still runs.
				JOptionPane.showMessageDialog (this, "Invalid price and/or amount");
			}
			jPanelInstance.refreshComponents (); // the new form's refresh() is empty: show the values
		}

		protected void productChanged ()
		{
			// get finance detail 
			Instance finDetail = getInstance ();
			if (finDetail == null)
				return;

			// get product name
			String prodname = (String) finDetail.getValue ("product");
			// Empty names and the last name looked up stop here, so losing focus without an edit
			// makes no lookup.
			if (prodname == null || prodname.length () == 0 || prodname.equals (productName))
				return;

			productName = prodname;
			try 
			{
				// Any failure in the lookup or the copy is only printed, and the record keeps its
				// old product values.
				product = browser.getInstance ("t_m_product","name", prodname);
				if (product != null)
				{
					// copy density into finanse detail
					finDetail.setValue ("product_density", product.getValue ("density"));
					finDetail.setValue ("detail2product", product.getId ());
					jPanelInstance.refreshComponents (); // the new form's refresh() is empty: show the values
				}
			}
			catch (Exception e) { e.printStackTrace (); }
		}


}
