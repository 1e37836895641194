/*
 * Response holding one QuestionInfo in Data; getData narrows the inherited return type to
 * QuestionInfo.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.QuestionInfo;

public class GetQuestionItemResponseInfo extends HttpResponseInfo {
    public QuestionInfo Data;

    @Override
    public QuestionInfo getData() {
        return Data;
    }

    public void setData(QuestionInfo data) {
        Data = data;
    }
}
