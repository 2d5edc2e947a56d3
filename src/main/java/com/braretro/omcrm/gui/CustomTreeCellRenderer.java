package com.braretro.omcrm.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer of the DirectoryPanel tree: a node that carries its own icon (folders, queues,
 * categories, queries) is drawn with it; the others keep the look and feel's default icon.
 */
public class CustomTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof DirectoryPanel.TreeNode) {
			Icon icon = ((DirectoryPanel.TreeNode) value).getIcon();
			if (icon != null)
				setIcon(icon);
		}
		return this;
	}
}
