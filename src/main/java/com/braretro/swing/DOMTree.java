package com.braretro.swing;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A JTree showing a DOM document. Every tree node keeps the DOM node it shows (getNode). The tree
 * shows elements, labelled as tag name followed by its attributes (name="value"), and text, CDATA
 * and comment nodes, labelled with their text; text made only of white space is left out. The
 * labels are the user objects, so edits made in the tree change the labels only; deleting,
 * moving and pasting change the DOM too.
 */
public class DOMTree extends JTree {

	private Document document;

	private Map<TreeNode, Node> domNodes = new HashMap<TreeNode, Node>();

	public DOMTree() {
		super(new DefaultTreeModel(null));
	}

	/**
	 * Shows the document; null empties the tree.
	 */
	public void setDocument(Document doc) {
		document = doc;
		domNodes.clear();
		DefaultMutableTreeNode root = null;
		if (doc != null && doc.getDocumentElement() != null)
			root = build(doc.getDocumentElement());
		setModel(new DefaultTreeModel(root));
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * The DOM node that a tree node shows, or null.
	 */
	public Node getNode(TreeNode treeNode) {
		return treeNode == null ? null : domNodes.get(treeNode);
	}

	/**
	 * Shows the node's label again and tells the tree that it changed.
	 */
	public void reload(TreeNode treeNode) {
		if (treeNode == null)
			return;
		((DefaultTreeModel) getModel()).nodeChanged(treeNode);
	}

	/**
	 * Removes the node from the tree and from the document. The root stays.
	 */
	public void delNode(TreeNode treeNode) {
		Node node = getNode(treeNode);
		if (node == null || treeNode.getParent() == null)
			return;
		if (node.getParentNode() != null)
			node.getParentNode().removeChild(node);
		((DefaultTreeModel) getModel()).removeNodeFromParent((DefaultMutableTreeNode) treeNode);
		domNodes.remove(treeNode);
	}

	/**
	 * Moves the node above the sibling before it, in the tree and in the document.
	 */
	public void moveUpNode(TreeNode treeNode) {
		Node node = getNode(treeNode);
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treeNode.getParent();
		if (node == null || parent == null)
			return;
		int index = parent.getIndex(treeNode);
		if (index <= 0)
			return;
		Node previous = getNode(parent.getChildAt(index - 1));
		node.getParentNode().insertBefore(node, previous);
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		model.removeNodeFromParent((DefaultMutableTreeNode) treeNode);
		model.insertNodeInto((DefaultMutableTreeNode) treeNode, parent, index - 1);
	}

	/**
	 * Adds the DOM node as the last child of the target element, or after the target when it is
	 * not an element. A node of another document is imported first.
	 */
	public void pasteNode(Node node, TreeNode target) {
		Node targetNode = getNode(target);
		if (node == null || targetNode == null || document == null)
			return;
		if (node.getOwnerDocument() != document)
			node = document.importNode(node, true);
		DefaultMutableTreeNode newTreeNode = build(node);
		if (newTreeNode == null)
			return;
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		if (targetNode.getNodeType() == Node.ELEMENT_NODE) {
			targetNode.appendChild(node);
			model.insertNodeInto(newTreeNode, (DefaultMutableTreeNode) target, target.getChildCount());
		}
		else {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) target.getParent();
			if (parent == null)
				return;
			targetNode.getParentNode().insertBefore(node, targetNode.getNextSibling());
			model.insertNodeInto(newTreeNode, parent, parent.getIndex(target) + 1);
		}
	}

	private DefaultMutableTreeNode build(Node node) {
		String label;
		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				label = elementLabel(node);
				break;
			case Node.TEXT_NODE:
				if (node.getNodeValue().trim().length() == 0)
					return null;
				label = node.getNodeValue();
				break;
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE:
				label = node.getNodeValue();
				break;
			default:
				return null;
		}
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(label);
		domNodes.put(treeNode, node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			DefaultMutableTreeNode child = build(children.item(i));
			if (child != null)
				treeNode.add(child);
		}
		return treeNode;
	}

	private static String elementLabel(Node element) {
		StringBuffer sb = new StringBuffer(element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			sb.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append('"');
		}
		return sb.toString();
	}
}
