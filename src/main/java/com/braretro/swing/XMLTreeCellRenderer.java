/*
 * Renders DOM tree nodes like the default Swing renderer, then paints the text red when the error
 * store holds an error for the node's DOM node; without a store or a DOMTree the default colors
 * stay.
 */
package com.braretro.swing;

import com.braretro.util.xml.ErrorStorer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * Draws the nodes of a DOMTree; a node on which the parser reported an error is drawn in red.
 */
public class XMLTreeCellRenderer extends DefaultTreeCellRenderer {

	private ErrorStorer errorStorer;

	public XMLTreeCellRenderer(ErrorStorer errorStorer) {
		this.errorStorer = errorStorer;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The super call comes first because it sets the normal or selection foreground, which the
		// red then overrides.
		Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
				hasFocus);
		if (errorStorer != null && tree instanceof DOMTree && value instanceof TreeNode) {
			org.w3c.dom.Node node = ((DOMTree) tree).getNode((TreeNode) value);
			if (node != null && errorStorer.getError(node) != null)
				c.setForeground(Color.RED);
		}
		return c;
	}
}
