/*
 * Shadows PdfRenderer for Robolectric, counting a file's pages by matching page objects in its raw
 * bytes.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android's PDF renderer (pdfium, native code that does not run under Robolectric),
 * for the tests that open the PDF viewer: a document's pages are the page objects of its file
 * ("/Type /Page"), each an A4 sheet; a rendered page is drawn as a grey frame on the bitmap.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    @RealObject
    private PdfRenderer renderer;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] data;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            data = in.readAllBytes();
        }
        Matcher pages = PAGE.matcher(new String(data, StandardCharsets.ISO_8859_1));
        while (pages.find()) {
            pageCount++;
        }
        if (pageCount == 0) {
            throw new IOException("not a PDF document");
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer document, int index) {
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        /**
         * A fixed A4 size in points for every page, where the real Page gives each page's own
         * size.
         */
        @Implementation
        protected int getWidth() {
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        /**
         * Ignores clip, transform and mode and draws only a frame, where the real renderer draws
         * the page's content.
         */
        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
            frame.setColor(0xFF888888);
            new Canvas(destination).drawRect(8, 8, destination.getWidth() - 8, destination.getHeight() - 8, frame);
        }

        @Implementation
        protected void close() {
        }
    }
}
