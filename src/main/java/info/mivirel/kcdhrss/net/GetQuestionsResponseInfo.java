/*
 * Response holding a LinkedList of QuestionInfo in Data; the getData override returns that list
 * directly, so callers can skip casting.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.QuestionInfo;

import java.util.LinkedList;

public class GetQuestionsResponseInfo extends HttpResponseInfo {
    public LinkedList<QuestionInfo> Data;

    @Override
    public LinkedList<QuestionInfo> getData() {
        return Data;
    }

    public void setData(LinkedList<QuestionInfo> data) {
        Data = data;
    }
}
