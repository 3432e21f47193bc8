package GALTADEX.OPI;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The flow log: one text file, appended to. An event is written when its level plus the log level
 * reaches 2, so log level 0 keeps only level-2 events and log level 2 keeps all. With a split size
 * above 0, a file that has grown past that many megabytes is moved aside to "&lt;file&gt;.1" and a
 * new one started. A failure to write is printed and does not stop the flow.
 */
public class EventPad {

    public enum EventType {
        Info, Error
    }

    private final File mFile;
    private final SimpleDateFormat mDateFormat;
    private final int mLogLevel;
    private final long mSplitBytes;
    private Writer mWriter;

    public EventPad(String aFilename, boolean aAppend, String aDateFormat, int aLogLevel, int aSplitSize)
            throws IOException {
        mFile = new File(aFilename);
        mDateFormat = new SimpleDateFormat(aDateFormat, Locale.US);
        mLogLevel = aLogLevel;
        mSplitBytes = aSplitSize * 1024L * 1024L;
        File dir = mFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        mWriter = new FileWriter(mFile, aAppend);
    }

    public synchronized void WriteEvent(EventType aType, String aText, boolean aWithTime, int aLevel) {
        if (aLevel + mLogLevel < 2)
            return;
        try {
            if (mSplitBytes > 0 && mFile.length() > mSplitBytes) {
                mWriter.close();
                File old = new File(mFile.getPath() + ".1");
                old.delete();
                mFile.renameTo(old);
                mWriter = new FileWriter(mFile, false);
            }
            mWriter.write((aWithTime ? mDateFormat.format(new Date()) + " " : "") + aType + " " + aText + "\n");
            mWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
