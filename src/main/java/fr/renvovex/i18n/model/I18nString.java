/*
 * The display text is rebuilt on each toString call from the key's translation and the arguments
 * added with withArg, so a later withArg or clearArgs changes what the next read shows. Equality
 * and hashing use only the key, so instances with different arguments are still equal.
 */
package fr.renvovex.i18n.model;

import java.util.ArrayList;

/**
 * A translatable text: its key, translated when read, with its "%s" replaced by the arguments in
 * order.
 */
public class I18nString {

    private final String key;
    private final ArrayList<I18nSimpleArgument> args = new ArrayList<>();

    public I18nString(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public I18nString withArg(I18nSimpleArgument arg) {
        args.add(arg);
        return this;
    }

    public void clearArgs() {
        args.clear();
    }

    /**
     * Compares the formatted text, with arguments filled in, not the key.
     */
    public boolean equalsIgnoreCase(String text) {
        return toString().equalsIgnoreCase(text);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof I18nString && ((I18nString) other).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        String text = I18nDynamic.getInstance().getTranslation(key, key, 1);
        StringBuilder result = new StringBuilder();
        int from = 0;
        // Each argument fills the next "%s" in turn. For example, key "Stock %s of %s" with one
        // argument "A" gives "Stock A of %s".
        for (I18nSimpleArgument arg : args) {
            int at = text.indexOf("%s", from);
            if (at < 0) {
                // Arguments beyond the number of placeholders are dropped.
                break;
            }
            result.append(text, from, at).append(arg);
            // Skips the two characters of the placeholder just replaced.
            from = at + 2;
        }
        // Appends everything after the last replaced placeholder, including any "%s" left
        // unfilled.
        return result.append(text.substring(from)).toString();
    }
}
