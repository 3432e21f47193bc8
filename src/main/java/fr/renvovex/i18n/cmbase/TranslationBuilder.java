/*
 * Produces Java source text for a class whose one static method maps keys to I18n.tr calls through
 * a switch, then writes that text to disk. generateSource joins the parts in a fixed order: header
 * comment, package, import with a generation-time note, class opening, translate method, and the
 * final class brace. saveFile creates the target's directory before writing and reports failure
 * through its boolean result rather than throwing.
 */
package fr.renvovex.i18n.cmbase;

import fr.renvovex.core.logs.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Map;

abstract class TranslationBuilder {

    public static String generateSource(final String a_pagkageName, final String a_className, final String a_translateMethodName, final Map<String,String> a_translates) {
        return
                TranslationBuilder.getCopyright("www.vendor.example") +
                TranslationBuilder.getPackagePath( a_pagkageName ) +
                getImportDeclaration() +
                TranslationBuilder.getClassDeclaration( a_className ) +
                TranslationBuilder.getMethodeTranslate( a_translateMethodName, a_translates ) +
                getClosure();
    } //generateSource

    private static String getPackagePath( final String a_pagkageName ) {
        return "package " + a_pagkageName + ";"+"\n"+"\n";
    } //getPackagePath

    private static String getCopyright( final String aString ) {
        // Year and, below, timestamp come from the clock at generation time, so two runs on
        // identical input give different text.
        return   "/*------------------------------------------------------------------------------"+"\n"+
                " * Copyright (c) " + new SimpleDateFormat("yyyy").format(Date.from(Instant.now())) + " "+ aString +" "+"\n"+
                " *-----------------------------------------------------------------------------*/"+"\n";
    } //getCopyright

    private static String getImportDeclaration() {
        return  "import " + I18n.class.getName() + ";"+"\n"+"\n"+
                " /**"+"\n"+
                "Generated for calls translation fxml "+"\n"+
                " Generated time : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date.from(Instant.now())) + "\n"+
                "*/"+"\n"+"\n";
    } //getImportDeclaration

    private static String getClassDeclaration( final String a_className ) {
        return "public class "+ a_className + " {" + "\n";
    } //getClassDeclaration

    private static String getMethodeTranslate( final String a_method, final Map<String,String>  a_translate ) {
        final StringBuilder result = new StringBuilder();

        result.append( "public static String " + a_method + "( String a_key, String a_defaultText ){" + "\n" );
        result.append( "switch ( a_key ) {" + "\n" );

        // Each key becomes a case label and its value the tr argument, both inserted verbatim
        // between double quotes, so they must already be valid string-literal content; e.g.
        // "root|btn|getText" -> "Save" gives case "root|btn|getText":return I18n.tr("Save");.
        for (final String s : a_translate.keySet()) {
            result.append( "case \"" + s + "\":" );
            result.append( "return " + I18n.class.getSimpleName() + ".tr(\"" + a_translate.get( s ) + "\");" + "\n" );
        } //for

        // Keys absent from the map fall back to the caller's default text; this brace closes the
        // switch, the one at 287 closes the method, and getClosure closes the class.
        result.append( "default: return a_defaultText;"+"\n"+"}" + "\n" );

        return result.toString() + "}" + "\n";
    } //getMethodeTranslate

    private static String getClosure() {
        return "}";
    }

    public static boolean saveFile(final File a_file, final String aESourceFile) {

        boolean result = true;

        final File packagePath = extractPackagePath(a_file);
        TranslationBuilder.createPackageIfNotExists(packagePath);

        // Open the resource file for writing
        try (final FileOutputStream l_fileWriter = new FileOutputStream(a_file)) {
            // Explicit UTF-8 keeps the written bytes independent of the platform default charset.
            final byte[] strToBytes = aESourceFile.getBytes("UTF-8");
            l_fileWriter.write(strToBytes);
        } catch (final IOException aE) {
            result = false;
            Log.error( " Exception on daving file [" + a_file.getAbsolutePath() + "]", aE);
        }
        return result;
    }

    private static File extractPackagePath(final File a_file) {
        // A target not yet on disk is not a file, so its parent directory is what must exist; an
        // existing file returns itself, which exists, so no directory is made.
        if( false == a_file.isFile() ) {
            return new File(a_file.getParent());
        }
        return new File(a_file.getAbsolutePath());
    }

    private static void createPackageIfNotExists(final File aFile) {
        if( !aFile.exists() ) {
            // A failed mkdirs is only logged; the write that follows then fails and saveFile
            // returns false.
            if( false == aFile.mkdirs() ) {
                Log.error("Unable to create translation directory : "+ aFile.getAbsolutePath() );
            }
        }
    }

} //TranslationBuilder
