// Stand-in for the HTML-to-bitmap helper (com.zalsavel.html2bitmap), not served: a renderer, not
// rebuilt. It waits on no page: it draws the HTML's text and its inline (base64) images plainly,
// one after the other, into a white bitmap of the given width.
package com.zalsavel.html2bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;

import com.zalsavel.html2bitmap.content.WebViewContent;

public class Html2Bitmap {
    private final Context context;
    private final int width;
    private final WebViewContent content;

    private Html2Bitmap(Builder builder) {
        this.context = builder.context;
        this.width = builder.width;
        this.content = builder.content;
    }

    public Bitmap getBitmap() {
        String html = content.getHtml().replaceAll("(?is)<style.*?</style>", "");
        Spanned text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, this::image, null);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(24);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(layout.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    /** An inline image (data:image/...;base64,...), scaled down to the width. */
    private Drawable image(String source) {
        byte[] data = Base64.decode(source.substring(source.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        Drawable drawable = new BitmapDrawable(context.getResources(), image);
        int w = Math.min(width, image.getWidth());
        drawable.setBounds(0, 0, w, image.getHeight() * w / Math.max(image.getWidth(), 1));
        return drawable;
    }

    public static class Builder {
        private Context context;
        private int width = 384;
        private WebViewContent content;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBitmapWidth(int width) {
            this.width = width;
            return this;
        }

        /** Kept for its callers: no WebView is made, so there is nothing to configure. */
        public Builder setConfigurator(Html2BitmapConfigurator configurator) {
            return this;
        }

        public Builder setContent(WebViewContent content) {
            this.content = content;
            return this;
        }

        public Html2Bitmap build() {
            return new Html2Bitmap(this);
        }
    }
}
