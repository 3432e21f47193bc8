// Stand-in for the HTML-to-bitmap helper's content (com.zalsavel.html2bitmap), not served.
package com.zalsavel.html2bitmap.content;

public class WebViewContent {
    private final String html;

    private WebViewContent(String html) {
        this.html = html;
    }

    public static WebViewContent html(String html) {
        return new WebViewContent(html);
    }

    public String getHtml() {
        return html;
    }
}
