/*
 * Parses SML from a file or stream with SimpleMLReader and mirrors its SimpleNode hierarchy as a
 * JTree of DefaultMutableTreeNode objects. Alongside the tree, it builds a two-level index, keyed
 * by TYPE and then by ID, that maps to the matching tree node. getNodes returns this index.
 */
package elletia.beans.sml.tree;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import elletia.beans.sml.SimpleMLReader;
import elletia.beans.sml.SimpleNode;

public class SimpleNodetoTree {
	private JTree tree = null;
	private Hashtable nodes = null;

	public SimpleNodetoTree(String fileName) throws Exception {
		InputStream in = new FileInputStream(fileName);
		// The file stream is closed in finally, whether parsing succeeds or throws.
		try {
			nodes = new Hashtable();
			SimpleMLReader reader = new SimpleMLReader(in);
			SimpleNode root = reader.getRoot();
			tree = new JTree(makeNode(root));
		} finally {
			in.close();
		}
	}

	/**
	 * This constructor does not close the stream, so the caller keeps that responsibility.
	 */
	public SimpleNodetoTree(InputStream in) throws Exception {
		nodes = new Hashtable();
		SimpleMLReader reader = new SimpleMLReader(in);
		SimpleNode root = reader.getRoot();
		tree = new JTree(makeNode(root));
	}

	public DefaultMutableTreeNode makeNode(SimpleNode node) {
		DefaultMutableTreeNode treeNode = addNode(node);

		// Builds the tree depth first: each child subtree is finished before it is added, and
		// children keep the order the reader returns them in.
		while (node.hasMoreChildren()) {
			SimpleNode cNode = node.getNextChild();

			DefaultMutableTreeNode child = makeNode(cNode);
			treeNode.add(child);

		}
		return treeNode;
	}

	// 트리 노드를 만들고 TYPE 별, ID 별로 등록한다.
	public DefaultMutableTreeNode addNode(SimpleNode node) {
		String type = node.getAttribute("TYPE");
		String id = node.getAttribute("ID");

		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);

		// Hashtable rejects null keys, so a node without a TYPE attribute makes this lookup throw
		// NullPointerException.
		Hashtable data = (Hashtable) nodes.get(type);
		if (data == null) {
			data = new Hashtable();
			nodes.put(type, data);
		}
		// A node without an ID still goes into the tree but is not indexed. A repeated TYPE and ID
		// pair keeps only the later node.
		if (id != null) data.put(id, treeNode);
		return treeNode;
	}

	public JTree getTree() {
		return tree;
	}

	public Hashtable getNodes() {
		return nodes;
	}
}
