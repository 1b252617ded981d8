/*
 * A TrieNode with a null key that carries one MessageResource and is attached to a trie node
 * through addLeaf.
 */
package za.velretro.com.e.diagnostics;

/* Leaf nodes hold a message resource */
public final class ResourceNode extends TrieNode {

	private MessageResource resource;

    public ResourceNode(MessageResource r) {
        super(null);
        resource = r;
    }

    public final MessageResource getResource() {
    	return resource;
    }
}
