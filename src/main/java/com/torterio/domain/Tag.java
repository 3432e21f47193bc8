package com.torterio.domain;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One field of a Concert frame. A tag without a value is left out of the frame.
 */
public class Tag {

    private static final int LENGTH_SIZE = 3;

    private final ECR_DEFINE.ECR_TAG id;
    private final String name;
    private String value;

    public Tag(ECR_DEFINE.ECR_TAG id) {
        this(id, id.name(), null);
    }

    public Tag(ECR_DEFINE.ECR_TAG id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public ECR_DEFINE.ECR_TAG getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The fields in list order, each as tag, three-digit length and value.
     */
    public static String toFrame(List<Tag> tags) {
        StringBuilder frame = new StringBuilder();
        for (Tag tag : tags) {
            if (tag.value != null && !tag.value.isEmpty()) {
                frame.append(tag.name).append(String.format(Locale.ROOT, "%03d", tag.value.length())).append(tag.value);
            }
        }
        return frame.toString();
    }

    /**
     * The fields of a frame by tag name, in frame order.
     *
     * @throws IllegalArgumentException when the frame is cut or a length is not a number
     */
    public static Map<String, String> fromFrame(String frame) {
        Map<String, String> fields = new LinkedHashMap<>();
        int i = 0;
        while (i < frame.length()) {
            if (i + 2 + LENGTH_SIZE > frame.length()) {
                throw new IllegalArgumentException("Cut frame: " + frame);
            }
            String name = frame.substring(i, i + 2);
            int length = Integer.parseInt(frame.substring(i + 2, i + 2 + LENGTH_SIZE));
            int start = i + 2 + LENGTH_SIZE;
            if (start + length > frame.length()) {
                throw new IllegalArgumentException("Cut frame: " + frame);
            }
            fields.put(name, frame.substring(start, start + length));
            i = start + length;
        }
        return fields;
    }
}
