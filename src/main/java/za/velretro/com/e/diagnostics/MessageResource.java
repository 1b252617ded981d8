/*
 * Pairs a message id with an annotation id; a ResourceNode holds one of these at a leaf of the
 * TrieNode tree.
 */
package za.velretro.com.e.diagnostics;

public final class MessageResource {

	private String messageId; // message id
	private String annotationId;

	public MessageResource(String msg, String annot) {
		messageId = msg;
		annotationId = annot;
	}

	public final String getAnnotationId() {
		return annotationId;
	}

	public final String getMessageId() {
		return messageId;
	}

}
