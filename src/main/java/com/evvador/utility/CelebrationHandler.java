/*
 * Finds the names celebrated today from a semicolon-separated asset file. The constructor reads
 * the file into lines, and only for France and DOM-TOM. launch then splits each line into name,
 * day and month and keeps the names matching today's date. Call launch after construction; each
 * call replaces names with a fresh list.
 */
package com.evvador.utility;

import android.content.Context;

import com.evvador.datas.country.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class CelebrationHandler {
    /********************************************************************************************************
     ************************************************** MEMBERS *********************************************
     ********************************************************************************************************/
    public static final String TAG = "CelebrationHandler";
    public Context myContext;
    /**
     * Null until launch runs, then holds only today's matches.
     */
    public ArrayList<String> names;
    private BufferedReader reader = null;
    /**
     * Raw file lines filled once by init; launch reuses them on every call.
     */
    private ArrayList<String> lines;

    /********************************************************************************************************
     ************************************************* CONSTRUCT *********************************************
     ********************************************************************************************************/
    public CelebrationHandler(Context context) {
        myContext = context;
        init();
    }

    /********************************************************************************************************
     *********************************************** INITIALIZATION ******************************************
     ********************************************************************************************************/
    private void init() {
        Debug.d(TAG, "init() is called");
        lines = new ArrayList<>();
        try {
            // Outside France and DOM-TOM no file is opened, reader stays null, and readLine
            // throws. The generic catch logs it and lines stays empty.
            if(Country.Companion.isFranceAndDomTom()) {
                reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open("fete-fr.txt")));
            }
            // do reading, usually loop until end of file reading
            String mLine = reader.readLine();
            while (mLine != null) {
                mLine = reader.readLine();
                // The loop can append a trailing null. StringUtils.split returns null for it, and
                // the null check in launch skips it.
                lines.add(mLine);
            }
        } catch (NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException " + e.getMessage());
        } catch (IOException e) {
            Debug.e(TAG, "IOException " + e.getMessage());
        }catch(Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }finally {
            //close the file
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Debug.e(TAG,"IOException " + e.getMessage());
                }catch(Exception e) {
                    Debug.e(TAG,"Exception " + e.getMessage());
                }
            }
        }
    }
    public void launch(){
        Debug.d(TAG, "launch() is called");
        names = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (String line : lines) {
            String[] split = StringUtils.split(line, ";");
            // StringUtils.split drops empty tokens, so "Anne;;7" yields two parts and is ignored.
            if(split!= null && split.length == 3){
                // A non-numeric day or month throws NumberFormatException out of launch, since the
                // catch for it lives only in init.
                if(Integer.parseInt(split[1].trim()) == calendar.get(Calendar.DAY_OF_MONTH)){
                    // Calendar.MONTH counts from zero: on 14 July it is 6, so a line "Name;14;7"
                    // matches.
                    if(Integer.parseInt(split[2].trim()) == calendar.get(Calendar.MONTH) +1 ){
                        names.add(split[0]);
                    }
                }
            }
        }
    }

}
