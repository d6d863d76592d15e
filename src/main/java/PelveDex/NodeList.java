package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of parse nodes made by addNew. current is a public slot that callers set; the list
 * itself never updates it.
 */
class NodeList
{
	private List<ParseNode> nodes = new ArrayList<ParseNode>();
	public ParseNode current = null;

	public int size() {
		return this.nodes.size();
	}

	public ParseNode get(int i) {
		return this.nodes.get(i);
	}

	public ParseNode addNew() {
		ParseNode node = new ParseNode();
		this.nodes.add(node);
		return node;
	}
}
