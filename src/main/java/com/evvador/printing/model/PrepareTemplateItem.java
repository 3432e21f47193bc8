/*
 * Holds one formatting rule read from a template JSON object and applies it to a single text line
 * through a PrinterManager. Each setting keeps its field default when its key is missing or has
 * the wrong type. handle sets font, alignment and size, switches on the listed styles, prints the
 * text, switches those styles off again, and then adds line feeds.
 */
package com.evvador.printing.model;

import com.evvador.printing.manager.PrinterManager;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareTemplateItem {

    public static final String TAG = "PrepareTemplateItem";

    public static int FONTA12_24 = 0;
    public static int FONTB9_17 = 1;
    public static int ALIGNMENT_LEFT = 0;
    public static int ALIGNMENT_CENTER = 1;
    public static int ALIGNMENT_RIGHT = 2;
    public static int SIZE_NORMAL = 0;
    public static int SIZE_MEDIUM = 1;
    public static int SIZE_BIG = 2;
    public static int STYLE_INVERTED = 2;
    public static int STYLE_UNDERLINE = 3;
    public static int STYLE_BOLD = 4;
    public static String TYPE_OPERATOR = "operator";
    public static String TYPE_TABLE_NUMBER = "table_number";
    public static String TYPE_COMMENT = "comment";
    public static String TYPE_ATTRIBUTES = "attributes";
    public static String TYPE_PEOPLE_NUMBER = "people_number";
    public static String TYPE_DATE = "date";
    public static String TYPE_SALE_METHOD = "sale_method";
    public static String TYPE_CLIENT_NAME = "client_name";
    public static String TYPE_CLIENT_ADDRESS = "client_address";
    public static String TYPE_CLIENT_POSTAL = "client_postal";
    public static String TYPE_CLIENT_PHONES = "client_phones";
    public static String TYPE_ORDER_WHEN = "order_for_when";

    /**
     * The defaults are font A, visible, no top feed, one bottom feed, left alignment and normal
     * size. They stay in effect whenever the matching JSON key cannot be read.
     */
    private int font = FONTA12_24;
    private boolean visible = true;
    private int lineFeedBottom = 1;
    private int lineFeedTop = 0;
    private int alignment = ALIGNMENT_LEFT;
    private int size = SIZE_NORMAL;
    private String type;
    private String suffix = "";
    /**
     * Style codes in the order the template lists them. Only 2, 3 and 4 have an effect in handle.
     */
    private final ArrayList<Integer> styles;

    public PrepareTemplateItem(JSONObject jsonObject) {
        this.styles = new ArrayList<>();

        try {
            this.font = jsonObject.getInt("font");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }

        try {
            // Any int other than 1 hides the item. A missing key leaves it visible.
            this.visible = jsonObject.getInt("visible") == 1;
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }

        try {
            this.lineFeedTop = jsonObject.getInt("line_feed_top");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }

        try {
            // The JSON key "line_feed" sets the number of feeds printed after the text.
            this.lineFeedBottom = jsonObject.getInt("line_feed");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }

        try {
            this.alignment = jsonObject.getInt("alignment");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }

        try {
            this.size = jsonObject.getInt("size");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }

        try {
            // Type stays null when the key is missing.
            this.type = jsonObject.getString("type");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }
        try {
            this.suffix = jsonObject.getString("suffix");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }
        try {
            // If a style entry is not an int, the styles read before it are kept and the rest are
            // dropped.
            for (int i = 0; i < jsonObject.getJSONArray("style").length(); i++) {
                styles.add(jsonObject.getJSONArray("style").getInt(i));
            }
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }


    public void setSize(int size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public int getFont() {
        return font;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getSize() {
        return size;
    }

    public ArrayList<Integer> getStyles() {
        return styles;
    }

    /**
     * Null or empty text prints nothing at all, not even the line feeds.
     */
    public void handle(PrinterManager printerManager, String text) {
        if (text != null && !text.isEmpty()) {

            // Top line feeds are printed even when the item is hidden
            for (int k = 0; k < lineFeedTop; k++) {
                printerManager.lineFeed();
            }
            text = printerManager.normalizeForPrinter(text);
            // The suffix is appended after normalization, separated by a space, so the suffix
            // itself is not normalized. For example, text "Table 4" with suffix "pers" prints
            // "Table 4 pers".
            if (suffix != null && !suffix.isEmpty()) {
                text += " " + suffix;
            }
            // A hidden item stops here, after its top feeds; no formatting, text or bottom feeds
            // are sent.
            if (!visible) return;

            // Font, alignment and size codes outside the known values send no command, so the
            // printer keeps its previous setting.
            if (font == FONTA12_24) {
                printerManager.fontA();
            } else if (font == FONTB9_17) {
                printerManager.fontB();
            }

            if (alignment == ALIGNMENT_LEFT) {
                printerManager.alignLeft();
            } else if (alignment == ALIGNMENT_CENTER) {
                printerManager.alignCenter();
            } else if (alignment == ALIGNMENT_RIGHT) {
                printerManager.alignRight();
            }

            if (size == SIZE_NORMAL) {
                printerManager.standardSize();
            } else if (size == SIZE_MEDIUM) {
                printerManager.mediumSize();
            } else if (size == SIZE_BIG) {
                printerManager.bigSize();
            }
            // Unknown style codes are ignored. A code listed twice sends its command twice.
            for (int i = 0; i < styles.size(); i++) {
                if (styles.get(i) == STYLE_INVERTED) {
                    printerManager.reverseOn();
                } else if (styles.get(i) == STYLE_UNDERLINE) {
                    printerManager.underline(true);
                } else if (styles.get(i) == STYLE_BOLD) {
                    printerManager.boldOn();
                }
            }

            printerManager.text(text);

            // The styles are turned off in the same order after the text, so they do not carry
            // over to the next item. Font, alignment and size are not reset.
            for (int i = 0; i < styles.size(); i++) {
                if (styles.get(i) == STYLE_INVERTED) {
                    printerManager.reverseOff();
                } else if (styles.get(i) == STYLE_UNDERLINE) {
                    printerManager.underline(false);
                } else if (styles.get(i) == STYLE_BOLD) {
                    printerManager.boldOff();
                }
            }

            for (int k = 0; k < lineFeedBottom; k++) {
                printerManager.lineFeed();
            }
        }
    }
}
