// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): the semantic JSON of one utterance.
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String result;

    public UnderstanderResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
