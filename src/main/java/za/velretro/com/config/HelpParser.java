/*
 * Collects help text from Help/HelpItem/Question and Answer elements into a queue of strings. Each
 * element's text is added when that element closes, so the queue alternates question and answer in
 * document order.
 */
package za.velretro.com.config;

import java.util.LinkedList;
import java.util.Queue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class HelpParser extends XmlConfigReader {
    private String fileName = "";
    private final String helpTag = "Help";
    private final String helpItemTag = "HelpItem";
    private final String questionTag = "Question";
    private final String answerTag = "Answer";
    private final String[] questionPath = {"Help", "HelpItem", "Question"};
    private final String[] answerPath = {"Help", "HelpItem", "Answer"};
    private String questionText = null;
    private String answerText = null;
    /**
     * Holds plain strings, not QuestionAnswer objects, so readers must pair consecutive entries. A
     * HelpItem missing its Question or Answer shifts every later pair.
     */
    public Queue queue = null;

    public HelpParser() {
        this.queue = new LinkedList();
    }

    public final Queue getQueAnsQueue() {
        return this.queue;
    }

    @Override // za.velretro.com.config.XmlConfigReader
    final boolean processXml(XmlPullParser xmlPullParser) throws XmlPullParserException {
        switch (xmlPullParser.getEventType()) {
            // The END_TAG case falls through to default, so every event returns true.
            case XmlPullParser.END_TAG:
                if (isCurrentPath(this.questionPath)) {
                    this.questionText = getText();
                    this.queue.add(this.questionText);
                } else if (isCurrentPath(this.answerPath)) {
                    this.answerText = getText();
                    this.queue.add(this.answerText);
                }
            default:
                return true;
        }
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
