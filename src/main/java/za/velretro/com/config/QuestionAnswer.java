/*
 * Holds a question and its answer as set at construction, with no setters.
 */
package za.velretro.com.config;

public final class QuestionAnswer {
    private String answer;
    private String question;

    public QuestionAnswer(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public final String getAnswer() {
        return this.answer;
    }

    public final String getQuestion() {
        return this.question;
    }
}
