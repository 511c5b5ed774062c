/*
 * Validates a string parameter against the kind named by the constant. checkValue returns normally
 * when the value fits and otherwise throws InvalidParameterException quoting the value, with the
 * parse failure attached as cause where there is one. The constants hold no state, so checks can
 * run in any order. PATH and FILE read the file system at call time, so their result depends on
 * the disk when called.
 */
package com.sylevia.squore.configuration.checker;

import com.sylevia.squore.client.tools.ColorUtils;
import com.sylevia.squore.configuration.exceptions.InvalidParameterException;
import com.sylevia.squore.core.util.Dates;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;

/**
 * Represents a kind of checker to perform on the specified value.
 */
public enum ParameterCheck {
    NONE,
    STRING,
    LONG,
    BOOLEAN,
    COLOR,
    PATH,
    FILE,
    URL,
    URI,
    PAIR_SEQUENCE,
    DATETIME;
    
    /**
     * Checks  the value
     * @param value the value to check
     * @throws InvalidParameterException if the value is not correct
     */
    public void checkValue(String value) throws InvalidParameterException {
        switch (this) {
        case LONG:
            try {
                // Accepts decimal text within long range, such as "-42". "1.5", "abc" or
                // "9223372036854775808" make parseLong throw, and the broad catch also turns a
                // null value into this message.
                Long.parseLong(value);
            } catch(Exception e) {
                throw new InvalidParameterException("'" + value + "' is not an integer.", e);
            }break;
        case BOOLEAN:
            // The match ignores case, so "True" and "FALSE" pass while "yes", "1" and the empty
            // string fail.
            if (!value.equalsIgnoreCase("TRUE") && !value.equalsIgnoreCase("FALSE")) {
                throw new InvalidParameterException("Boolean argument malformed: '" + value + "'.");
            } break;
        case COLOR:
            try {
                // Only an IllegalArgumentException from the decoder is mapped, and its message is
                // appended after the format hint.
                ColorUtils.decode(value);
            }
            catch (IllegalArgumentException e) {
                throw new InvalidParameterException("Color argument malformed: '" + value + "', use a rgb(255,255,255) format. " + e.getMessage(), e);
            }
            break;
        case PATH:
            try {
                File f = new File(value);
                // The value must name an existing directory, so an existing regular file fails the
                // isDirectory test.
                if (!f.exists()) {
                    throw new InvalidParameterException("Path '" + value + "' does not exist.");
                }
                if (!f.isDirectory()) {
                    throw new InvalidParameterException("Path '" + value + "' must be a directory.");
                }
            } catch (Exception e) {
                throw new InvalidParameterException("'" + value  + "' is not a valid path.", e);
            }
            break;
        case FILE:
            try {
                File f = new File(value);
                // Only existence is tested, so a directory path also passes as FILE.
                if (!f.exists()) {
                    throw new InvalidParameterException("File '" + value + "' does not exist.");
                }
            } catch (Exception e) {
                throw new InvalidParameterException("'" + value  + "' is not a valid file.", e);
            }
            break;
        case URL:
            try {
                new URL(value);
            } catch (MalformedURLException e) {
                throw new InvalidParameterException("Malformed URL: '" + value + "'.", e);
            }
            break;
        case URI:
            try {
                // Only syntax is checked, so a relative reference like "a/b" passes while "a b"
                // with a space fails.
                new URI(value);
            } catch (URISyntaxException e) {
                throw new InvalidParameterException("Malformed URI: '" + value + "'.", e);
            }
            break;
        case PAIR_SEQUENCE:
            // An empty value passes. Each ';'-separated item must split on ',' into exactly two
            // parts: "A,B;C,D" passes and "A,B,C" fails. Because split drops trailing empty
            // strings, "A," fails with one part while ",B" passes with two.
            if (!value.isEmpty()) {
                String[] sequences = value.split(";");
                for (String sequence : sequences) {
                    String[] pair = sequence.split(",");
                    if (pair.length != 2) {
                        throw new InvalidParameterException("The '" + value + "' sequence must contain pairs of comma-separated values. Each pair must be separated by a semicolon (e.g: A,B;C,D;E,F).");
                    }
                }
            }
            break;
        case DATETIME:
            try {
                Dates.parseDateTimeUTC(value);
            } catch (ParseException e) {
                throw new InvalidParameterException("The date: '" + value + "' is malformed. " + e.getMessage(), e);
            }
            break;
        // STRING and NONE impose no constraint, so any value passes.
        case STRING:
        case NONE:
        default:
            break;
        }
    }
    
}
