// Stand-in for the HTML-to-bitmap helper (com.zalsavel.html2bitmap), not served: lays the HTML out
// in an off-screen WebView of the given width, on the main thread, and draws it into a bitmap.
// Called off the main thread it waits for the page (null after 15 s); on the main thread it draws
// what the WebView holds at once.
package com.zalsavel.html2bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavel.html2bitmap.content.WebViewContent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Html2Bitmap {
    private final Context context;
    private final int width;
    private final Html2BitmapConfigurator configurator;
    private final WebViewContent content;

    private Html2Bitmap(Builder builder) {
        this.context = builder.context;
        this.width = builder.width;
        this.configurator = builder.configurator;
        this.content = builder.content;
    }

    public Bitmap getBitmap() {
        final Bitmap[] bitmap = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        Runnable render = () -> {
            WebView webView = new WebView(context);
            configurator.configureWebView(webView);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    bitmap[0] = draw(view);
                    done.countDown();
                }
            });
            content.loadContent(webView);
            if (done.getCount() > 0 && Looper.myLooper() == Looper.getMainLooper()) {
                bitmap[0] = draw(webView);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            render.run();
            return bitmap[0];
        }
        new Handler(Looper.getMainLooper()).post(render);
        try {
            return done.await(15, TimeUnit.SECONDS) ? bitmap[0] : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private Bitmap draw(WebView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static class Builder {
        private Context context;
        private int width = 384;
        private Html2BitmapConfigurator configurator = new Html2BitmapConfigurator();
        private WebViewContent content;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBitmapWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setConfigurator(Html2BitmapConfigurator configurator) {
            this.configurator = configurator;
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
