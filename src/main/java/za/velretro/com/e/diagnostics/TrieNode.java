/*
 * Builds a tree of string-keyed nodes: insert walks to or creates a child, lookup walks without
 * creating, and a ResourceNode leaf can hang on any node.
 */
package za.velretro.com.e.diagnostics;

import java.util.HashMap;

public class TrieNode {

	private String key;
	private ResourceNode leaf;
	private HashMap children = new HashMap();

    public TrieNode(String key) {
        this.key = key;
    }

    public void addLeaf(ResourceNode node) {
        leaf = node;
    }

    public ResourceNode getLeafNode() {
    	return leaf;
    }

    public TrieNode insert(String key) {

    	// Reuses an existing child, so repeated inserts of one key share a single path.
    	if (children.containsKey(key)) {
    		return (TrieNode)children.get(key);
    	} else {
    		TrieNode node = new TrieNode(key);
    		children.put(key, node);
    		return node;
    	}
    }

    public TrieNode lookup(String key) {

    	if (children.containsKey(key)) {
    		return (TrieNode)children.get(key);
    	} else {
    		return null;
    	}
    }
}
