package com.evvador.tools;

/**
 * What the barcode scan returned: the text read (null when the scan was cancelled) and the result
 * code of the scan activity.
 */
public class IntentResult {

    private final String contents;
    private final int resultCode;

    public IntentResult(String contents, int resultCode) {
        this.contents = contents;
        this.resultCode = resultCode;
    }

    public String getContents() {
        return contents;
    }

    public int getResultCode() {
        return resultCode;
    }
}
