/*
 * Keeps questions and their answers in two tables keyed by question name, so each name maps to one
 * question and one answer object. registerQuestion has to run first: it stores the question, asks
 * it to create its answer and names that answer. updateAnswers then asks every registered question
 * for its value and writes it into the matching answer, which getAnswer reads back. Registering
 * again under the same name replaces both entries.
 */
package com.baidu.tts.answer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 答案的管理器，包括注册、更新和获取答案的基本功能
 * 
 *
 */
public abstract class AnswerManager {

    // 用于保存所有的问题
    private Hashtable<String, Question<?>> questions = new Hashtable<String, Question<?>>();

    // 保存问题的答案
    private Hashtable<String, Answer<?>> answers = new Hashtable<String, Answer<?>>();

    /**
     * 获取某个问题的答案
     * 
     * @param questionName
     *            问题的名称
     * @return 答案，如果未找到则为null
     */
    public Answer<?> getAnswer(String questionName) {
        Answer<?> answer = null;
        if (answers != null) {
            answer = answers.get(questionName);
        }
        return answer;
    }

    /**
     * 注册一个问题，并为其创建答案
     * 
     * @param question
     */
    public void registerQuestion(Question<?> question) {
        String questionName = question.getName();
        questions.put(questionName, question);
        Answer<?> answer = question.createAnswer();
        answer.setName(questionName);
        answers.put(questionName, answer);
    }

    /**
     * 更新所有答案
     */
    public void updateAnswers() {
        // Evaluates every question registered so far, not just the newest, so each call recomputes
        // all answers; the raw Answer type lets the Object value be stored without a cast.
        Enumeration<Question<?>> questionEnumeration = questions.elements();
        Question<?> question = null;
        String questionName;
        Answer answer;
        while (questionEnumeration.hasMoreElements()) {
            question = questionEnumeration.nextElement();
            questionName = question.getName();
            answer = answers.get(questionName);
            answer.setValue(question.getValue());
        }
    }
}
